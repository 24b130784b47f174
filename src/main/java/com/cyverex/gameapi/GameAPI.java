/*
 * Bridges a native Cocos2d-x game and an Android platform service. setup stores the activity,
 * loads an XML config asset that native code checks and turns into XML, starts the PTPlatform
 * tracker on the main thread, and wires the given PlatformService into PaymentManager. The game
 * then drives everything through apiCall, which parses a JSON string and dispatches an integer
 * action code to the service, the payment manager, config lookups or device queries, returning a
 * string result synchronously. Later results flow back through outputResponse, either to a Java
 * ActionListener or queued onto the GL thread and handed to native code by RRunnable. All state is
 * static, so setup must run before any method that reads parent, config or platformAPI.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;
import com.cyverex.gameapi.util.StoreItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameAPI
{
	/**
	 * Activity given to setup; used for assets, meta-data, system services and finish() when the
	 * game is killed.
	 */
	private static Activity parent;
	/**
	 * Parsed config XML; stays null until initConfig parses the asset, and getConfigData reads
	 * every setting from it.
	 */
	private static Document config;
	/**
	 * Service that nearly every apiCall case and lifecycle hook delegates to; set by setup after
	 * the config and tracker steps.
	 */
	public static PlatformService platformAPI;
	
	/**
	 * Gate for the exit action: while false, onExit returns "" at once; action 9006 sets it back
	 * to true.
	 */
	public static boolean checkIfCanClickRet = true; 
	/**
	 * Manifest meta-data key read by BPushStart.
	 */
	public static String BDPushKeyName="BDPush_api_key";
	/**
	 * Manifest meta-data key whose value must be exactly "On" for checkIfHasBDPushFunction to
	 * return true.
	 */
	public static String BDPushPower= "BDPushPower";
	
	public static boolean tuType = false;
	
	/**
	 * Starts false as a static boolean and only becomes true in the tracker's completion callback,
	 * so it stays false until that callback runs on the main thread.
	 */
	public static boolean isPTrackerInit;
	
	/**
	 * Order matters: parent must be set before initConfig and initPttracker, which read assets
	 * through it, and initConfig calls a native method, so the native library must already be
	 * loaded. Because platformAPI is still null during initConfig, a failed config check that
	 * calls killGame skips destroy(). PaymentManager gets the service before the service's own
	 * setup runs.
	 */
	public static void setup(Activity _parent,PlatformService _platformAPI,ActionListener listener)
	{
		parent = _parent;
		initConfig();
		initPttracker();
		platformAPI = _platformAPI;
		if (platformAPI != null)
		{
			PaymentManager.instance().platform = platformAPI;
			platformAPI.setup(_parent, listener);
			platformAPI.setUpZhichi(_parent);
		}
	}
	
	/**
	 * Opening and closing the asset only tests that it exists; if it is missing the flag is
	 * cleared and the SDK is never initialised.
	 */
	private static void initPttracker() {
		AssetManager assetManager = parent.getAssets();
		try {
			assetManager.open("PTTrackerSDK.xml").close();
		} catch (Exception e) {
			Log.e("GameAPI", "PTTrackerSDK.xml");
			isPTrackerInit = false;
			return;
		}
		
		// Initialisation is posted to the main looper, so this method returns before the SDK is
		// ready and isPTrackerInit is set later by the callback.
		Handler toastHandler = new Handler(Looper.getMainLooper());
        toastHandler.post(new Runnable() {
            public void run() {
              try {
          			com.pttracker.engine.PTPlatform.init(
          					parent, new com.pttracker.engine.PTPlatform.PlatformInitCompleteCallback(){

          						@Override
          						public void onPlatformInitComplete(int status) {
          							// A status of 0 counts as success; any other value marks the
          							// tracker as not initialised.
          							if(status != 0) {
          								isPTrackerInit = false;
          								Log.e("PTTRACKER", "AnalyticspttrackSDK init fail");
          							}
          							else {
          								isPTrackerInit = true;
          								Log.d("PTTRACKER", "AnalyticspttrackSDK init success");
          							}
          						}
          				
          			});
              } catch (Exception e) {
  				isPTrackerInit = false;
  				Log.w("GameAPI", "PTTrackerSDK.xml not found,e:" + e.getMessage());
            }
            }
        });
	}
		
	/**
	 * Each lifecycle hook below forwards directly to platformAPI and requires setup to have run
	 * with a non-null service.
	 */
	public static void onGameResume() 
	{
		System.out.print("GameAPI onGameResume\n");	
		platformAPI.onGameResume();
	}

	public static void onGamePause() 
	{	
		System.out.print("GameAPI onGamePause\n");	
		platformAPI.onGamePause();
	}
	
	public static void onGameStart() 
	{
		System.out.print("GameAPI onGameStart\n");	
		platformAPI.onGameStart();
		
	}
	
	public static void onGameRestart() 
	{
		System.out.print("GameAPI onGameRestart\n");	
		platformAPI.onGameRestart();
	}
	
	public static void onGameStop() 
	{
		System.out.print("GameAPI onGameStop\n");	
		platformAPI.onGameStop();
	}
	
	public static void onGameDestory() 
	{
		System.out.print("GameAPI onGameDestory\n");	
		platformAPI.destroy();
	}
	
	public static void onGameNewIntent(Intent intent) 
	{
		platformAPI.onGameNewIntent(intent);
	}
	
	public static void onSaveInstanceState(Bundle outState)
	{
		platformAPI.onSaveInstanceState(outState);
	}
	
	public static void onWindowFocusChanged(boolean hasFocus)
	{
		platformAPI.onWindowFocusChanged(hasFocus);
	}
	
	public static void setCurrentAcitivity(Activity curActivity)
	{
		platformAPI.setCurrentActivity(curActivity);
	}
	
	/**
	 * Parses dataJSON once, then dispatches on actionType; the result is "" unless a case assigns
	 * one, including for unknown codes, which are only printed. A null or empty dataJSON gives a
	 * null _data, and invalid JSON also reports error code 5 through errorHandler. A listener that
	 * is not an ActionListener is dropped, so the service gets a null callback.
	 */
	public static String apiCall(int actionType,String dataJSON,Object listener)
	{
		String _result = "";
		String _platformName = getPlatformName();
		JSONObject _data =  getObjectFromJSON(dataJSON);
		
		ActionListener _callback = null;
		if (listener != null && listener instanceof ActionListener)
			_callback = (ActionListener) listener;
		
		switch(actionType)
		{
		// Returns the <platform> value from the config, not from the service.
		case 9001:
			_result = _platformName;
			break;
			
		case 9002:
			_result = GameAPI.platformAPI.getLocaleName();
			break;
			
		case 11:
			_result = purchase(_data, _callback);
			break;
			
		case 12:
        {
            System.out.println("APIDefine.ACTION_TYPE_CONSUMEPURCHASE");
            _result = consumePurchase(_data);
            break;
        }
		// Codes 13 and 30 fall through to the same login call.
		case 13: 
		case 30:
			_result = login(_data, _callback);
			break;
			
		case 14:
			_result = onExit(_data, _callback);
			break;
			
		case 18:
		{
			_result = enterPlatform(_data);
			break;
		}
			
		case 9997: 
	    {
			platformAPI.forceUpdateApp(_data, _callback);
	        break;
	    }
			
		// Destroys the service, finishes the activity, then kills the process; the return below is
		// never reached.
		case 9999:
		{
			if (platformAPI != null)
			{
				platformAPI.destroy();
			}
			parent.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(0);
			break;
		}
		// Invite is forwarded only when the channel passes the Facebook-list check and also equals
		// one specific platform name; otherwise nothing happens and "" is returned.
		case 2005:
		{
			if(checkIfHasFacebookFunction())
			{
				if(_platformName.equals("memoriki"))
				{
					GameAPI.platformAPI.inviteFriend(_data, _callback);
				}
			}
			break;
		}	
		case 9014:
		{
			_result = GameAPI.platformAPI.getLanguage();
			break;
		}
		case 9012:
		{
			GameAPI.platformAPI.setLanguage(_data, _callback);
			break;
		}
		case 15:
			_result = onToolbar(_data);
			break;
			
		case 27:
		{
			platformAPI.logout(_data, _callback);
			break;
		}
		case 9025:
		{
			_result = GameAPI.platformAPI.getCVersion();
			break;
		}
		case 9018:
		{
			GameAPI.platformAPI.removeWebView();
			break;
		}
		case 9020:
		{
			_result = GameAPI.platformAPI.openUrlInApp(_data, _callback);
			break;
		}
		case 9023:
		{
			_result = getLoadPath(_data);
			break;
		}
		case 9022:
		{
			platformAPI.showFloatBall(_data);
			break;
		}
		case 16:
		{
			_result = checkPay(_data, _callback);
			break;
		}
		case 9082:
		{
			_result = GameAPI.platformAPI.getLoadEnd(_data);
			break;
		}
		case 9019:
		{
			_result = GameAPI.platformAPI.getChannelID();
			break;
		}
		case 24:
		{
			platformAPI.updateUserInfo(_data);
			break;
		}
		case 9100:
			_result = GameAPI.platformAPI.isHasSwitchAccount();
			break;
			
		case 28:
		{
			_result = GameAPI.platformAPI.contactGM(_data, _callback);
			break;
		}
		
		case 9021:
		{
			_result = getAndroidID();
			break;
		}
		case 9024:
		{
			_result = gameLoginCallback(_data);
			break;
		}
		case 23:
		{
				
			// The post call depends on the platform name: two names receive the whole JSON object,
			// while a third receives six fields pulled out with optString/optInt, which yield ""
			// or 0 when a key is absent.
			if(checkIfHasFacebookFunction()) {
				if(_platformName.equals("memoriki")) {
					GameAPI.platformAPI.postFeed(_data, _callback);
				} 
				if (_platformName.equals("efunandroidmemoriki")) {
					GameAPI.platformAPI.postFeed(_data, _callback);
				} else if(_platformName.equals("androidtuerqi")) {			
					GameAPI.platformAPI.postFeed(_data.optString("name"), _data.optString("caption"), _data.optString("description"), _data.optString("link"), _data.optString("picture"), _data.optInt("callbackHandler"));
				}
			}
			break;
		}
		case 26:
		{
			// Friend and profile queries (26 and 29) run only for the two channels accepted by
			// checkIfHasVKFunction.
			if(checkIfHasVKFunction() && (_platformName.equals("androidzhongshouyouru") || _platformName.equals("andgamesdealru"))) {
				GameAPI.platformAPI.getFriend(_data);
			}
			break;
		}
		case 29:
		{
			if(checkIfHasVKFunction() && (_platformName.equals("androidzhongshouyouru") || _platformName.equals("andgamesdealru"))) {
				GameAPI.platformAPI.getMyInfo(_data);
			}
			break;
		}
		case 9026:
		{
			_result = getRayUserLvUp(_data);
			break;
		}
		case 25:
		{
			_result = GameAPI.platformAPI.antiAddict(_data, _callback);
			break;
		}
		case 9009:
		{
			_result = GameAPI.platformAPI.openURLWithBrowser(_data, _callback);
			break;
		}
		case 9028:
		{
			_result = getRayNoviceGuideStart();
			break;
		}
		case 9029:
		{
			_result = getRayNoviceGuideEnd();
			break;
		}
		case 9008:
		{
			_result = getTestUserMobileInfo();
			break;
		}
		case 9007:
		{
			_result = getUserMobileInfo();
			break;
		}
		case 9030:
		{
			_result = isEncryptRequest();
			break;
		}
		case 22:
		{
			// binding is only returned on channels without Facebook support
			if(!checkIfHasFacebookFunction()) {
				_result = GameAPI.platformAPI.bindAccount(_data, _callback);
			}
			break;
		}
		// Same bindAccount call as code 22, but without the Facebook check and with its return
		// value discarded.
		case 9035:
		{
			GameAPI.platformAPI.bindAccount(_data, _callback);
			break;
		}
		case 31:
		{
			GameAPI.platformAPI.loginWithMultiChannel(_data, _callback);
			break;
		}
		case 9560:
		{
			_result = getDeviceID();
			break;
		}
		case 9040:
		{
			GameAPI.platformAPI.showForum(_data, _callback);
			break;
		}
		case 9511:
		{
			GameAPI.platformAPI.onSettingWindowOpen();
			break;
		}
		case 9512:
		{
			GameAPI.platformAPI.onSettingWindowClose();
			break;
		}
		// Re-enables the exit action by resetting the gate that onExit checks.
		case 9006:
		{
			GameAPI.checkIfCanClickRet = true;
			break;
		}
		case 9031:
		{
			GameAPI.platformAPI.showLoginCallback(_data);
			break;
		}
		case 9034:
		{
			GameAPI.platformAPI.quickLogin(_data, _callback);
			break;
		}
		case 9032:
		{
			GameAPI.platformAPI.quickLoginCallback(_data);
			break;
		}
		case 9033:
		{
			GameAPI.platformAPI.facebookLoginCallback(_data);
			break;
		}
		case 32:
		{
			GameAPI.platformAPI.onServerLoginReturn(_data);
			break;
		}
		case 9036:
		{
			GameAPI.platformAPI.showOfferWall(_data, _callback);
			break;
		}	
		case 9037:
		{
			GameAPI.platformAPI.showCustomPanel(_data, _callback);
			break;
		}
		case 9038:
		{
			GameAPI.platformAPI.showLine(_data, _callback);
			break;
		}
		case 33:
		{
			GameAPI.platformAPI.googleLogin(_data,_callback);
			break;
		}
		case 34:
		{
			GameAPI.platformAPI.sendAchievement(_data,_callback);
			break;
		}
		case 9500:
		{
			System.out.println("apicall : ACTION_TYPE_BDPUSH_BIND");
			BPushStart();
			break;
		}
		case 9501:
		{
			BPushStop();
			System.out.println("apicall : ACTION_TYPE_BDPUSH_UNBIND");
			break;
		}
		// Reads a manifest meta-data entry named by "key", with "valuetype" passed on to
		// RayMetaUtil to choose how it is read.
		case 9011:
		{
			String extraKey = _data.optString("key");
			String extraType = _data.optString("valuetype");
			_result = RayMetaUtil.getMetaValue(parent, extraKey, extraType);
			break;
		}
		case 9081:
		{
			_result = GameAPI.platformAPI.filterEmoji(_data);
			break;
		}
		case 9079:
		{
			_result = GameAPI.platformAPI.getAndroidOSVersion(_data, _callback);
			break;
		}
		case 9041:
		{
			_result = GameAPI.platformAPI.customAction(_data, _callback);
			break;
		}
		// Codes 9043 and 9044 log the incoming JSON and then take the same customAction path as
		// 9041.
		case 9043:
		case 9044:
		{
			Log.d("GameAPI", _data.toString());
			_result = GameAPI.platformAPI.customAction(_data, _callback);
			break;
		}
		// These codes are accepted as no-ops so they return "" without the unknown-action message.
		case 20:
		case 21:
		case 9027:
			break;
		
		default:
			System.out.println("error,no this action type :" + actionType);
			break;
		}
		
		return _result;
	}
	
	public static void initCustomFunctions(Bundle savedInstanceState,Activity activity)
	{
		getPlatformName();
		checkIfHasFacebookFunction();
	}

	/**
	 * Returns true only for the exact, case-sensitive meta-data value "On"; a missing value or
	 * anything else gives false.
	 */
	public static boolean checkIfHasBDPushFunction() {
		String _bdpushOnOff = RayMetaUtil.getMetaValue(parent, BDPushPower, "string");
		if (_bdpushOnOff == null) return false;
		if (_bdpushOnOff.equals("On"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Reads the push API key from manifest meta-data and logs an error when it is missing or
	 * empty; no other action is taken here.
	 */
	public static void BPushStart()
	{
		String _bdApiKey = RayMetaUtil.getMetaValue(parent, BDPushKeyName, "string");
		if (_bdApiKey == null || "".equals(_bdApiKey))
			Log.e("GameApi", "BDPush_api_key is empty,please add BDPush_api_key in your androidmanifest");
	}
	public static void BPushStop()
	{
	}
	
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(platformAPI !=null){
			System.out.println("platformAPI onActivityResult");
		}
		// This call runs whether or not platformAPI is null; the check above only controls the log
		// line.
		platformAPI.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * With a listener the response is delivered synchronously on the caller's thread; without one
	 * it is serialised and queued for native code, with a null object sent as "".
	 */
	public static void outputResponse(final int actionType, final JSONObject obj, final ActionListener listener) {
		if (listener != null)
		{
			listener.callback(actionType, obj);
		}
		else
		{
			if (obj != null)
			{
				apiResponse(actionType, obj.toString());
			}
			else
			{
				apiResponse(actionType, "");
			}
		}
	}
	
	/**
	 * Same native delivery path for an already serialised payload, mapping null to "".
	 */
	public static void outputResponse(int actionType,String jsonStr)
	{
		if (jsonStr != null)
		{
			apiResponse(actionType, jsonStr);
		}
		else
		{
			apiResponse(actionType, "");
		}
	}
	
	/**
	 * Blocks on the native side and returns its string; a null parameter string is passed as "".
	 */
	public static String sendSynRequestToServer(int requestID,String url, String parmVal)
	{
		String _params = parmVal;
		if (_params == null) _params= "";
		return apiSendRequestToGame(requestID,url,_params);
	}
	
	/**
	 * Serialises the object (null becomes "") and calls the native overload that takes a string.
	 */
	public static String callApiWithRetToGame(int actionType,JSONObject obj)
	{
		String _obj = obj == null ? "" : obj.toString(); 
		return callApiWithRetToGame(actionType,_obj);
	}
	
	/**
	 * Builds {"code":code,"message":errorMsg} and always sends it as action 10 through the native
	 * queue, since no listener is given. putOpt skips a null message, so the key is then absent.
	 */
	public static void errorHandler(int code,String errorMsg)
	{
		JSONObject param = new JSONObject();
		try 
		{
			param.putOpt("code",code);
			param.putOpt("message",errorMsg);
		} 
		catch(JSONException e)
		{
			
		}
		outputResponse(10, param, null);
	}
	
	/**
	 * Always includes "code"; "data" is added unless it is null or an empty string. Example:
	 * formatCppData(0, "") gives {"code":0}, while formatCppData(0, "ok") gives
	 * {"code":0,"data":"ok"}.
	 */
	public static JSONObject formatCppData(int code,Object data)
	{
		JSONObject param = new JSONObject();
		try 
		{
			param.putOpt("code",code);
			if (data != null)
			{
				boolean _isEmpty = false;
				if (data instanceof String && ((String) data).isEmpty())
					_isEmpty = true;
				if (!_isEmpty) param.putOpt("data",data);
			}
		} 
		catch(JSONException e)
		{
			errorHandler(5, "Format json data error!");
		}
		return param;
	}
	
	/**
	 * Uses the first element with the given tag name and returns the text of its first child, or
	 * "" when no such element exists.
	 */
	public static String getConfigData(String keyName)
	{
		NodeList nl = config.getElementsByTagName(keyName);
		if (nl.getLength() <= 0) return "";
		Node item = nl.item(0);
		String value = item.getFirstChild().getNodeValue();
		// Strips one leading and one trailing double quote. Example: the text "abc" in quotes
		// becomes abc: the first check removes index 0, then the quote left at the last index is
		// removed. The trailing check uses indexOf, so it only fires when the first remaining
		// quote is also the last character.
		if(value.indexOf("\"") == 0) {
			value = value.substring(1, value.length());
		}
		if(value.indexOf("\"")==value.length()-1){
			value = value.substring(0, value.length()-1);
		}
		return value;
	}
	
	public static PlatformService getPlatformService() {
		return platformAPI;
	}
	
	/**
	 * Wraps the raw JSON in a StoreItem and lets PaymentManager run the purchase with the game's
	 * callback.
	 */
	private static String purchase(JSONObject data,ActionListener callback)
	{
		return PaymentManager.instance().purchase(new StoreItem(data), callback);
	}
	
	private static String consumePurchase(JSONObject data)
	{
		return platformAPI.consumePurchase(data);
	}
	
	private static String gameLoginCallback(JSONObject data){
		return platformAPI.gameLoginCallback(data);
	}
	
	private static String login(JSONObject data,ActionListener callback)
	{
		return platformAPI.login(data, callback);
	}
	
	/**
	 * Returns "" without acting while the click gate is closed. If PaymentManager.onExit() reports
	 * true, the callback receives {"code":201} under action 14 and the platform exit flow is
	 * skipped; otherwise the service handles the exit.
	 */
	private static String onExit(JSONObject data,ActionListener callback)
	{	
		if (checkIfCanClickRet == false)
		{
			return "";
		}
		
		if (PaymentManager.instance().onExit() == true)
		{
			if (callback != null)
			{
				JSONObject obj = new JSONObject();
				try {
					obj.put("code",201);
				} catch (JSONException e) {
				}
				callback.callback(14, obj);
			}
			
			return "";
		}
		return platformAPI.onExit(data, callback);
	}
	
	private static String onToolbar(JSONObject data)
	{
		return platformAPI.onOperateToolbar(data);
	}
	
	private static String checkPay(JSONObject data,final ActionListener callback)
	{
		return platformAPI.checkPay(data, callback);
	}
	
	private static String enterPlatform(JSONObject data)
	{
		return platformAPI.enterPlatform(data);
	}
		
	/**
	 * Returns null for null, empty or unparsable input; only the unparsable case reports error
	 * code 5, with an empty message.
	 */
	private static JSONObject getObjectFromJSON(String jsonStr)
	{
		if (jsonStr == null || jsonStr.equals("")) return null;
		
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			errorHandler(5, "");
			return null;
		}
		return jsonObj;
		
	}
	
	/**
	 * Destroys the service when present, finishes the activity and ends the process.
	 */
	public static void killGame(){

		if (platformAPI != null)
		{
			platformAPI.destroy();
		}
		parent.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(0);
	}
	
	/**
	 * Any missing asset or parse failure leaves config null; later getConfigData calls depend on
	 * it being set.
	 */
	private static void initConfig()
	{
		InputStream configStream = openConfigFile(parent, "rjoyconfig.xml");
		if(configStream == null) return;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;

        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return;
        }
        Document doc = null;
        try {
            doc = db.parse(configStream);
        } catch (SAXException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        config = doc;
	}
	
	/**
	 * Joins brand, model and release with ";!;", falling back to "Unknown" if reading build fields
	 * throws.
	 */
	private static String getUserMobileInfo() {
		try {
			return (android.os.Build.BRAND + ";!;" + android.os.Build.MODEL + ";!;" + android.os.Build.VERSION.RELEASE);
		} catch (Exception e) {
			return "Unknown";
		}
		catch (Error e2) {
			return "Unknown";
		}
	}
	/**
	 * Keeps only major.minor of the release and removes spaces. Example: brand "Acme Co", model "X
	 * 1", release "9.0.1" becomes AcmeCo__X1__9.0; a release of "10" has one part and stays "10".
	 */
	private static String getTestUserMobileInfo() {
		try {
			String _brand = android.os.Build.BRAND;
			String _model = android.os.Build.MODEL;
			String _release = android.os.Build.VERSION.RELEASE;
			String[] allVersion = _release.split("\\.");
			if (allVersion != null && allVersion.length > 1)
			{
				_release = allVersion[0]+"."+allVersion[1];
			}
			String _result = _brand+"__"+_model+"__"+_release;
			_result = _result.replace(" ","");
			return _result;
		} catch (Exception e) {
			return "Unknown";
		}
		catch (Error e2) {
			return "Unknown";
		}
	}
	/**
	 * Returns the placeholder text when the lookup throws an Exception or Error; a lookup that
	 * returns null is passed through as null.
	 */
	private static String getAndroidID() {
		String androidID = "Not get AndroidID";
		try {
			
			androidID = android.provider.Settings.Secure.getString(parent.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		} catch (Exception e) {
		}
		catch (Error e2) {
		}
		return androidID; 
	}
	/**
	 * "iftest" 0 reads rayloadpath and 1 reads rayloadpathtest; any other number, or a missing or
	 * non-integer key, leaves the result "".
	 */
	private static String getLoadPath(JSONObject data) {
		String result = "";
		try {
			int test = data.getInt("iftest");
			if(test == 0) {
				result = getConfigData("rayloadpath");
			} else if(test == 1) {
				result = getConfigData("rayloadpathtest");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Falls back to "0" when the rayencrypt setting is absent or empty.
	 */
	private static String isEncryptRequest() {
		String result = getConfigData("rayencrypt");
		if(result == null || result.equals("")){
			result = "0";
		}
		return result;
	}
	
	private static String getRayUserLvUp(JSONObject data) {
		return platformAPI.getRayUserLvUp(data);
	}
	
	private static String getRayNoviceGuideStart() {
		return platformAPI.getRayNoviceGuideStart();
	}
	private static String getRayNoviceGuideEnd() {
		return platformAPI.getRayNoviceGuideEnd();
	}
	
	/**
	 * True when the configured platform name matches any entry in this fixed list; matching is
	 * exact and case-sensitive.
	 */
	public static boolean checkIfHasFacebookFunction() {
		boolean result = false;
		String _platformName = getPlatformName();
		if(_platformName.equals("googleplay")) {
			result = true;
		}
		if(_platformName.equals("memoriki")) {
			result = true;
		}
		if(_platformName.equals("efunandroidtw")) {
			result = true;
		}
		if(_platformName.equals("efunandroiddny")) {
			result = true;
		}
		if(_platformName.equals("androidsevenga")) {
			result = true;
		}
		if(_platformName.equals("androidkunlun")) {
			result = true;
		}
		if(_platformName.equals("androidlongzhong")) {
			result = true;
		}
		if(_platformName.equals("androidlongzhong2")) {
			result = true;
		}
		if(_platformName.equals("efunandroidmemoriki")) {
			result = true;
		}
		if(_platformName.equals("efunandroid360")) {
			result = true;
		}
		if(_platformName.equals("efunandroidnm")) {
			result = true;
		}
		if(_platformName.equals("efunandroidnmopera")) {
			result = true;
		}
		if(_platformName.equals("androidzhongshouyouko")) {
			result = true;
		}
		if(_platformName.equals("andgamesdealko")) {
			result = true;
		}
		if(_platformName.equals("android360ausgoogle")) {
			result = true;
		}
		if(_platformName.equals("androidkunlun1mobile")) {
			result = true;
		}
		if(_platformName.equals("androidarab")) {
			result = true;
		}
		if(_platformName.equals("androidfeiliutw")) {
			result = true;
		}
		if(_platformName.equals("androidfltwmycard")) {
			result = true;
		}
		if(_platformName.equals("androidom2")) {
			result = true;
		}
		if(_platformName.equals("androidkunlunz")) {
			result = true;
		}
		if(_platformName.equals("androidzhenhaowan")) {
			result = true;
		}
		if(_platformName.equals("androidnpko")) {
			result = true;
		}
		if(_platformName.equals("androidfeiliude")) {
			result = true;
		}
		if(_platformName.equals("androidzhwxingma")) {
			result = true;
		}
		if(_platformName.equals("androidfeiliutw3")) {
			result = true;
		}
		if(_platformName.equals("androidtuerqi")) {
			result = true;
		}
		if(_platformName.equals("efunandroidhuashuo")) {
			result = true;
		}
		if(_platformName.equals("androidyuenan")) {
			result = true;
		}
		if(_platformName.equals("androidyuenan2")) {
			result = true;
		}
		if(_platformName.equals("androidklfy")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * True for exactly two platform names; apiCall codes 26 and 29 also compare against those same
	 * names.
	 */
	public static boolean checkIfHasVKFunction() {
		boolean result = false;
		String _platformName = getPlatformName();
		if(_platformName.equals("androidzhongshouyouru")) {
			result = true;
		}
		if(_platformName.equals("andgamesdealru")) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Prefers sdk_name and falls back to the platform setting when it is missing or empty.
	 */
	public static String getSDKName() {
		String result = getConfigData("sdk_name");
		if(result == null || result.equals("")){
			result = getConfigData("platform");
		}
		return result;
	}
	
	public static String getPlatformName() {
		return getConfigData("platform");
	}
	
	public static String getDeviceID() {
		String result = "";
		if(getPlatformName().equals("androidkunlunz")) {		//对kunlunz 需要特殊处理
			return "";
		}
		// Any exception, such as a SecurityException when the phone-state permission is missing,
		// is printed and leaves the result "".
		try {  
            TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);  
            result = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();  
        }
		return result;
	}
	
	/**
	 * Unlike the lifecycle hooks, this forwards only when a service is set.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		Log.e("GameAPI onRequestPermissionsResult", requestCode + "-----" + Arrays.toString(permissions));
		if(platformAPI != null){
			platformAPI.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	// Reads an encrypted asset, checks its hash against the manifest value and returns the decrypted content
	public static InputStream openConfigFile(Context context, String fileName){  
        try{  
 
            // readLine drops line terminators, so the asset's lines are joined with no separators
            // before being passed on.
            InputStreamReader in = new InputStreamReader(context.getAssets().open(fileName)); 
            BufferedReader reader = new BufferedReader(in);  
            StringBuilder strBuilder = new StringBuilder();
            
            try {  
                   
                String s;
                while((s = reader.readLine()) != null)  
                {  
                	strBuilder.append(s);
                }
                
            } catch (IOException e1) {  
                e1.printStackTrace();  
            }finally{  
                try {  
                    in.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }
            String res = strBuilder.toString();
            // An empty asset skips the check and ends at the final return null.
            if(!res.isEmpty()){
	  		 	ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	  		  	// The expected value comes from manifest meta-data; if that entry is missing, the
	  		  	// comparison below fails and the game is killed, and a missing metaData bundle
	  		  	// throws into the outer catch.
	  		  	String secureSHA1 = appInfo.metaData.getString("rjoyconfig");
	  		  	JSONObject param = new JSONObject();
	  			try {
	  				param.putOpt("encryptstr", res);
	  			} catch (JSONException e) {
	  				errorHandler(5, "Format json data error!");
	  			}
	  			// Native action 7003 computes the value compared against the manifest entry; a
	  			// mismatch kills the game and returns null.
	  			String currentSHA1Str = callApiWithRetToGame(7003, param);
	  			if(!currentSHA1Str.equals(secureSHA1)){
	  				System.out.println("SHA-1 error! kill game");
	  				killGame();
	  				return null;
	  			}
	  			else {
	  				// Native action 7002 returns the XML text, turned into bytes with the platform
	  				// default charset for the parser.
	  				String configXml = GameAPI.callApiWithRetToGame(7002, param);
	  				return new ByteArrayInputStream(configXml.getBytes());
	  			}
            }
           
        }  
        catch (Exception e){  
            Log.w("TIPS", fileName + " NOT FOUND!");   
        }  
 
        return null;  
    }  
	/**
	 * Synchronous call into native code that returns a string result for the given action.
	 */
	public static native String callApiWithRetToGame(int actionType,String jsonData);
	
	/**
	 * Queues the response on the Cocos2d-x GL thread so native code receives it on the renderer
	 * thread, not the caller's thread.
	 */
	public static void apiResponse(int actionType,String dataJSON)
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new RRunnable(actionType,dataJSON));
	}
	
	/**
	 * Native entry point run by RRunnable on the GL thread.
	 */
	public static native void apiResponseToGame(int actionType,String jsonData);
	
	/**
	 * Native entry point used by sendSynRequestToServer.
	 */
	public static native String apiSendRequestToGame(int requestID,String url,String params);
	
	/**
	 * Carries one action code and payload onto the GL thread queue.
	 */
	public static class RRunnable implements Runnable  
	{
		public int _actionType;
		public String _dataJSON;
		public RRunnable(int actionType,String dataJSON)
		{
			_actionType = actionType;
			_dataJSON = dataJSON;
		}
		@Override
		public void run() 
		{
			try
			{
				apiResponseToGame(_actionType,_dataJSON);
			}
			catch(Error e)
			{
				System.out.println("~~~~~~~~~~~~~~"+e.getMessage());
			}
		}
		
	}
	
}
