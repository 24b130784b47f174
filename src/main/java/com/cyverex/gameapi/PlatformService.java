/*
 * An abstract base for a per-channel game platform service whose methods are driven by a game
 * bridge and mostly return JSON-free strings. Most methods are defaults that return an empty
 * string or do nothing until an implementation overrides them. Only setup and purchase are
 * abstract. The concrete parts handle the Sobot customer-service channel, a customAction
 * dispatcher, opening URLs in a browser or in-app web view, login analytics reporting, payment and
 * login payload formatting, locale mapping and character filtering. No method here assigns parent,
 * so it has to be set before any method that uses it runs. setUpZhichi has to run before destroy
 * and the Sobot actions in customAction can do anything.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pttracker.engine.PTPlatform;
import com.pttracker.engine.controller.PTController;
import com.pttracker.manager.AnalyticsManager;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.module.ShareSobotReceiver;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformService {
    protected Activity parent; //父窗口
    protected Activity currentAct; //默认是父窗口，增加支持了setCurrentActivity，可以指定。
    public ActionListener initListener;
    public ActionListener loginListener;
    public ActionListener checkPayListener;
    public ActionListener purchaseListener;
    public ActionListener exitListener;
    //sobot 智齿
    private String zhichi_appkey;
    /**
     * Starts false and becomes true only in setUpZhichi once a non-empty key is found; destroy and
     * both Sobot actions in customAction check it first.
     */
    private boolean zhichi_support;
    private ShareSobotReceiver zhichi_receiver;
    /**
     * Reads the key from application meta-data, and an empty or missing key turns the feature off
     * and returns. Any exception is caught and printed. One thrown after zhichi_support is set to
     * true, for example from the Sobot calls, leaves the flag true.
     */
    public void setUpZhichi(Activity parent) {
        try {
        ApplicationInfo appInfo = parent.getPackageManager().getApplicationInfo(parent.getPackageName(), PackageManager.GET_META_DATA);
        zhichi_appkey = appInfo.metaData.getString("zhichi_appkey");
        if (TextUtils.isEmpty(zhichi_appkey)) {
            System.out.println("zhichi_appkey == null");
            zhichi_support = false;
            return;
        }
        zhichi_support = true;
        SobotApi.setNotificationFlag(parent, true, R.drawable.zhichi_small_icon, R.drawable.zhichi_icon);
        // 初始化智齿
        SobotApi.initSobotChannel(parent);
        //注册全局接收消息广播
        IntentFilter unreadCountFilter = new IntentFilter();
        // The broadcast action the receiver listens on for unread-count messages.
        unreadCountFilter.addAction("sobot_unreadCountBrocast");
        // The receiver is registered on the activity passed in, not on the parent field, and is
        // kept so that destroy can unregister it.
        zhichi_receiver = new ShareSobotReceiver();
        parent.registerReceiver(zhichi_receiver, unreadCountFilter);

        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Tears down Sobot in order: leave the channel, exit the chat, then unregister the receiver.
     * The single catch swallows any exception, so a failure skips the remaining steps without
     * notice.
     */
    public void destroy() {
        //退出智齿
        if (parent == null) {
            return;
        }
        try {
            if (!zhichi_support) {
                Log.e("PlatformService", "zhichi unsupport");
                return;
            }
            SobotApi.disSobotChannel(parent);
            SobotApi.exitSobotChat(parent);
            parent.unregisterReceiver(zhichi_receiver);
        } catch (Exception e) {}
    }

    //Game Control Actions
    public abstract void setup(Activity _parent, ActionListener _listener);

    public void attachBaseContext(Activity _parent) {
    }

    public abstract String purchase(StoreItem item, ActionListener listener);

    /**
     * Like the other methods that only return an empty string or do nothing, this default lets
     * callers get "" from any implementation that does not override it.
     */
    public String checkPay(JSONObject data, ActionListener listener) {
        return "";
    }

    public String checkPay(String orderInfo) {
        return "";
    }

    public String consumePurchase(JSONObject jsonData) {
        return "";
    }

    public String purchaseCallback(int purchaseCallbackHandler, JSONObject pinfo) {
        return "";
    }

    public String logout(JSONObject data, ActionListener listener) {
        return "";
    }

    public String login(JSONObject data, ActionListener listener) {
        return "";
    }

    public void updateUserInfo(JSONObject data) {
    }

    public String loginWithMultiChannel(JSONObject data, ActionListener listener) {
        return "";
    }

    public String postFeed(JSONObject data, ActionListener listener) {
        return "";
    }

    public String sendAchievement(JSONObject data, ActionListener listener) {
        return "";
    }

    public String antiAddict(JSONObject data, ActionListener listener) {
        return "";
    }

    public String showForum(JSONObject data, ActionListener listener) {
        return "";
    }

    public String inviteFriend(JSONObject data, ActionListener listener) {
        return "";
    }

    public String forceUpdateApp(JSONObject data, ActionListener listener) {
        return "";
    }

    public String contactGM(JSONObject data, ActionListener listener) {
        return "";
    }

    public String getPaymentURL() {
        return "";
    }

    public String onServerLoginReturn(JSONObject data) {
        return "";
    }

    public String enterPlatform(JSONObject data) {
        return "";
    }

    public String getUID() {
        return "";
    }

    public String getChannelID() {
        return "";
    }

    public String getLoadEnd(JSONObject data) {
        return "";
    }

    public String getRayNoviceGuideStart() {
        return "";
    }

    public String getRayNoviceGuideEnd() {
        return "";
    }

    public String getRayUserLvUp(JSONObject data) {
        return "";
    }

    public String quickLoginCallback(JSONObject data) {
        return "";
    }

    public String quickLogin(JSONObject data, ActionListener listener) {
        return "";
    }

    public String facebookLoginCallback(JSONObject data) {
        return "";
    }

    public String googleLogin(JSONObject data, ActionListener listener) {
        return "";
    }

    public String bindAccount(JSONObject data, ActionListener listener) {
        return "";
    }

    public String showOfferWall(JSONObject data, ActionListener listener) {
        return "";
    }

    /**
     * Dispatches on data.action and returns a string result. customAction with value getDeviceType
     * returns the device string, startZhiChiCustomerService opens the Sobot chat, and
     * getZhiChiUnreadMessageNum returns the unread count. Any exception, including the
     * NullPointerException from a missing parms object, is printed and yields "".
     */
    public String customAction(JSONObject data, ActionListener listener) {
        Log.w("PlatformService","customAction data:" + data);
        try {
            String action = data.optString("action");
            String topic = data.optJSONObject("parms").optString("value");
            Log.w("PlatformService","value:" + data);
            if ("customAction".equals(action)) {
                if ("getDeviceType".equals(topic)) {
                    // Spaces are removed from the model and release joined by an underscore; model
                    // "Model X" with release "10" gives "ModelX_10".
                    return (android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE).replace(" ","");
                }
                // This branch only checks that the key is present; with or without it, the method
                // goes on to return "".
                if("helpshift".equals(topic)) {
                    ApplicationInfo appInfo = parent.getPackageManager().getApplicationInfo(parent.getPackageName(), PackageManager.GET_META_DATA);
                    String helpshiftApiKey = appInfo.metaData.getString("helpshift_api_key");
                    if (TextUtils.isEmpty(helpshiftApiKey)) {
                        System.out.println("helpshift_api_key == null");
                        return "";
                    }
                }
            } else if ("startZhiChiCustomerService".equals(action)) {
                if (!zhichi_support) {
                    Log.e("PlatformService", "zhichi unsupport");
                    return "";
                }
                //自定义信息
                String userId = data.optJSONObject("parms").getString("userId");
                String nickName = data.optJSONObject("parms").getString("nickName");
                Information info = new Information();
                info.setAppkey(zhichi_appkey);
                info.setUid(userId);
                info.setUname(nickName);
                info.setShowPhoneTv(true);
                info.setArtificialIntelligence(false);
                // The avatar is set only when parms.avatarUrl is a non-empty string.
                if (!TextUtils.isEmpty(data.optJSONObject("parms").optString("avatarUrl"))) {
                    info.setFace(data.optJSONObject("parms").optString("avatarUrl"));
                }
                info.setInitModeType(-1);
                // 直接打开聊天界面
                SobotApi.startSobotChat(parent, info);
            } else if ("getZhiChiUnreadMessageNum".equals(action)) {
                if (!zhichi_support) {
                    Log.e("PlatformService", "zhichi unsupport");
                    return "0";
                }
                Log.d("zhichi", "unReadMessageNum:"+ SobotApi.getUnreadMsg(parent));
                // The count is returned as a decimal string, for example 3 gives "3". Zero or a
                // negative value gives "0".
                return SobotApi.getUnreadMsg(parent) > 0 ? (SobotApi.getUnreadMsg(parent) + ""):"0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public void kocustomAction() {
    }

    /**
     * Opens the url from data.url in an external viewer through an ACTION_VIEW intent started from
     * parent. A missing or empty url starts nothing, and null is returned in both cases.
     */
    public String openURLWithBrowser(JSONObject data, ActionListener listener) {
        String url = data.optString("url");
        if (url.isEmpty()) {
            return null;
        }
        Intent intent= new Intent("android.intent.action.VIEW", Uri.parse(url));
        parent.startActivity(intent);

        return null;
    }

    public void setCurrentActivity(Activity act) {
        this.currentAct = act;
    }

    /**
     * Returns the activity set by setCurrentActivity when one exists, otherwise parent.
     */
    public Activity getCurrentActivity() {
        if (this.currentAct != null) {
            return this.currentAct;
        }
        return parent;
    }

    public String openUrlInApp(JSONObject data, final ActionListener listener) {
        // Each call keeps its own url and close flag for its UI-thread task.
        final String openWebviewUrl = data.optString("url");
        final boolean openWebviewIfShowClose = data.optInt("showclose") == 1;

        // View creation has to happen on the UI thread, so the web view is built in a posted task
        // and the method returns "" before it is created.
        this.getCurrentActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // getCurrentActivity is read again when the task runs, so a
                        // setCurrentActivity call made before then decides which activity hosts
                        // the view.
                        RWebView customWebview = new RWebView(getCurrentActivity(), null);

                        customWebview.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
                        customWebview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                        customWebview.setCloseBtnVisible(openWebviewIfShowClose);
                        customWebview.loadUrl(openWebviewUrl);
                    }
                }
        );
        return "";
    }

    /**
     * Looks up the running app's own package info, so a successful lookup gives back the same name
     * the activity reports.
     */
    public String getPackageName() {
        try {
            return getCurrentActivity().getPackageManager()
                    .getPackageInfo(getCurrentActivity().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String showLoginCallback(JSONObject data) {
        return "";
    }

    public String onOperateToolbar(JSONObject data) {
        return "";
    }

    public String isHasSwitchAccount() {
        return "";
    }

    //Game Life Cycle Events
    public String onGameStart() {
        return "";
    }

    public String onGameStop() {
        return "";
    }

    public String onGamePause() {
        return "";
    }

    public String onGameResume() {
        return "";
    }

    public String onGameRestart() {
        return "";
    }

    public String onGameNewIntent(Intent intent) {
        return "";
    }

    public void removeWebView() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSettingWindowOpen() {
    }

    public void onSettingWindowClose() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    //New Ext API
    public void postFeed(String name, String caption, String description, String link, String
            picture, int postFeedHandler) {
    }

    public void inviteFriend(String title, String message, String imageURL, String userIDS,
                             JSONObject ext) {
    }

    public void getFriend(JSONObject jsonData) {
    }

    public void getMyInfo(JSONObject jsonData) {
    }

    public String getPlatformPrefix() {
        return "";
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A missing or empty raycversion config value falls back to "1".
     */
    public String getCVersion() {
        String ret = GameAPI.getConfigData("raycversion");
        if (ret == null || ret.equals("")) {
            System.out.println("=============cversion is " + ret + " ==============");
            ret = "1";
        }
        return ret;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String showCustomPanel(JSONObject customtaskinfo, final ActionListener listener) {
        return "";
    }

    public String showFloatBall(JSONObject customtaskinfo) {
        return "";
    }

    public String getAndroidOSVersion(JSONObject act, final ActionListener listener) {
        int versionInt = Build.VERSION.SDK_INT;
        System.out.println("versionInt--->" + versionInt);
        // Returns the API level as a string; level 30 gives "30".
        return versionInt + "";
    }

    public void setLanguage(JSONObject data, final ActionListener listener) {
    }

    /**
     * Reports the logged-in game user to the analytics manager, and only does so after the tracker
     * has been initialised. It reads username, zoneid, gameid, pid and regdate from the JSON, and
     * takes the channel id from the controller's app id. Always returns "".
     */
    public String gameLoginCallback(JSONObject jsonData) {
        try {
            if ( ! GameAPI.isPTrackerInit) {
                Log.w("GamepApiLoginCallback","isPTrackerInit = false");
                return "";
            }
            String gameUserName = jsonData.optString("username");
            String serverId = jsonData.optString("zoneid");
            String userId = jsonData.optString("gameid");
            String userId_origin = jsonData.optString("pid");
            String regTime = jsonData.optString("regdate");
            AnalyticsManager.GameUserInfo gameUserInfo = new AnalyticsManager.GameUserInfo();
            gameUserInfo.gameUserName = gameUserName;
            gameUserInfo.gameUserId = userId;
            gameUserInfo.serverId = serverId;
            gameUserInfo.userId = userId_origin;
            // An empty regdate leaves registTime unset and shows a toast asking for an updated
            // library. The user is still reported.
            if (TextUtils.isEmpty(regTime)) {
                 getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is built with parent although the task runs on the current
                        // activity's UI thread.
                        Toast.makeText(parent,"请更新libcocos2dlua.so文件",Toast.LENGTH_LONG).show();
                    }
                 });
            } else {
                gameUserInfo.registTime = regTime;
            }
            gameUserInfo.channelId = PTController.getInstance().getAppId();
            PTPlatform.getInstance().getAnalyticsManager().analyticsUser(0, gameUserInfo);
            Log.d("PTTRACKER",gameUserInfo.toString());
        } catch (Exception e) {
            //error 里面找
            Log.e("PTTRACKER",jsonData.toString());
        }
        return "";
    }

    public String callApiWithRetToGame(int handler, JSONObject data) {
        return GameAPI.callApiWithRetToGame(handler, data);
    }

    public String onExit(JSONObject params, ActionListener listener) {
        // Sends response code 9998 with no data to the game and returns null.
        GameAPI.outputResponse(9998, null, null);
        return null;
    }

    public JSONObject formatDataLoginData(String token, String pid, String nickname,
                                          String loginTime, String sign, String userType,
                                          int ifsendtoserver, String pidPre, String ext1, String ext2, String ext3) {
        // putOpt skips null values, so any null string argument leaves its key out, while
        // ifsendtoserver is always written. On JSONException the method returns null.
        JSONObject j = new JSONObject();
        try {
            j.putOpt("token", token);
            j.putOpt("pid", pid);
            j.putOpt("nickname", nickname);
            j.putOpt("loginTime", loginTime);
            j.putOpt("sign", sign);
            j.putOpt("userType", userType);
            j.putOpt("ifsendtoserver", ifsendtoserver);
            j.putOpt("pidPre", pidPre);
            j.putOpt("ext1", ext1);
            j.putOpt("ext2", ext2);
            j.putOpt("ext3", ext3);
        } catch (JSONException e) {
            e.printStackTrace();
            j = null;
        }

        return j;
    }

    public double getTotalPrice(StoreItem item) {
        return item.getTotalPrice();
    }

    /**
     * Builds an underscore-joined order string in this order: game, zone, pay type, user level,
     * VIP level, server timestamp, platform uid, item index, multi-receipt flag, total price and
     * channel id. For example, game 101, zone 5, third pay "1", level 30, VIP 2, timestamp 12345,
     * uid u9, index 3, tuType false and price 6.0 give "101_5_3th_30_2_12345_u9_3_0_6.0_" while
     * getChannelID returns "".
     */
    public String formatDataCustomInfo(StoreItem item) {
        String itemIndex = item.itemIndex();
        // With no explicit index, the last underscore-separated part of the item ID is used;
        // "pack_gold_3" gives "3", and an ID without "_" is used whole.
        if (itemIndex.isEmpty()) {
            String itemID = item.getID();
            String[] item_ids = itemID.split("_");
            itemIndex = item_ids[item_ids.length - 1];
        }
        String pay = item.getThirdPay();
        // Only a third-pay value of exactly "1" maps to "3th"; anything else, null included, maps
        // to "and".
        if ("1".equals(pay)) {
            pay = "3th";
        } else {
            pay = "and";
        }
        String is_multi_receipt = "0";
        if (GameAPI.tuType) {
            is_multi_receipt = "1";
        }
        return new StringBuilder().append(item.getGameID()).append("_").append(item.getZoneID())
                .append("_").append(pay).append("_").append(item.getUserLv()).append("_")
                .append(item.getUserVIPLv()).append("_").append(item.getServerTimestamp())
                .append("_").append(item.getPlatformUID()).append("_").append(itemIndex)
                .append("_").append(is_multi_receipt).append("_").append(item.getTotalPrice())
                .append("_").append(this.getChannelID()).toString();
    }

    public JSONObject formatCppData(int code, Object data) {
        JSONObject j = new JSONObject();
        try {
            j.putOpt("code", code);
            // data is left out when it is null or an empty string, so the result can hold only
            // code. For example, (0, "") gives {"code":0}.
            if (data != null && (!(data instanceof String) || !((String)data).isEmpty()) ) {
                j.putOpt("data", data);
            }
        } catch (JSONException e) {
            // Reported as error code 5; the object is still returned with whatever was put before
            // the failure.
            GameAPI.errorHandler(5, "Format json data error!");
        }

        return j;
    }

    public String getLocaleName() {
        // Language and country joined by an underscore, for example "en_US"; a locale without a
        // country gives "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        // Locale.toString gives forms like "zh_CN" or "fr_FR". A bare language such as "fr"
        // matches no prefix below and maps to "en".
        String localePlusCountry = Locale.getDefault().toString();
        String ret = "en";
        if (localePlusCountry.startsWith("zh_")) {
            // Only exactly zh_TW and zh_HK map to traditional; every other zh_ locale, such as
            // zh_CN, maps to simplified.
            if (localePlusCountry.equals("zh_TW") || localePlusCountry.equals("zh_HK"))
                ret = "zh-Hant";
            else ret = "zh-Hans";
        } else if (localePlusCountry.equals("in_ID")) {
            ret = "id";
        } else if (localePlusCountry.startsWith("th_")) {
            ret = "th";
        } else if (localePlusCountry.startsWith("en_")) {
            ret = "en";
        } else if (localePlusCountry.startsWith("de_")) {
            ret = "de";
        } else if (localePlusCountry.startsWith("ru_")) {
            ret = "ru";
        } else if (localePlusCountry.startsWith("ko_")) {
            ret = "ko";
        } else if (localePlusCountry.startsWith("es_")) {
            ret = "es";
        } else if (localePlusCountry.startsWith("tr_")) {
            ret = "tr";
        } else if (localePlusCountry.startsWith("pt_")) {
            ret = "pt";
        } else if (localePlusCountry.startsWith("fr_")) {
            ret = "fr";
        } else ret = "en";

        return ret;
    }

    /**
     * Scans char by char and stops at the first flagged char; null or empty input returns false.
     */
    private static boolean containsEmoji(String source) {
        if (source == null || source.length() == 0) {
            return false;
        }
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (isEmojiCharacter(codePoint)){  //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Reads parms.value and removes every char that isEmojiCharacter flags. Input with nothing
     * flagged comes back as the same string, and input where every char is flagged returns null. A
     * character outside the BMP is stored as two surrogate chars, and both of them are removed.
     */
    public String filterEmoji(JSONObject val) {
        String source = val.optJSONObject("parms").optString("value");
        if (!containsEmoji(source)){
            return source; //如果不包含，直接返回
        }
        int len = source.length();
        System.out.println("changdu,"+len);
        char codePoint;
        StringBuilder buf = null;
        for (int i = 0; i < len; i++) {
            codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)){
                System.out.println("fei_emoji======");
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }
                buf.append(codePoint);
            } else {
                System.out.println("emoji=====");
            }
        }
        if (buf == null) {
            return null;  //全部是Emoji表情
        } else {
            if (buf.length() == len) {
                return source;
            } else {
                return buf.toString();
            }
        }
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint:要判断的表情
     * @return 是否是Emoji
     * */
    private static boolean isEmojiCharacter(char codePoint) {
        // A char is flagged when it falls outside the listed ranges. Since a Java char never
        // exceeds 0xFFFF, the chars flagged are controls below 0x20 other than tab, LF and CR, the
        // surrogates 0xD800–0xDFFF, and 0xFFFE and 0xFFFF.
        return !( (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF) ));
    }

    public static String stat_func() {
	return "";
    }

    public String showLine(JSONObject val, ActionListener listener) {
        return "";
    }

    /**
     * Builds a market event object from the string arguments, and putOpt omits any that are null.
     * An exception is swallowed, and the object filled up to that point is returned.
     */
    public JSONObject getMarketActionType(String type, String success, String uid, String pid, String uname, String pname, String zoneid, String ulv, String viplv, String price, String productid, String productname, String goldnum, String extra) {
        JSONObject j = null;
        try {
            j = new JSONObject();
            j.putOpt("type", type);
            j.putOpt("success", success);
            j.putOpt("uid", uid);
            j.putOpt("pid", pid);
            j.putOpt("uname", uname);
            j.putOpt("pname", pname);
            j.putOpt("zoneid", zoneid);
            j.putOpt("ulv", ulv); //user lv
            j.putOpt("viplv", viplv);
            j.putOpt("price", price);
            j.putOpt("productid", productid); // 计费点ID
            j.putOpt("productname", productname); // 计费点名字
            j.putOpt("goldnum", goldnum);
            j.putOpt("extra", extra); // 额外信息
        } catch (Exception e) {
        }

        return j;
    }

}
