// Stand-in for Tencent YSDK (not served by any registry here; not rebuilt): only what TencentSDKService uses.
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
