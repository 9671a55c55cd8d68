/*
 * Hosts the game and hands each Android lifecycle callback, and every activity result, to one
 * SDKService that onCreate makes. Each callback calls super first, except onDestroy. getSDKService
 * returns null until onCreate has run.
 */
package com.selnoren.locojoy.migu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocojoyBaseActivity extends Activity {
	private SDKService sdkService;

	// the game's scripts reach the channel's service through this
	public SDKService getSDKService() {
		return sdkService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkService = new TencentSDKService(this);
		sdkService.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdkService.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdkService.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdkService.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdkService.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdkService.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The service is shut down first, while the activity is still whole; super.onDestroy runs
		// only after it returns.
		sdkService.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdkService.onActivityResult(requestCode, resultCode, data);
	}
}
