/*
 * Keeps the signed-in user's session and app-wide flags in memory for the whole process, and other
 * components read and write them through the getters and setters. onCreate calls init before the
 * platform and map SDK setup. init resets every session field to a default. It then restores login
 * state, settings and profile from the "SP1" preferences, but only when a non-empty "Guid" is
 * stored there. The polling service writes orderNum and uses Old_orderNum as its last-notified
 * baseline.
 */
package com.mivavio.kmbb;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

import org.json.JSONException;
import org.json.JSONObject;

public class Data extends Application {

    /**
     * Starts empty, is set to the stored Guid in init, and is then replaced by the profile JSON's
     * "id" only if that key parses.
     */
    private String id;
    private String username;
    private String head_ico;
    private Boolean is_service_provider;
    private Boolean is_seller;
    private String login_phonenum;
    private String nick_name;
    /**
     * True only after init finds a non-empty Guid, or after the setter is called.
     */
    private Boolean isLogin;
    /**
     * GetOrder, sound and vibrate stay false when no Guid is stored. They default to true when
     * logged in and the key is absent.
     */
    private Boolean GetOrder;
    private Boolean sound;
    private Boolean vibrate;
    private Boolean defaultAddress;
    private Boolean isFristLoad;
    private Boolean isLuckDraw;
    /**
     * Latest pending order count written by the polling service. It starts at 0 on each init.
     */
    private int orderNum;
    /**
     * Count at the last notification or reset. The service compares it with orderNum to decide
     * whether to notify.
     */
    private int Old_orderNum;
    private String TASK;
    private String orderId;
    private String providerName;
    private String providerImg;

    private boolean isPayOk = false;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderImg() {
        return providerImg;
    }

    public void setProviderImg(String providerImg) {
        this.providerImg = providerImg;
    }

    /**
     * Starts at 1 and, unlike the session fields, is not touched by init.
     */
    private int mesFragmentFlag = 1;

    public String getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * Version strings default to empty and updateUrl to null. init never resets these.
     */
    private String localVersion = "";
    private String serverVersion = "";

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    private String updateUrl = null;

    public int getMesFragmentFlag() {
        return mesFragmentFlag;
    }

    public void setMesFragmentFlag(int mesFragmentFlag) {
        this.mesFragmentFlag = mesFragmentFlag;
    }

    public boolean isPayOk() {
        return isPayOk;
    }

    public void setPayOk(boolean isPayOk) {
        this.isPayOk = isPayOk;
    }

    private boolean isLoginClose = false;

    public boolean isLoginClose() {
        return isLoginClose;
    }

    public void setLoginClose(boolean isLoginClose) {
        this.isLoginClose = isLoginClose;
    }

    /**
     * init runs before super.onCreate and the SDK initialization, so session state is ready before
     * anything else in onCreate.
     */
    public void onCreate() {
        init();
        super.onCreate();
        SDKInitializer.initialize(this);
    }

    /**
     * Public, so calling it again re-reads the preferences and resets the session fields. It
     * leaves isPayOk, isLoginClose, mesFragmentFlag, orderId, provider and version fields as they
     * are.
     */
    public void init() {
        TASK = "";
        orderNum = 0;
        Old_orderNum = 0;
        isLogin = false;
        isFristLoad=false;
        id = "";
        username = "";
        head_ico = "";
        login_phonenum = "";
        nick_name = "";
        is_service_provider = false;
        is_seller = false;
        // The chained assignment sets all three notification flags to false.
        vibrate=sound=GetOrder = false;
        defaultAddress=false;
        isLuckDraw= false;
        String StrObj;
        // The same "SP1" file and "Guid" key are read by GetOrderService to decide whether it
        // polls.
        SharedPreferences sharedPreferences = this.getSharedPreferences("SP1", MODE_PRIVATE);
        String guid = sharedPreferences.getString("Guid", "");
        // A missing or empty Guid leaves every field at the defaults set above and isLogin false.
        if (!guid.equals(null)&&!guid.equals("")) {
            isLogin=true;
            id=guid;
            // The "" default cannot be parsed, so the JSONObject constructor throws. The catch
            // then keeps the profile defaults while id stays the Guid.
            StrObj = sharedPreferences.getString("Obj", "");
            // Settings are stored as strings, so any stored text other than "true" (ignoring case)
            // reads as false.
            GetOrder=Boolean.parseBoolean(sharedPreferences.getString("GetOrder", "true"));
            sound=Boolean.parseBoolean(sharedPreferences.getString("sound", "true"));
            vibrate=Boolean.parseBoolean(sharedPreferences.getString("vibrate", "true"));
            defaultAddress=Boolean.parseBoolean(sharedPreferences.getString("defaultAddress", "true"));
            try {
                String Obj;
                // Two-level format: the outer object's "Obj" field holds the profile as a string.
                // Every backslash is removed before the second parse, e.g. {\"id\":\"7\"} becomes
                // {"id":"7"}.
                JSONObject obj = new JSONObject(StrObj);
                Obj = obj.getString("Obj");
                JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
                // A missing key throws here and skips the remaining assignments. For example,
                // without "head_ico", id and username are set and the rest keep their defaults.
                id = JObj.getString("id");
                username = JObj.getString("username");
                head_ico = JObj.getString("head_ico");
                is_service_provider = JObj.getBoolean("is_service_provider");
                is_seller = JObj.getBoolean("is_seller");
                login_phonenum = JObj.getString("login_phonenum");
                nick_name = JObj.getString("nick_name");
            } catch (JSONException e) {
                // A parse failure is only logged: isLogin stays true and the settings read above
                // are kept.
                Log.v("Data", e.toString());
            }
            // Read after the try, so it is restored whether or not the profile parsed. Its default
            // is "false".
            isFristLoad=Boolean.parseBoolean(sharedPreferences.getString("isFristLoad", "false"));
        }
    }

