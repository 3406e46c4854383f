/*
 * Every test starts from a MainActivity that @Before has taken through create, start and resume
 * with the log emptied. The test calls its public entry points directly, as the game would, and
 * compares the exact order of messages logged under the UnityPlayer, TeebikGameSDK and
 * AppsFlyerLib tags. Sign-in and billing answers arrive as broadcasts, so each log read drains the
 * main looper first.
 */
package com.zenredor.hlfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.teebik.platform.comm.BillingReceiver;
import com.teebik.platform.comm.NoticeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Each job runs as the game starts it; Unity, Teebik and AppsFlyer are read from their stand-ins' logs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * These are the Unity message prefixes, gameObject + "." + method + " "; a failed sign-in, for
	 * example, is logged as USER followed by code=5&msg=LoginFailed.
	 */
	private static final String USER = "TeebikPlatformUser.UserExternalCall ";
	private static final String PAY = "TeebikPlatformPay.IAPExternalCall ";
	private static final String URL = "http://localhost:8080/pay";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// This drops what setup logged, such as each launch's SetDeviceId message, so every test's
		// lists start empty.
		ShadowLog.clear();
	}

	private static List<String> logs(String tag) {
		// Broadcasts sent by the receivers' send helpers are handled only when the looper runs, so
		// without this their Unity messages would be missing.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static List<String> unity() {
		return logs("UnityPlayer");
	}

	private static List<String> teebik() {
		return logs("TeebikGameSDK");
	}

	private static List<String> appsFlyer() {
		return logs("AppsFlyerLib");
	}

	@Test
	public void startSendsTheSameDeviceIdOnEveryLaunch() {
		// Two launches after the clear give exactly two messages. The pattern takes 36 hex digits
		// and hyphens, a UUID's text length, and equal messages show that the second launch read
		// back the id the first one stored.
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		List<String> sent = unity();
		assertEquals(2, sent.size());
		assertTrue(sent.get(0).matches("PlatformInitInfo.SetDeviceId [0-9a-f-]{36}"));
		assertEquals(sent.get(0), sent.get(1));
	}

	@Test
	public void localNotificationShowsItsMessageAtItsTime() {
		// Month 1 is January, converted to Calendar's zero-based month. The expected time uses the
		// same local date in the system zone, so both sides agree in any zone.
		activity.AddLocalNotification(7, "Energy is full", 2027, 1, 2, 9, 30, 0);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long time = LocalDateTime.of(2027, 1, 2, 9, 30, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(time, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void cancelRemovesOneIdAndClearRemovesAll() {
		activity.AddLocalNotification(1, "one", 2027, 1, 1, 9, 0, 0);
		activity.AddLocalNotification(2, "two", 2027, 1, 2, 9, 0, 0);
		// Id 2 gets the same PendingIntent both times, so AlarmManager replaces the first alarm
		// and three remain. After id 1 is cancelled, the next alarm due is January 3, the
		// replacement's time.
		activity.AddLocalNotification(2, "two again", 2027, 1, 3, 9, 0, 0);
		activity.AddLocalNotification(3, "three", 2027, 1, 4, 9, 0, 0);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		assertEquals(3, alarms.getScheduledAlarms().size());
		activity.CancelLocalNotification(1);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(LocalDateTime.of(2027, 1, 3, 9, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				alarms.peekNextScheduledAlarm().getTriggerAtMs());
		activity.ClearLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void initStartsAppsFlyerAndTeebik() {
		activity.InitPlatform();
		// A second factory reads the stored id, so this matches the Android id that AppsFlyer
		// received.
		String deviceId = new DeviceUuidFactory(activity).getDeviceUuid().toString();
		assertEquals(List.of("setImeiData null", "setAndroidIdData " + deviceId, "startTracking YOUR_APPSFLYER_DEV_KEY"), appsFlyer());
		assertEquals(List.of("initialize YOUR_TEEBIK_APP_ID 0"), teebik());
		assertEquals(List.of(USER + "code=0&msg=InitSuccess"), unity());
	}

	@Test
	public void loginFallsBackToRegularLoginThatFails() {
		// Login's notice 9 is answered with regularLogin, whose notice 1 reaches Unity as code 5.
		activity.Login();
		assertEquals(List.of("login", "regularLogin"), teebik());
		assertEquals(List.of(USER + "code=5&msg=LoginFailed"), unity());
	}

	@Test
	public void logoutExitsTheAccount() {
		activity.Logout();
		assertEquals(List.of(USER + "code=7&msg=ExitAccount"), unity());
	}

	@Test
	public void noticesMapToLoginResults() {
		// The expected results, in send order, are these: 0, 2 and 6 sign in (info=null&null,
		// since LoginUtil's uid and token are null); 1, 5 and 7 fail; 4 exits; 3 and 8 send
		// nothing. That is why nine notices give seven messages.
		int[] statuses = {0, 2, 6, 1, 5, 7, 4, 3, 8};
		for (int status : statuses) {
			NoticeReceiver.send(activity, status);
		}
		String success = USER + "code=2&msg=LoginSuccess&info=null&null";
		String failed = USER + "code=5&msg=LoginFailed";
		assertEquals(List.of(success, success, success, failed, failed, failed, USER + "code=7&msg=ExitAccount"), unity());
	}

	@Test
	public void toolbarAndNoticeBoardShow() {
		activity.ShowToolBar();
		activity.HideToolBar();
		activity.ShowAnnouncementInfo();
		assertEquals(List.of("showNavigationbar", "invisibleNavigationbar", "showInfoBoard"), teebik());
	}

	@Test
	public void initPaySetsTheServer() {
		activity.InitPay(URL);
		assertEquals(List.of("setGameServer " + URL), teebik());
	}

	@Test
	public void payIsAnsweredUnpaid() {
		// Pay is answered with response 1. IabResult's text is forwarded as code 108, and because
		// response 1 is not a success, PayFailed follows.
		activity.Pay("gem_100", URL);
		assertEquals(List.of("setGameServer " + URL, "setPaymentFinishCloseView false", "pay gem_100"), teebik());
		assertEquals(List.of(PAY + "code=108&msg=unpaid gem_100 (response 1)", PAY + "code=1&msg=PayFailed"), unity());
	}

	@Test
	public void onlyTheStoreRequestCodeReachesTheBillingHelper() {
		// 10002 is not the store request code, so nothing happens. 10001 reaches IabHelper, which
		// reports result code 0 as unpaid.
		activity.onActivityResult(10002, 0, null);
		assertEquals(List.of(), unity());
		activity.onActivityResult(10001, 0, null);
		assertEquals(List.of(PAY + "code=108&msg=unpaid result 0 (response 1)", PAY + "code=1&msg=PayFailed"), unity());
	}

	@Test
	public void billingResultsMapToPayResults() {
		// Response 0 gives the code 108 text and then PaySuccess. The status broadcasts are
		// third-party results: SUCCESS succeeds, while FAIL and CANCEL both fail.
		BillingReceiver.send(activity, 0, "OK");
		for (String status : new String[] {"SUCCESS", "FAIL", "CANCEL"}) {
			activity.sendBroadcast(new Intent(BillingReceiver.ACTION).putExtra("status", status));
		}
		String success = PAY + "code=0&msg=PaySuccess";
		String failed = PAY + "code=1&msg=PayFailed";
		assertEquals(List.of(PAY + "code=108&msg=OK (response 0)", success, success, failed, failed), unity());
	}

	@Test
	public void exitClosesTheGame() {
		activity.Exit();
		// This lets a finish that was posted to the looper run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reportsReachTeebik() {
		activity.SubmitLoginGameRole("1", "1001");
		// Only the exact names report an event, so the lowercase createrole and Other add nothing.
		for (String type : new String[] {"CreateRole", "ValideUser", "SeniorUser", "createrole", "Other"}) {
			activity.SubmitSpecial(type);
		}
		assertEquals(List.of("reportGamePlay 1 1001", "reportEvent CREATE_ROLE null", "reportEvent VALIDE_USER null",
				"reportEvent SENIOR_USER null"), teebik());
	}

	@Test
	public void consumeReportsItsTimeInSeconds() {
		// Both bounds are taken in whole seconds, so a report made in the same second still
		// passes.
		long before = System.currentTimeMillis() / 1000;
		activity.ConsumeEvent("50", "1");
		String report = teebik().get(0);
		assertTrue(report.startsWith("reportEvent CONSUME_EVENT {"));
		// Each pair is checked on its own, so the order in which the map prints its entries does
		// not matter.
		for (String pair : new String[] {"amount=50", "cp_item_amount=1", "cp_item_id=0", "cp_item_name=default", "server_id=1", "game_id="}) {
			assertTrue(report, report.contains(pair));
		}
		long time = Long.parseLong(report.replaceAll(".*time=(\\d+).*", "$1"));
		assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
	}

	@Test
	public void appsFlyerGetsEventsPurchasesAndTheUser() {
		// The null event sends nothing, so the purchase is the third message.
		activity.AFEvent(null);
		activity.AFEvent("tutorial_done");
		activity.AFSetUid("1001");
		activity.AFPurchase("4.99", "gem_100", "inapp");
		List<String> sent = appsFlyer();
		assertEquals(List.of("trackEvent tutorial_done null", "setCustomerUserId 1001"), sent.subList(0, 2));
		for (String pair : new String[] {"af_revenue=4.99", "af_content_id=gem_100", "af_content_type=inapp", "af_currency=USD"}) {
			assertTrue(sent.get(2), sent.get(2).startsWith("trackEvent af_purchase {") && sent.get(2).contains(pair));
		}
	}

	@Test
	public void economyEventsCarryTheirOneKey() {
		activity.DiamondReceived("100");
		activity.DiamondConsumed("50");
		activity.BuyLimitedBox("30");
		activity.BuyBread("10");
		assertEquals(List.of("trackEvent DiamondReceived {DiamondReceived=100}", "trackEvent DiamondConsumed {DiamondConsumed=50}",
				"trackEvent BuyLimitedBox {BuyLimitedBox=30}", "trackEvent BuyBread {BuyBread=10}"), appsFlyer());
	}

	@Test
	public void shutdownReleasesTheToolbarAndBothReceivers() {
		// After destroy, broadcasts give no Unity message because both receivers were
		// unregistered.
		controller.destroy();
		assertEquals(List.of("onDestoryNavigationbar"), teebik());
		NoticeReceiver.send(activity, 0);
		BillingReceiver.send(activity, 0, "OK");
		assertEquals(List.of(), unity());
	}
}
