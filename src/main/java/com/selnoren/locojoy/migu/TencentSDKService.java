/*
 * Connects a Unity game to the YSDK login, payment and anti-addiction services on Android. Unity
 * calls login or pay with a target game-object name and method name. Results come back later
 * through UnityPlayer.UnitySendMessage: the open id for a login, or a JSON object with itemID,
 * type and channel for a payment. The host activity must forward its lifecycle calls, and onCreate
 * must run first so the SDK is started and its listeners exist. The static anti-addiction handlers
 * share static state: the last constructed instance, its activity, and a flag that keeps only one
 * prompt on screen at a time.
 */
package com.selnoren.locojoy.migu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selnoren.blocks.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentSDKService implements SDKService {
	public static final String TAG = "YSDK DEMO";


    public static final String MIDAS_APPKEY = "YOUR_MIDAS_APPKEY";

    /**
     * Sent as the channel field of every payment result JSON built here.
     */
    private static final int channel = 14;
    /**
     * Set only by a successful login notification that finds a pending callback, and cleared by
     * the anti-addiction logout, so getOpenId returns null before the first login.
     */
    private String openid = null;
    
	/**
	 * Each constructor call overwrites this, and the static userLogout clears openid on whichever
	 * instance was built last.
	 */
	private static TencentSDKService instance;
	/**
	 * Static so that the static executeInstruction can build dialogs and popups on it.
	 */
	private static LocojoyBaseActivity _activity;

	/**
	 * Pending login target, set by login and consumed by the first successful login notification.
	 * It is then reset to null, so later login notifications do not call Unity again.
	 */
	private CallbackUnityFunc loginCB;

    /**
     * True while an anti-addiction dialog or popup is showing. executeInstruction drops new
     * instructions until a button press sets it back to false.
     */
    public static boolean mAntiAddictExecuteState;
	
	public TencentSDKService(LocojoyBaseActivity activity){
		instance = this;
		_activity = activity;
	}

    /**
     * Sends Unity the same type 5 message that pay sends for a cancel or failure, without calling
     * the SDK. If building the JSON fails, the error is only printed and Unity receives nothing.
     */
    public void canclePurchase(int itemId, String callbackGO, String callbackFN){
        JSONObject json = new JSONObject();
        try {
            json.put("itemID", itemId);
            json.put("type", 5);
            json.put("channel", channel);
            UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Builds a one-unit item and passes it to buyGoods, so the outcome arrives later in
	 * OnPayNotify. Type 1 goes to Unity for payState 0 and -1. Type 5 goes for cancel, error and
	 * every nonzero ret. The listener captures itemId and the Unity target, so each call reports
	 * to its own target.
	 */
	@Override
	public void pay(final int itemId, String itemName, String price, String orderId, final String callbackGO, final String callbackFN){
		// Asterisks in the item name become X before it is used as both name and description.
		itemName = itemName.replace('*', 'X');
		final PayItem item = new PayItem();
		item.id = itemId + "";
		item.name = itemName;
		item.desc = itemName;
		// The price string is parsed as a float, multiplied by ten and truncated. For example, "6"
		// becomes 60 and "0.99" becomes 9. A price that cannot be parsed throws
		// NumberFormatException before the SDK is called.
		item.price = (int)(Float.parseFloat(price) * 10.0f);
		item.num = 1;
		
		// Decodes the bundled asset image and re-encodes it as PNG into a memory buffer. An
		// IOException is only logged, and the purchase still goes ahead.
		AssetManager am = _activity.getAssets();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream open = am.open("sample_yuanbao.png");
			Bitmap bmp = BitmapFactory.decodeStream(open);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.toByteArray();
			open.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Passes an empty byte array and uses orderId for two arguments.
		YSDKApi.buyGoods(false, "1", item, MIDAS_APPKEY, new byte[0], orderId, orderId, new PayListener() {
			@Override
			public void OnPayNotify(PayRet ret) {
				// When ret is 0 the SDK supplied a pay state, and payState chooses the toast and
				// the type sent to Unity.
				if (ret.ret == 0) {
					switch(ret.payState) {
					case 0:
						Toast.makeText(_activity, "支付成功", Toast.LENGTH_SHORT).show();
			        	JSONObject json = new JSONObject();
			        	try {
							json.put("itemID", itemId);
							json.put("type", 1);
							json.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						Toast.makeText(_activity, "支付取消", Toast.LENGTH_SHORT).show();
			        	JSONObject json1 = new JSONObject();
			        	try {
							json1.put("itemID", itemId);
							json1.put("type", 5);
							json1.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json1.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						Toast.makeText(_activity, "支付异常", Toast.LENGTH_SHORT).show();
			        	JSONObject json2 = new JSONObject();
			        	try {
							json2.put("itemID", itemId);
							json2.put("type", 5);
							json2.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json2.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// An unknown pay state is reported to Unity as type 1, the same as a success.
					case -1:
						Toast.makeText(_activity, "用户支付未知", Toast.LENGTH_SHORT).show();
			        	JSONObject json3 = new JSONObject();
			        	try {
							json3.put("itemID", itemId);
							json3.put("type", 1);
							json3.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json3.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}else {
					switch(ret.flag) {
					case 3100:
						Toast.makeText(_activity, "登陆token过期", Toast.LENGTH_SHORT).show();
			        	JSONObject json = new JSONObject();
			        	try {
							json.put("itemID", itemId);
							json.put("type", 5);
							json.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 4001:
						Toast.makeText(_activity, "用户取消支付", Toast.LENGTH_SHORT).show();
			        	JSONObject json1 = new JSONObject();
			        	try {
							json1.put("itemID", itemId);
							json1.put("type", 5);
							json1.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json1.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						Toast.makeText(_activity, "\u05a7支付异常" + ret.toString(), Toast.LENGTH_SHORT).show();
			        	JSONObject json2 = new JSONObject();
			        	try {
							json2.put("itemID", itemId);
							json2.put("type", 5);
							json2.put("channel", channel);
			        		UnityPlayer.UnitySendMessage(callbackGO, callbackFN, json2.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		});
	}
	
	/**
	 * Reads the stored login record only to log it, then forwards the resume to the SDK.
	 */
	@Override
	public void onResume(){
		Log.v(TAG, "onResume");
		UserLoginRet userLoginRet = new UserLoginRet();
		int platform = YSDKApi.getLoginRecord(userLoginRet);
		Log.v(TAG, ",platform" + platform + ",openid" + userLoginRet.open_id + ",flag" + userLoginRet.flag
				+ ",msg" + userLoginRet.msg + ",pf" + userLoginRet.pf);
		
		YSDKApi.onResume(_activity);
	}
	
	@Override
	public void onPause(){
		YSDKApi.onPause(_activity);
	}
	
	/**
	 * Must run before login or pay, because it starts the SDK and registers the listener through
	 * which login results arrive.
	 */
	@Override
	public void onCreate() {
		initAndSetupCallback();
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onStop() {
		YSDKApi.onStop(_activity);
	}

	@Override
	public void onDestroy() {
		YSDKApi.onDestroy(_activity);
	}

	@Override
	public void onRestart() {
		YSDKApi.onRestart(_activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Replies to Unity at once with an empty string and does no SDK work.
	 */
	@Override
	public void init(String goName, String methodName){
    	UnityPlayer.UnitySendMessage(goName, methodName, "");
	}
	
	/**
	 * Replaces any pending callback with the new target. Type 1 starts a QQ login on the calling
	 * thread, and type 2 posts a WeChat login to the UI thread. Any other type stores the callback
	 * but starts no login, so it waits for a later successful login.
	 */
	@Override
	public void login(int type, String goName, String methodName){
    	Log.v(TAG, "login");
    	loginCB = new CallbackUnityFunc();
    	loginCB.goName = goName;
    	loginCB.methodName = methodName;
    	if(type == 1){
    		YSDKApi.login(ePlatform.QQ);
    	}else if(type == 2){
    		_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					YSDKApi.login(ePlatform.WX);
				}
			});
    		
    	}
	}

	/**
	 * Shows a confirm dialog. Confirming ends the process with System.exit(0), and cancelling only
	 * closes the dialog.
	 */
	@Override
	public void exitGame() {
		new AlertDialog.Builder(_activity)
		.setTitle("被尘封的故事")
		.setMessage("确认退出游戏吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}
	
	@Override
	public String getOpenId(){
		return openid;
	}
	
	@Override
	public void setServer(int serverId){
	}
	
	@Override
	public void orderComplete(int userLevel,
			String userServerId, String serverId, String diamondCount,
			String price, String orderId){
		
	}

	@Override
	public void updateRoleInfo(int userId, String nickname, String roleName, int roleLevel){
	}
	
	@Override
	public void viewMoreGame(){
	}

	/**
	 * Calls init and then start, and only after both registers the user and anti-addiction
	 * listeners.
	 */
	private void initAndSetupCallback(){
        YSDKApi.init();
        YSDKApi.start();
        YSDKApi.setUserListener(new UserListener() {
			
			@Override
			public void OnWakeupNotify(WakeupRet wakeupRet) {
				Log.v(TAG, "OnWakeupNotify:" + wakeupRet);
			}
			
			@Override
			public void OnRelationNotify(UserRelationRet userRelationRet) { }
			
			// Unity is notified only when ret is 0 and a callback is pending. loginRet is first
			// refilled from the stored login record, and open_id is read after that.
			@Override
			public void OnLoginNotify(UserLoginRet loginRet) {
				Log.d(TAG, loginRet.toString());
				if(0 == loginRet.ret){
					Log.v(TAG, "OnLoginNotify:" + loginRet);
					if(loginCB != null){
	    				YSDKApi.getLoginRecord(loginRet);
	    				openid = loginRet.open_id;
	    				loginCB.invoke(openid);
	    				loginCB = null;
					}
					
				}else{
					Log.d(TAG, "OnLoginNotify " + loginRet.toString());
				}
			}
		});

		// SDK设置反沉迷回调监听
		YSDKApi.setAntiAddictListener(new AntiAddictListener() {
			@Override
			public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
				Log.e(TAG, "onLoginLimitNotify:" + antiAddictRet.ruleFamily);
				if (antiAddictRet.ret == 0) {
					// 各规则暂无单独处理
					switch (antiAddictRet.ruleFamily) {
						case "xg_holiday_tip":
							break;
						case "xg_guset":
							break;
						case "xg_work_noplay":
							break;
						case "xg_alltime_noplaytime":
							break;
						case "xg_work_tip":
							break;
						case "xg_holiday_noplay":
							break;
					}
					executeInstruction(antiAddictRet);
				}
			}

			@Override
			public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
				Log.e(TAG, "onTimeLimitNotify:" + antiAddictRet.ruleFamily);
				if (antiAddictRet.ret == 0) {
					// 各规则暂无单独处理
					switch (antiAddictRet.ruleFamily) {
						case "xg_holiday_tip":
							break;
						case "xg_guset":
							break;
						case "xg_work_noplay":
							break;
						case "xg_alltime_noplaytime":
							break;
						case "xg_work_tip":
							break;
						case "xg_holiday_noplay":
							break;
					}
					executeInstruction(antiAddictRet);
				}
			}
		});
	}

	/**
	 * Called by the dialog and popup buttons to release the one-prompt lock.
	 */
	private static void changeExecuteState(boolean b) {
		mAntiAddictExecuteState = b;
	}

	/**
	 * Tells Unity about the logout through a fixed object name and method, and clears the stored
	 * open id.
	 */
	private static void userLogout() {
		Log.e(TAG, "userLogout");
		UnityPlayer.UnitySendMessage("myAndroidDynamicObject", "SDKLogout", "");
		instance.openid = null;
	}

	/**
	 * Type 1 shows an information dialog, type 2 shows a dialog that logs the user out on confirm,
	 * and type 3 shows a web page popup. Other types are ignored. Each shown prompt sets the lock,
	 * cannot be cancelled, and is reported to the SDK with the current time in milliseconds. An
	 * instruction that arrives while the lock is held is neither shown nor reported.
	 */
	public static void executeInstruction(final AntiAddictRet antiAddictRet) {
		final int modal = antiAddictRet.modal; // 弹框模式
        final int type = antiAddictRet.type; // 提示类型
		switch (type) {
			case 1: //弹框处理
			{
				if (!mAntiAddictExecuteState) {
					mAntiAddictExecuteState = true;
					AlertDialog.Builder dlg = new AlertDialog.Builder(_activity);
					dlg.setTitle(antiAddictRet.title);
					dlg.setMessage(antiAddictRet.content);

					dlg.setPositiveButton("知道了", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) {
							changeExecuteState(false);
						}
					});

					dlg.setCancelable(false);
					dlg.show(); //显示弹框
					YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());//反沉迷框执行后上报
				}
			}
			break;
			case 2: // 询问框处理，确认后退出登录
			{
				if (!mAntiAddictExecuteState) {
					mAntiAddictExecuteState = true;
					AlertDialog.Builder dlg = new AlertDialog.Builder(_activity);
					dlg.setTitle(antiAddictRet.title);
					dlg.setMessage(antiAddictRet.content);
					dlg.setPositiveButton("知道了", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) {
							userLogout();
							changeExecuteState(false);
						}
					});
					dlg.setCancelable(false);
					dlg.show(); //显示弹框
					YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());//反沉迷框执行后上报
				}
			}
			break;
			case 3: // 弹出网页
			{
				if (!mAntiAddictExecuteState) {
					mAntiAddictExecuteState = true;
					// The popup is a fixed 1000 by 1000 pixels and centred on the screen.
					// JavaScript is enabled, and a plain WebViewClient keeps link navigation
					// inside the view.
					View customView = View.inflate(_activity, R.layout.pop_window_web_layout, null);
					WebView webView = customView.findViewById(R.id.pop_window_webview);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webView.setWebViewClient(new WebViewClient());
					webView.loadUrl(antiAddictRet.url);// 待加载的网页地址

					int width = 1000;
					int height = 1000;
					final PopupWindow popupWindow = new PopupWindow(customView, width, height);
					popupWindow.setTouchable(true);
					popupWindow.setOutsideTouchable(false);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					Button btn_close = customView.findViewById(R.id.pop_window_close);
					btn_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When modal is 1, closing the page also logs the user out before the
							// lock is released.
							if (modal == 1) {
								userLogout(); // 关闭网页时退出登录态
							}
							popupWindow.dismiss();
							changeExecuteState(false);
						}
					});
					popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());//反沉迷框执行后上报
				}
			}
			break;
		}
	}


    /**
     * Holds a Unity target. invoke does nothing when either name is null.
     */
    class CallbackUnityFunc {
    	public String goName;
    	public String methodName;
    	public void invoke(String arg){
    		if(goName != null && methodName != null)
    			UnityPlayer.UnitySendMessage(goName, methodName, arg);
    	}
    }
}
