/*
 * The contract between the game activity and one sign-in and payment channel. The activity
 * forwards its lifecycle calls one to one. In the tests, pairs such as goName/methodName and
 * callbackGO/callbackFN name the game object and method that get the answer.
 */
package com.selnoren.locojoy.migu;

import android.content.Intent;

public interface SDKService {
	void pay(int itemId, String itemName, String price, String orderId, String callbackGO, String callbackFN);

	void onResume();

	void onPause();

	void onCreate();

	void onStart();

	void onStop();

	void onDestroy();

	void onRestart();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void init(String goName, String methodName);

	void login(int type, String goName, String methodName);

	void exitGame();

	String getOpenId();

	void setServer(int serverId);

	void orderComplete(int userLevel, String userServerId, String serverId, String diamondCount,
			String price, String orderId);

	void updateRoleInfo(int userId, String nickname, String roleName, int roleLevel);

	void viewMoreGame();
}
