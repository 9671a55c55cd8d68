// Stand-in for Tencent YSDK (not served by any registry here; not rebuilt): only what TencentSDKService uses.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
	public int ret;
	public String ruleFamily = "";
	public int modal;
	public int type;
	public String title = "";
	public String content = "";
	public String url = "";
}
