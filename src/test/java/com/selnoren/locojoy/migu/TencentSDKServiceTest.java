/*
 * Runs LocojoyBaseActivity under Robolectric and checks what its TencentSDKService sends to the
 * YSDK stub and to the game. Every result is read back from ShadowLog. The YSDK stub logs each
 * call under YSDKApi.TAG, and UnityPlayer logs each game message under its own TAG, so the asserts
 * compare log lines. Events from the SDK's side are played by calling the listeners the service
 * stored in YSDKApi's public static fields. Dialogs, toasts and popups are fetched from
 * Robolectric's shadows after the call that should raise them.
 */
package com.selnoren.locojoy.migu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.selnoren.blocks.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TencentSDKServiceTest {
	/**
	 * Kept so a test can drive more lifecycle steps on the same activity.
	 */
	private ActivityController<LocojoyBaseActivity> controller;
	private SDKService service;

	@Before
	public void setUp() {
		// These statics can keep values from an earlier test, so they are cleared first. setup()
		// then runs create, start and resume, and the service's startup fills the listeners again.
		YSDKApi.userListener = null;
		YSDKApi.antiAddictListener = null;
		TencentSDKService.mAntiAddictExecuteState = false;
		controller = Robolectric.buildActivity(LocojoyBaseActivity.class).setup();
		service = controller.get().getSDKService();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list, so a caller must first cause at least one
	 * message.
	 */
	private static String last(List<String> messages) {
		return messages.get(messages.size() - 1);
	}

	// what the game has received, one "object.method(message)" a message
	private static List<String> game() {
		return logs(UnityPlayer.TAG);
	}

	/**
	 * ret 0 makes a notice that acts and ret 1 one that is ignored. Across these tests, type 1
	 * gives a tip dialog, type 2 a dialog that logs out and type 3 a web popup. modal decides
	 * whether closing the popup logs out.
	 */
	private static AntiAddictRet notice(int ret, int type, int modal) {
		AntiAddictRet notice = new AntiAddictRet();
		notice.ret = ret;
		notice.type = type;
		notice.modal = modal;
		notice.title = "提示";
		notice.content = "休息一下";
		notice.url = "https://example.com/notice";
		return notice;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the work the click posted to the main looper, such as the dismiss, before the test
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startInitsAndStartsYsdkWithListeners() {
		assertTrue(service instanceof TencentSDKService);
		// The first two YSDK calls must be init and then start, in that order.
		assertEquals(List.of("init", "start"), logs(YSDKApi.TAG).subList(0, 2));
		assertNotNull(YSDKApi.userListener);
		assertNotNull(YSDKApi.antiAddictListener);
	}

	@Test
	public void lifecycleReachesYsdkAndResumeLogsLoginRecord() {
		// A QQ login first gives the record something to show.
		service.login(1, "go", "fn");
		controller.pause().stop().restart().start().resume().pause().stop().destroy();
		controller.get().onActivityResult(3, 4, null);
		List<String> ysdk = logs(YSDKApi.TAG);
		// onStart is not in this list because the YSDK stub has no onStart to log.
		for (String call : new String[] {"onResume", "onPause", "onStop", "onRestart", "onDestroy", "onActivityResult 3 4"}) {
			assertTrue(call, ysdk.contains(call));
		}
		// For a QQ login, platform is QQ's ordinal 0 plus 1 and the open id is qq plus _openid.
		// flag stays 0, so the record begins ,platform1,openidqq_openid,flag0.
		String record = last(logs(TencentSDKService.TAG));
		assertTrue(record, record.startsWith(",platform1,openidqq_openid,flag0"));
	}

	@Test
	public void initAnswersTheGame() {
		service.init("go", "fn");
		// init answers with an empty message.
		assertEquals(List.of("go.fn()"), game());
	}

	@Test
	public void loginWithQqOrWeChatSendsOpenId() {
		service.login(1, "go", "qq");
		service.login(2, "go", "wx");
		// Type 1 signs in with QQ and type 2 with WeChat. The stub's open id is the platform's
		// lower-cased name plus _openid.
		assertEquals(List.of("go.qq(qq_openid)", "go.wx(wx_openid)"), game());
	}

	@Test
	public void loginOfAnotherTypeOrFailedNoticeSendsNothing() {
		// Type 3 must not start a QQ sign-in.
		service.login(3, "go", "fn");
		assertFalse(logs(YSDKApi.TAG).contains("login QQ"));
		UserLoginRet failed = new UserLoginRet();
		failed.ret = 1;
		// A failed notice (ret 1) must not message the game or set an open id.
		YSDKApi.userListener.OnLoginNotify(failed);
		assertEquals(List.of(), game());
		assertNull(service.getOpenId());
	}

	@Test
	public void openIdIsKeptAfterLogin() {
		assertNull(service.getOpenId());
		service.login(2, "go", "fn");
		assertEquals("wx_openid", service.getOpenId());
	}

	@Test
	public void payBuysTheItemAndReportsTheAnswer() {
		// The item reaches buyGoods changed: gem*10 becomes gemX10 and 6.5 becomes 65, bought
		// once. The stub answers cancelled at once, so the toast and the type 5 answer on channel
		// 14 exist before pay returns.
		service.pay(7, "gem*10", "6.5", "order1", "go", "fn");
		assertTrue(logs(YSDKApi.TAG).contains("buyGoods 7 gemX10 65 x 1"));
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("go.fn({\"itemID\":7,\"type\":5,\"channel\":14})"), game());
	}

	@Test
	public void everyPayAnswerMapsToItsTypeAndToast() {
		// This pay mainly puts the listener into YSDKApi.payListener. Each row is then fed to it,
		// and every answer still reports item 7, so the service keeps the item from pay until the
		// notice.
		service.pay(7, "gem", "1", "order1", "go", "fn");
		// ret, payState, flag, toast, type sent to the game
		Object[][] answers = {
			{0, 0, 0, "支付成功", 1},
			{0, -1, 0, "用户支付未知", 1},
			{0, 1, 0, "支付取消", 5},
			{0, 2, 0, "支付异常", 5},
			{1, 0, 3100, "登陆token过期", 5},
			{1, 0, 9999, "支付异常PayRet", 5},
		};
		// Rows with ret 0 and payState 0 or -1 expect type 1. A cancel, an error, an expired token
		// (flag 3100) or another flag expect type 5. Toasts are matched with contains, so extra
		// text around them still passes.
		for (Object[] answer : answers) {
			PayRet ret = new PayRet();
			ret.ret = (int) answer[0];
			ret.payState = (int) answer[1];
			ret.flag = (int) answer[2];
			YSDKApi.payListener.OnPayNotify(ret);
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast, toast.contains((String) answer[3]));
			assertEquals("go.fn({\"itemID\":7,\"type\":" + answer[4] + ",\"channel\":14})", last(game()));
		}
	}

	@Test
	public void canclePurchaseSendsTypeFive() {
		((TencentSDKService) service).canclePurchase(7, "go", "fn");
		assertEquals(List.of("go.fn({\"itemID\":7,\"type\":5,\"channel\":14})"), game());
	}

	@Test
	public void exitGameAsksAndItsNegativeButtonOnlyCloses() {
		service.exitGame();
		// The positive button is checked only for its label. Pressing the negative one must close
		// the dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("被尘封的故事", shadowOf(dialog).getTitle().toString());
		assertEquals("确认退出游戏吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timeLimitDialogLogsOut() {
		// Signing in first leaves an open id for the logout to clear.
		service.login(1, "go", "fn");
		YSDKApi.antiAddictListener.onTimeLimitNotify(notice(0, 2, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("休息一下", shadowOf(dialog).getMessage().toString());
		// The notice is reported to YSDK as soon as the dialog shows, before any button is
		// pressed.
		assertTrue(last(logs(YSDKApi.TAG)).startsWith("reportAntiAddictExecute type 2"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		// OK tells myAndroidDynamicObject to log out and forgets the open id.
		assertEquals("myAndroidDynamicObject.SDKLogout()", last(game()));
		assertNull(service.getOpenId());
	}

	@Test
	public void tipDialogClosesWithoutLogoutAndBlocksNoticesWhileShowing() {
		YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 1, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// While the first dialog is up, a second notice raises no new dialog.
		YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 2, 0));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// A tip offers only the positive button.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(List.of(), game());
		// Once the dialog is closed, notices are taken again, so a fresh dialog appears.
		YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 1, 0));
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void webNoticeLoadsUrlAndItsCloseLogsOutOnlyWhenModal() {
		// game() builds up across both rounds, so its size equals modal. It holds 0 messages after
		// the non-modal round and 1 after the modal round, because only closing a modal popup
		// sends the logout.
		for (int modal : new int[] {0, 1}) {
			YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 3, modal));
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
			assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
			// The close view inside the popup's layout dismisses it.
			popup.getContentView().findViewById(R.id.pop_window_close).performClick();
			assertFalse(popup.isShowing());
			assertEquals(modal, game().size());
		}
	}

	@Test
	public void failedNoticeDoesNothing() {
		// Notices with ret 1 are ignored for both listeners: no dialog, no popup, and the execute
		// state stays false.
		YSDKApi.antiAddictListener.onTimeLimitNotify(notice(1, 1, 0));
		YSDKApi.antiAddictListener.onLoginLimitNotify(notice(1, 3, 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(TencentSDKService.mAntiAddictExecuteState);
	}
}
