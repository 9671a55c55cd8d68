// Stand-in for Tencent YSDK (not served by any registry here; not rebuilt): only what TencentSDKService uses.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int ret;
	public int flag;
	public String msg = "";
	public String open_id = "";
	public String pf = "";

	@Override
	public String toString() {
		return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", open_id=" + open_id + ", pf=" + pf + "}";
	}
}