    public int getorderNum() {
        return orderNum;
    }

    public Boolean getIsLuckDraw() {
        return isLuckDraw;
    }

    public void setIsLuckDraw(Boolean isLuckDraw) {
        this.isLuckDraw = isLuckDraw;
    }

    public void setorderNum(int value) {
        this.orderNum = value;
    }

    public int getOld_orderNum() {
        return Old_orderNum;
    }

    public void setOld_orderNum(int value) {
        this.Old_orderNum = value;
    }

    public String getid() {
        return id;
    }

    public void setid(String value) {
        this.id = value;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String value) {
        this.username = value;
    }

    public String gethead_ico() {
        return head_ico;
    }

    public void sethead_ico(String value) {
        this.head_ico = value;
    }

    public Boolean getis_service_provider() {
        return is_service_provider;
    }

    public void setis_service_provider(Boolean value) {
        this.is_service_provider = value;
    }

    public Boolean getis_seller() {
        return is_seller;
    }

    public void setis_seller(Boolean value) {
        this.is_seller = value;
    }

    public String getlogin_phonenum() {
        return login_phonenum;
    }

    public void setlogin_phonenum(String value) {
        this.login_phonenum = value;
    }

    public String getnick_name() {
        return nick_name;
    }

    public void setnick_name(String value) {
        this.nick_name = value;
    }

    public Boolean getisLogin() {
        return isLogin;
    }

    public void setisLogin(Boolean value) {
        this.isLogin = value;
    }

    public Boolean getGetOrder() {
        return GetOrder;
    }

    public void setGetOrder(Boolean value) {
        this.GetOrder = value;
    }

    public Boolean getsound() {
        return sound;
    }

    public void setsound(Boolean value) {
        this.sound = value;
    }

    public Boolean getvibrate() {
        return vibrate;
    }

    public void setvibrate(Boolean value) {
        this.vibrate = value;
    }

    public String getTASK() {
        return TASK;
    }

    public void setTASK(String value) {
        this.TASK = value;
    }

    public Boolean getDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(Boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public Boolean getisFristLoad() {
        return isFristLoad;
    }

    public void setisFristLoad(Boolean value) {
        this.isFristLoad = value;
    }

    @Override
    public String toString() {
        // Leaves out the provider, order id, version, address, draw, first-load and login-close
        // fields.
        return "Data [id=" + id + ", username=" + username + ", head_ico="
                + head_ico + ", is_service_provider=" + is_service_provider
                + ", is_seller=" + is_seller + ", login_phonenum="
                + login_phonenum + ", nick_name=" + nick_name + ", isLogin="
                + isLogin + ", GetOrder=" + GetOrder + ", sound=" + sound
                + ", vibrate=" + vibrate + ", orderNum=" + orderNum
                + ", Old_orderNum=" + Old_orderNum + ", TASK=" + TASK
                + ", isPayOk=" + isPayOk + ", mesFragmentFlag="
                + mesFragmentFlag + ", updateUrl=" + updateUrl + "]";
    }

}
