// Stand-in for Tencent YSDK (not served by any registry here; not rebuilt): only what TencentSDKService uses.
// Sign-in always succeeds at once and payment always comes back unpaid; the listeners are kept
// in public fields, so that a run can play the SDK's server and deliver its notices.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKApi {
	public static final String TAG = "YSDK";

	public static UserListener userListener;
	public static AntiAddictListener antiAddictListener;
	public static PayListener payListener;

	private static int loginPlatform;
	private static String loginOpenId = "";

	public static void init() {
		Log.i(TAG, "init");
	}

	public static void start() {
		Log.i(TAG, "start");
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static void setAntiAddictListener(AntiAddictListener listener) {
		antiAddictListener = listener;
	}

	public static void login(ePlatform platform) {
		Log.i(TAG, "login " + platform);
		loginPlatform = platform.ordinal() + 1;
		loginOpenId = platform.name().toLowerCase() + "_openid";
		UserLoginRet ret = new UserLoginRet();
		getLoginRecord(ret);
		userListener.OnLoginNotify(ret);
	}

	// writes the last login's open id into record; returns its platform (1 QQ, 2 WX), 0 before any login
	public static int getLoginRecord(UserLoginRet record) {
		record.open_id = loginOpenId;
		return loginPlatform;
	}

	public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String appKey, byte[] appResData,
			String midasExt, String ysdkExt, PayListener listener) {
		Log.i(TAG, "buyGoods " + item.id + " " + item.name + " " + item.price + " x " + item.num);
		payListener = listener;
		PayRet ret = new PayRet();
		ret.ret = 1;
		ret.flag = 4001; // the user cancelled
		listener.OnPayNotify(ret);
	}

	public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
		Log.i(TAG, "reportAntiAddictExecute type " + ret.type + " at " + timestamp);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
