/*
 * Bridges a Unity game to native Android services. Unity calls the public methods, which wrap
 * their arguments in a Message and post it to handler. The matching handle method then calls the
 * game platform SDK or AppsFlyer tracking. Results flow back through listeners built in onCreate,
 * which turn login notices and billing outcomes into "code=..&msg=.." strings. Those strings are
 * delivered by UnityPlayer.UnitySendMessage to the TeebikPlatformUser or TeebikPlatformPay
 * objects. Local notification calls go straight to JPushInterface on the caller's thread,
 * bypassing handler.
 */
package com.zenredor.hlfb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.appsflyer.AppsFlyerLib;
import com.example.unity3d_jpush_demo.UnityPluginActivity;
import com.teebik.android.trivialdrivesample.util.IabResult;
import com.teebik.android.trivialdrivesample.util.Purchase;
import com.teebik.billing.BillingUtils;
import com.teebik.platform.TeebikGameSDK;
import com.teebik.platform.bean.AppflyerEvent;
import com.teebik.platform.bean.BillingResult;
import com.teebik.platform.billing.BillingStatus;
import com.teebik.platform.billing.ExitHandler;
import com.teebik.platform.comm.BillingReceiver;
import com.teebik.platform.comm.LoginUtil;
import com.teebik.platform.comm.NoticeReceiver;
import com.teebik.platform.listener.BillingResultListener;
import com.teebik.platform.listener.NoticeListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPluginActivity {
	/**
	 * Message codes: each public bridge method posts one of these as msg.what and handleMessage
	 * dispatches on it, so the values must stay distinct. The codes sent to Unity by the
	 * sendMessageToUnity methods are a separate numbering.
	 */
	private static final int Init = 1;
	private static final int Login = 2;
	private static final int Logout = 3;
	private static final int ShowToolBar = 4;
	private static final int HideToolBar = 5;
	private static final int ShowAnnouncementInfo = 6;
	private static final int InitPay = 11;
	private static final int Pay = 12;
	private static final int Exit = 21;
	private static final int SubmitLoginGameRole = 101;
	private static final int SubmitSpecial = 102;
	private static final int AFEvent = 105;
	private static final int AFUid = 106;
	private static final int AFPurchase = 107;
	private static final int Consume = 110;
	private static final int DiamondAdd = 115;
	private static final int DiamondConsumed = 116;
	private static final int BuyLimitedBox = 117;
	private static final int BuyBread = 118;
	
	/**
	 * Created in onCreate and released in onDestroy; they deliver login notices and billing
	 * results to the listeners built in onCreate.
	 */
	private NoticeReceiver noticeReceiver;
	private BillingReceiver billingReceiver;
	/**
	 * Holds the in-app billing helper: handlePay passes it to the SDK, and onActivityResult
	 * forwards matching activity results to its IabHelper.
	 */
	private BillingUtils billingUtils;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sends a device id to the Unity object PlatformInitInfo as soon as the activity is
		// created, before any Unity call to InitPlatform.
		DeviceUuidFactory deviceFactory = new DeviceUuidFactory(this);
		String deviceId = deviceFactory.getDeviceUuid().toString();
		UnityPlayer.UnitySendMessage("PlatformInitInfo", "SetDeviceId", deviceId);
		
		NoticeListener noticeListener = new NoticeListener(){
			@Override
			public void noticeResult(int status) {
				// Maps notice status to Unity callbacks: 0, 2 and 6 report login success; 1, 5 and
				// 7 report failure; 4 reports account exit; and 9 falls back to regularLogin. Any
				// other status is ignored.
				switch (status) {
				case 0:
					callbackLoginSuccess();
					break;
				case 1:
					callbackLoginFailed();
					break;
				case 2:
					callbackLoginSuccess();
					break;
				case 4:
					callbackExitAccount();
					break;
				case 5:
					callbackLoginFailed();
					break;
				case 6:
					callbackLoginSuccess();
					break;
				case 7:
					callbackLoginFailed();
					break;
				case 9:
					callbackAutoLoginFailed();
					break;
				}
			}
		};
		
		noticeReceiver = new NoticeReceiver(MainActivity.this, noticeListener);
		
		billingUtils = new BillingUtils(this);
		
		BillingResultListener billingResultListener = new BillingResultListener() {
			@Override
			public void billingResult(Purchase purchase, IabResult result) {
				// Sends code 108 with the raw result text first, so Unity receives two pay
				// messages for each in-app billing result: this one, then 0 for success or 1 for
				// failure.
				sendMessageToUnityPay(108, result.toString());
				
				if (result.isSuccess()) 
				{
					callbackPaySuccess();
				}else{
					callbackPayFailed();
				}
			}

			@Override
			public void thirdPartyBillingResult(BillingStatus status, BillingResult ret) {
				// Third-party payments send only the final code; CANCEL and FAIL both report code
				// 1, so the Unity side sees them as the same outcome.
				switch (status) {
				case CANCEL:
					callbackPayFailed();
					break;
				case SUCCESS:
					callbackPaySuccess();
					break;
				case FAIL:
					callbackPayFailed();
					break;
				}
			}
		};
		
		billingReceiver = new BillingReceiver(MainActivity.this, billingResultListener);
	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Init:
				handleInitPlatform();
				break;
			case InitPay:
				// Null payloads are dropped, and an early return here also skips
				// super.handleMessage at the end.
				if (msg.obj == null) {
					return;
				}
				String payUrl = (String) msg.obj;
				handleInitPay(payUrl);
				break;
			case Pay:
				if (msg.obj == null) {
					return;
				}
				String[] payinfo = (String[])msg.obj;
				// Pay always builds a two-element array, so indices 0 and 1 exist when the message
				// comes from Pay.
				handlePay(payinfo[0], payinfo[1]);
				break;
			case Exit:
				handleExit();
				break;
			case Login:
				handleLogin();
				break;
			case Logout:
				handleLogout();
				break;
			case ShowToolBar:
				handleShowToolBar();
				break;
			case HideToolBar:
				handleHideToolBar();
				break;
			case ShowAnnouncementInfo:
				handleShowAnnouncementInfo();
				break;
			case SubmitLoginGameRole:
				if (msg.obj == null) {
					return;
				}
				String[] args = (String[])msg.obj;
				// Arrays shorter than two are dropped without any report to Unity.
				if (args.length < 2) {
					return;
				}
				String serverId = args[0];
				String roleId = args[1];
				handleSubmitLoginGameRole(serverId,roleId);
				break;
			case SubmitSpecial:
				if (msg.obj == null) {
					return;
				}
				String special = (String)msg.obj;
				handleSubmitSpecial(special);
				break;
			case AFUid:
				if (msg.obj == null) {
					return;
				}
				String uid = (String)msg.obj;
				handleAFSetUid(uid);
				break;
			case AFEvent:
				if (msg.obj == null) {
					return;
				}
				String event = (String)msg.obj;
				handleAFEvent(event);
				break;
			case AFPurchase:
				if(msg.obj == null){
					return;
				}
				String[] purchases = (String[])msg.obj;
				// AFPurchase always fills all three slots, so a message it posts passes this
				// check.
				if(purchases.length < 3){
					return;
				}
				String amount = purchases[0];
				String proId  = purchases[1];
				String proType = purchases[2];	
				handleAFPurchase(amount,proId,proType);
				break;
			case Consume:
				if(msg.obj == null){
					return;
				}
				String []consume = (String[])msg.obj;
				// ConsumeEvent posts a four-slot array with only the first two set, which
				// satisfies this length check; only slots 0 and 1 are read.
				if(consume.length < 4){
					return;
				}
				String diamondCount = consume[0];
				String serverID = consume[1];
				handleConsumeEvent(diamondCount,serverID);
				break;
			case DiamondAdd:
				if(msg.obj == null){
					return;
				}
				String diamond = (String)msg.obj;
				handleDiamondReceived(diamond);
				break;
			case DiamondConsumed:
				if(msg.obj == null){
					return;
				}
				String consumed = (String)msg.obj;
				handleDiamondConsumed(consumed);
				break;
			case BuyLimitedBox:
				if(msg.obj == null){
					return;
				}
				String limitedbox = (String)msg.obj;
				handleBuyLimitedBox(limitedbox);
				break;
			case BuyBread:
				if(msg.obj == null){
					return;
				}
				String breadDiamond = (String)msg.obj;
				handleBuyBread(breadDiamond);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the SDK navigation bar and unregisters both receivers. Both receiver fields
		// are assigned in onCreate, so this relies on onCreate having completed.
		TeebikGameSDK.getInstance().onDestoryNavigationbar(this);
		noticeReceiver.onDestory();
		billingReceiver.onDestory();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only activity results with request code 10001 reach the billing helper; all others are
		// handled by the superclass alone.
		if (requestCode == 10001)
		{
			billingUtils.IabHelper().handleActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * Schedules a local notification at the given broadcast time under the given id. The same id
	 * lets CancelLocalNotification remove it later.
	 */
	public void AddLocalNotification(long id,String message,int year,int month,int day,int hour,int minute,int second)
	{
		 JPushLocalNotification localNotification = new JPushLocalNotification();
         localNotification.setBroadcastTime(year, month, day, hour, minute, second);
         localNotification.setContent(message);
         localNotification.setNotificationId(id);
         JPushInterface.addLocalNotification(this, localNotification);
	}
	
	public void ClearLocalNotifications()
	{
		JPushInterface.clearLocalNotifications(this);
	}
	
	public void CancelLocalNotification(long id)
	{
		JPushInterface.removeLocalNotification(this, id);
	}
	
	/**
	 * Like the other public bridge methods, this only posts a message; the work happens later in
	 * handleInitPlatform on the handler's thread.
	 */
	public void InitPlatform() {
		handler.sendEmptyMessage(Init);
	}
	
	@SuppressLint("NewApi")
	private void handleInitPlatform() {
		DeviceUuidFactory deviceFactory = new DeviceUuidFactory(this);
		// The IMEI and the DeviceUuidFactory id are handed to AppsFlyer before tracking starts.
		// The SDK is then initialized, and code 0 InitSuccess is sent to Unity last.
		TelephonyManager tele=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String imei = tele.getDeviceId();
		AppsFlyerLib.getInstance().setImeiData(imei);
		AppsFlyerLib.getInstance().setAndroidIdData(deviceFactory.getDeviceUuid().toString());
		AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		TeebikGameSDK.getInstance().initialize(this, "YOUR_TEEBIK_APP_ID",  0);
		sendMessageToUnityUser(0 ,"InitSuccess");
	}
	
	public void Login() {
		handler.sendEmptyMessage(Login);
	}
	
	private void handleLogin() {
		TeebikGameSDK.getInstance().login(this);
	}
	
	public void Logout() {
		handler.sendEmptyMessage(Logout);
	}
	
	private void handleLogout() {
		LoginUtil.getInstance().logout(this);
	}
	
	public void ShowToolBar() {
		handler.sendEmptyMessage(ShowToolBar);
	}
	
	private void handleShowToolBar() {
		TeebikGameSDK.getInstance().showNavigationbar(this);
	}
	
	public void HideToolBar() {
		handler.sendEmptyMessage(HideToolBar);
	}
	
	private void handleHideToolBar() {
		TeebikGameSDK.getInstance().invisibleNavigationbar(this);
	}
	
	public void ShowAnnouncementInfo() {
		handler.sendEmptyMessage(ShowAnnouncementInfo);
	}
	
	private void handleShowAnnouncementInfo() {
		TeebikGameSDK.getInstance().showInfoBoard(this);
	}
	
	/**
	 * Only stores the server URL with the SDK; handlePay sets it again before every purchase.
	 */
	public void InitPay(String payUrl) {
		Message msg = new Message();
		msg.what = InitPay;
		msg.obj = payUrl;
		handler.sendMessage(msg);
	}
	
	private void handleInitPay(String payUrl) {
		TeebikGameSDK.getInstance().setGameServer(this, payUrl);
	}
	
	public void Pay(String productId, String payUrl) {
		Message msg = new Message();
		msg.what = Pay;
		String[] pay = {productId, payUrl};
		msg.obj = pay;
		handler.sendMessage(msg);
	}
	
	private void handlePay(String productId, String payUrl) {
		// Sets the game server from payUrl before each purchase and asks the SDK not to close its
		// view when payment finishes. Outcomes return through billingResultListener, not through
		// this call.
		TeebikGameSDK.getInstance().setGameServer(this, payUrl);
		TeebikGameSDK.getInstance().setPaymentFinishCloseView(false);
		TeebikGameSDK.getInstance().pay(this, billingUtils, productId);
	}
	
	public void Exit() {
		handler.sendEmptyMessage(Exit);
	}
	
	private void handleExit() {
		ExitHandler.getInstance().onDestory(this);
	}
	
	public void SubmitLoginGameRole(String serverId, String roleId) {
		Message msg = new Message();
		msg.what = SubmitLoginGameRole;
		String[] args = {serverId, roleId};
		msg.obj = args;
		handler.sendMessage(msg);
	}
	
	private void handleSubmitLoginGameRole(String serverId, String roleId) {
		TeebikGameSDK.getInstance().reportGamePlay(this, serverId, roleId);
	}
	
	public void ConsumeEvent(String diamondCount,String serverid)
	{
		Message msg = new Message();
		msg.what = Consume;
		// Four slots are allocated so the length check in handleMessage passes; slots 2 and 3 stay
		// null.
		String[] consume = {null,null,null,null};
		consume[0] = diamondCount ;
		consume[1] = serverid;
		msg.obj = consume;
		handler.sendMessage(msg);
	}
	
	private void handleConsumeEvent(String diamondCount,String serverid)
	{
	
		// Example: for diamondCount "30" and serverid "s1" at 12345678 ms, the map holds
		// amount=30, server_id=s1 and time=12345, since the division truncates to whole seconds.
		// It also holds the fixed fields cp_item_amount=1, cp_item_id=0 and cp_item_name=default.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("amount",diamondCount);
		eventValue.put("cp_item_amount","1");
		eventValue.put("cp_item_id","0");
		eventValue.put("cp_item_name","default");
		eventValue.put("game_id","YOUR_GAME_ID");
		eventValue.put("server_id",serverid);
		eventValue.put("time",String.valueOf(System.currentTimeMillis()/1000));
		TeebikGameSDK.getInstance().reportEvent(AppflyerEvent.CONSUME_EVENT, eventValue);
	}
	
	public void SubmitSpecial(String specialType) {
		Message msg = new Message();
		msg.what = SubmitSpecial;
		msg.obj = specialType;
		handler.sendMessage(msg);
	}
	
	
	
	private void handleSubmitSpecial(String specialType) {
		// Matching is exact and case-sensitive. An unknown type reports nothing, and each known
		// type reports its event with no values.
		if (specialType.equals("CreateRole"))
		{
			TeebikGameSDK.getInstance().reportEvent(AppflyerEvent.CREATE_ROLE, null);
		}
		
		if (specialType.equals("ValideUser"))
		{
			TeebikGameSDK.getInstance().reportEvent(AppflyerEvent.VALIDE_USER, null);
		}
		
		if (specialType.equals("SeniorUser"))
		{
			TeebikGameSDK.getInstance().reportEvent(AppflyerEvent.SENIOR_USER, null);
		}
	}
	
	public void AFEvent(String eventName){
		Message msg = new Message();
		msg.what = AFEvent;
		msg.obj = eventName;
		handler.sendMessage(msg);
	}
	
	private void handleAFEvent(String eventName){
		AppsFlyerLib.getInstance().trackEvent(this, eventName, null);
	}
	
	public void AFPurchase(String amount,String productId,String productType){
		Message msg = new Message();
		msg.what = AFPurchase;
		String[] purchase = {null,null,null};
		purchase[0] = amount;
		purchase[1] = productId;
		purchase[2] = productType;
		msg.obj = purchase;
		handler.sendMessage(msg);
	}
	
	private void handleAFPurchase(String amount,String productId,String productType){
		// The amount string goes into af_revenue unchanged, and the currency is always USD
		// whatever the product.
		Map<String, Object> eventValue = new HashMap<String, Object>();  
		eventValue.put("af_revenue",amount); //收入
		eventValue.put("af_content_type",productType); //商品类型
		eventValue.put("af_content_id",productId); //商品id
		eventValue.put("af_currency", "USD");//货币类型
		AppsFlyerLib.getInstance().trackEvent(this, "af_purchase", eventValue);

	}
	
	public void AFSetUid(String uid){
		Message msg = new Message();
		msg.what = AFUid;
		msg.obj = uid;
		handler.sendMessage(msg);
	}
	
	private void handleAFSetUid(String uid){
		AppsFlyerLib.getInstance().setCustomerUserId(uid);
	}
	
	public void DiamondReceived(String addCount)
	{
		Message msg = new Message();
		msg.what = DiamondAdd;
		msg.obj  = addCount;
		handler.sendMessage(msg);
	}
	
	private void handleDiamondReceived(String addCount)
	{
		// The event name doubles as the single key of its value map; the DiamondConsumed,
		// BuyLimitedBox and BuyBread handlers follow the same pattern.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("DiamondReceived",addCount);
		AppsFlyerLib.getInstance().trackEvent(this, "DiamondReceived", eventValue);
	}
	
	public void DiamondConsumed(String consumedCount)
	{
		Message msg = new Message();
		msg.what = DiamondConsumed;
		msg.obj  = consumedCount;
		handler.sendMessage(msg);
	}
	
	private void handleDiamondConsumed(String consumedCount)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("DiamondConsumed", consumedCount);
		AppsFlyerLib.getInstance().trackEvent(this, "DiamondConsumed", eventValue);
	}
	
	public void BuyLimitedBox(String cost)
	{
		Message msg = new Message();
		msg.what =  BuyLimitedBox;
		msg.obj = cost;
		handler.sendMessage(msg);
	}
	
	private void handleBuyLimitedBox(String cost)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();  
		eventValue.put("BuyLimitedBox",cost);
		AppsFlyerLib.getInstance().trackEvent(this, "BuyLimitedBox", eventValue);
	}
	
	public void BuyBread(String diamond)
	{
		Message msg = new Message();
		msg.what = BuyBread;
		msg.obj = diamond;
		handler.sendMessage(msg);
	}
	
	private void handleBuyBread(String diamond)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("BuyBread", diamond);
		AppsFlyerLib.getInstance().trackEvent(this, "BuyBread", eventValue);
	}
	
	private void callbackAutoLoginFailed() {
		// Reached on notice status 9: it starts the regular login flow instead of reporting a
		// failure to Unity.
		TeebikGameSDK.getInstance().regularLogin(this);
	}
	
	private void callbackLoginSuccess(){
		String uid = LoginUtil.getInstance().getUid(this);
		String token = LoginUtil.getInstance().getToken(this);
		// Example: uid u1 and token t1 give info "u1&t1", which is sent as
		// "code=2&msg=LoginSuccess&info=u1&t1". Because info itself contains &, it adds one more
		// &-separated piece to the string.
		String info = String.format("%s&%s", uid, token);
        sendMessageToUnityUser(2, "LoginSuccess", info);
	}
	
	private void callbackLoginFailed(){
        sendMessageToUnityUser(5, "LoginFailed");
	}
	
	private void callbackExitAccount(){
        // Status 4 from the notice listener ends up here as user code 7.
        sendMessageToUnityUser(7, "ExitAccount");
	}
	
	private void callbackPaySuccess(){
        sendMessageToUnityPay(0, "PaySuccess");
	}
	
	private void callbackPayFailed(){
        sendMessageToUnityPay(1, "PayFailed");
	}
	
	/**
	 * User-channel codes are 0 for init success, 2 for login success, 5 for login failed and 7 for
	 * exit account. All are delivered to UserExternalCall on TeebikPlatformUser.
	 */
	private void sendMessageToUnityUser(int code, String msg){
		String sendMsg = String.format("code=%s&msg=%s", code, msg);
		UnityPlayer.UnitySendMessage("TeebikPlatformUser", "UserExternalCall", sendMsg);
	}
	
	/**
	 * Same format as the two-argument form with an extra info field; only login success uses it.
	 */
	private void sendMessageToUnityUser(int code, String msg, String info){
		String sendMsg = String.format("code=%s&msg=%s&info=%s", code, msg, info);
		UnityPlayer.UnitySendMessage("TeebikPlatformUser", "UserExternalCall", sendMsg);
	}
	
	/**
	 * Pay-channel codes are 0 for success, 1 for failure and 108 for the raw billing result text.
	 * All are delivered to IAPExternalCall on TeebikPlatformPay.
	 */
	private void sendMessageToUnityPay(int code, String msg){
		String sendMsg = String.format("code=%s&msg=%s", code, msg);
		UnityPlayer.UnitySendMessage("TeebikPlatformPay", "IAPExternalCall", sendMsg);
	}
}
