/*
 * Singleton that sends analytics to TalkingData, Facebook app events and Firebase, callable from
 * Java and from WebView JavaScript. init must run first: it starts each SDK, stores the shared
 * device id in AppUtils.deviceId, and creates the Facebook logger and Firebase instance that
 * logEvent and the account setters use. Mission, item and currency calls go through TalkingData's
 * dedicated APIs and then repeat the same facts as a named generic event through logEvent.
 * logEvent converts a map of values into a Bundle for Facebook and Firebase. Account setters keep
 * the TalkingData account object and mirror identity fields into Firebase user properties.
 */
package cc.prilenia.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsHelper {
    private static final AnalyticsHelper instance = new AnalyticsHelper();

    private Context context = null;

    // Facebook App Logger
    private AppEventsLogger facebookLogger = null;

    // Talking Data GA
    private TDGAAccount account = null;

    // Firebase Analytics
    private FirebaseAnalytics firebase;

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    /**
     * Never returns null: invalid JSON is logged and replaced by an empty map, so onEvent still
     * records the event, just with no parameters.
     */
    private Map<String, Object> parseJson(String json){
        Map<String, Object> data = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            data = jsonToMap(jsonObj);
        } catch (JSONException e) {
            Log.e("EventHelper", "json2Map json error: " + e + ", json: " + json);
            data = new HashMap<String,Object>();
        }
        return data;
    }

    /**
     * Recurses only into nested objects; a JSONArray stays as it is and later reaches logEvent's
     * string branch. Example: {"a":1,"b":{"c":2}} becomes a=1, with b as a nested map. A
     * JSONException stops iteration and returns the entries collected so far.
     */
    private Map<String, Object> jsonToMap(JSONObject jsonObject) {
        Map<String, Object> data = new HashMap<String,Object>();
        try {
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                }
                data.put(key, value);
            }
        } catch (JSONException e) {
            Log.e("EventHelper", "json2Map json error: " + e);
        }
        return data;
    }

    public void init(Context ctx){
        this.context = ctx;

        // Facebook App
        FacebookSdk.sdkInitialize(ctx);
        AppEventsLogger.activateApp(ctx);
        this.facebookLogger = AppEventsLogger.newLogger(ctx);

        // Talking Data GA
        TalkingDataGA.init(ctx,
                AppUtils.getMetaData(ctx, "TD_APP_ID", ""),
                AppUtils.getMetaData(ctx, "TD_CHANNEL_ID", ""));
        // The TalkingData device id is read before Firebase setup because the next step publishes
        // it as a Firebase user property, and logEvent attaches it to every Facebook event.
        AppUtils.deviceId = TalkingDataGA.getDeviceId(ctx);

        // Firebase Analytics
        this.firebase = FirebaseAnalytics.getInstance(ctx);
        this.firebase.setUserProperty("deviceId", AppUtils.deviceId);
    }

    public void logLabel(String eventId, String label){
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("label", label);
        logEvent(eventId, objectHashMap);
    }

    /**
     * TalkingData gets the raw map, while Facebook and Firebase each get a freshly built Bundle.
     * Integer and Long keep their numeric type and anything else is stored as its toString(). So a
     * Double price of 1.5 becomes "1.5", and a nested map becomes a string such as "{c=2}".
     */
    public void logEvent(String eventId, Map<String, Object> eventData){
        // Talking Data GA
        TalkingDataGA.onEvent(eventId, eventData);

        // Facebook Event
        if(facebookLogger != null){
            Bundle params = new Bundle();
            // Only the Facebook bundle carries deviceId as a parameter; for Firebase it is already
            // a user property set in init.
            params.putString("deviceId", AppUtils.deviceId);
            if(eventData != null){
                for(String key : eventData.keySet()){
                    // Each key is converted inside its own try, so one bad value drops only that
                    // key and not the whole event. For example, a null value makes toString()
                    // throw.
                    try{
                        Object v = eventData.get(key);
                        if(v instanceof Integer){
                            params.putInt(key,  ((Integer) v).intValue());
                        }else if(v instanceof Long){
                            params.putLong(key, ((Long) v).longValue());
                        }else{
                            params.putString(key, eventData.get(key).toString());
                        }
                    }catch (Exception e){}
                }
            }
            facebookLogger.logEvent(eventId, params);
        }

        // Firebase
        if(firebase != null){
            Bundle params = new Bundle();
            if(eventData != null){
                for(String key : eventData.keySet()){
                    try{
                        Object v = eventData.get(key);
                        if(v instanceof Integer){
                            params.putInt(key,  ((Integer) v).intValue());
                        }else if(v instanceof Long){
                            params.putLong(key, ((Long) v).longValue());
                        }else{
                            params.putString(key, eventData.get(key).toString());
                        }
                    }catch (Exception e){}
                }
            }
            firebase.logEvent(eventId, params);
        }
    }

    @JavascriptInterface
    public void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType){
        TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
    }

    @JavascriptInterface
    public void onChargeSuccess(String orderId){
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    /**
     * Entry point for page-defined events, where json is an object of parameters. For example,
     * onEvent("level_up", "{"lv":3}") logs level_up with lv=3 to all three services.
     */
    @JavascriptInterface
    public void onEvent(String eventId, String json){
        Map<String, Object> data = parseJson(json);
        logEvent(eventId, data);
    }

    /**
     * TalkingData receives mission, item and reward facts twice: once through its dedicated API
     * and once as the generic event that logEvent sends afterwards.
     */
    @JavascriptInterface
    public void onMissionBegin(String missionId){
        TDGAMission.onBegin(missionId);
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("mid", missionId);
        logEvent("on_mission_begin", objectHashMap);
    }

    @JavascriptInterface
    public void onMissionCompleted(String missionId){
        TDGAMission.onCompleted(missionId);
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("mid", missionId);
        logEvent("on_mission_completed", objectHashMap);
    }

    @JavascriptInterface
    public void onMissionFailed(String missionId, String cause) {
        TDGAMission.onFailed(missionId, cause);
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("mid", missionId);
        objectHashMap.put("cause", cause);
        logEvent("on_mission_failed", objectHashMap);
    }

    @JavascriptInterface
    public void onPurchaseItem(String itemId, int amount, double price){
        TDGAItem.onPurchase(itemId, amount, price);
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("item", itemId);
        objectHashMap.put("amount", amount);
        objectHashMap.put("price", price);
        logEvent("on_purchase_item", objectHashMap);
    }

    @JavascriptInterface
    public void onReward(int amount, String name){
        TDGAVirtualCurrency.onReward(amount, name);
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        // The reward name travels under the key cause, the same key onMissionFailed uses for its
        // failure reason.
        objectHashMap.put("amount", amount);
        objectHashMap.put("cause", name);
        logEvent("on_reward", objectHashMap);
    }

    @JavascriptInterface
    public void onUse(String itemId, int amount){
        TDGAItem.onUse(itemId, amount);
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("amount", amount);
        objectHashMap.put("item", itemId);
        logEvent("on_use_item", objectHashMap);
    }

    /**
     * accountType must be a valid ordinal of TDGAAccount.AccountType, or values()[accountType]
     * throws. firebase is used without a null check, so init must have run.
     */
    @JavascriptInterface
    public void setAccount(String accountId, String accountName, int accountType, int level, String gameServer){
        // The account object returned here is kept so the single-field setters below can update it
        // later.
        this.account = TDGAAccount.setAccount(accountId);
        this.account.setAccountName(accountName);
        this.account.setAccountType(TDGAAccount.AccountType.values()[accountType]);
        this.account.setLevel(level);
        this.account.setGameServer(gameServer);
        this.firebase.setUserId(accountId);
        this.firebase.setUserProperty("account_name", accountName);
        this.firebase.setUserProperty("game_server", gameServer);
    }

    @JavascriptInterface
    public void setAccountId(String accountId){
        this.account = TDGAAccount.setAccount(accountId);
        this.firebase.setUserId(accountId);
    }

    /**
     * The setters below update TalkingData only after setAccount or setAccountId has stored an
     * account. Before that the value is dropped for TalkingData, but it still reaches Firebase
     * where a matching user property exists.
     */
    @JavascriptInterface
    public void setAccountName(String accountName){
        if(this.account != null){
            this.account.setAccountName(accountName);
        }
        this.firebase.setUserProperty("account_name", accountName);
    }

    @JavascriptInterface
    public void setAccountType(int accountType){
        if(this.account != null){
            this.account.setAccountType(TDGAAccount.AccountType.values()[accountType]);
        }
    }

    @JavascriptInterface
    public void setAge(int age){
        if(this.account != null){
            this.account.setAge(age);
        }
    }

    @JavascriptInterface
    public void setGameServer(String gameServer){
        if(this.account != null){
            this.account.setGameServer(gameServer);
        }
        this.firebase.setUserProperty("game_server", gameServer);
    }

    @JavascriptInterface
    public void setGender(int gender){
        if(this.account != null){
            // gender is likewise an ordinal into TDGAAccount.Gender and must be within its range.
            this.account.setGender(TDGAAccount.Gender.values()[gender]);
        }
    }

    @JavascriptInterface
    public void setLevel(int level){
        if(this.account != null){
            this.account.setLevel(level);
        }
    }
}
