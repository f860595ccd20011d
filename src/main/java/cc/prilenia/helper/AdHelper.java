/*
 * Singleton bridge that lets JavaScript in a WebView drive the ad manager. init stores the
 * activity and registers this object on the bridge as admgr_interface. The page then calls
 * initAdMgr to configure and start AdManager, loads placement configs with parseAdConfig, and
 * queries or shows ads by placement name. A finished rewarded video is reported back to the page
 * through a JavaScript call on the same bridge, so init must run before any of these methods are
 * used.
 */
package cc.prilenia.helper;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.briviria.admgr.AdCallback;
import com.briviria.admgr.AdConfig;
import com.briviria.admgr.AdManager;
import com.briviria.webview.WebViewHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class AdHelper {
    private Activity activity;
    private WebViewHelper adBridge;

    private static final AdHelper instance = new AdHelper();

    private AdHelper(){}

    public static AdHelper getInstance(){
        return instance;
    }

    public void init(Activity act, WebViewHelper bridge){
        this.activity = act;
        this.adBridge = bridge;
        // Registering here makes the @JavascriptInterface methods below callable from the page.
        // activity and adBridge must be set before this point because initAdMgr and the video
        // callback read them.
        this.adBridge.bindJavaScriptObject(this, "admgr_interface");
    }

    @JavascriptInterface
    public void initAdMgr(String admobAppId, String vungleAppId, String vungleIds){
        try{
            AdConfig config = new AdConfig();
            config.resIdClass = cc.prilenia.R.id.class;

            config.admobAppId = admobAppId;

            config.vungleAppId = vungleAppId;

            try{
                // vungleIds is a JSON array string: for example ["a","b"] adds a and b. Malformed
                // input is only logged, so AdManager still starts with whatever ids were added
                // before the error.
                JSONArray idArray = new JSONArray(vungleIds);
                for (int i = 0; i < idArray.length(); i++){
                    config.vungleIds.add(idArray.optString(i));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            AdManager.getInstance().init(activity, config);
        }catch (Exception e){
            Log.e("ad_helper", "init ad mgr failed! err: " + e);
        }
    }

    @JavascriptInterface
    public boolean isInterstitialAdAvailable(String placeName){
        return AdManager.getInstance().isInterstitialReady(placeName);
    }

    @JavascriptInterface
    public boolean isVideoAdAvailable(String placeName){
        return AdManager.getInstance().isCallbackReady(placeName);
    }

    @JavascriptInterface
    public void parseAdConfig(String jsonData){
        try{
            JSONArray configAry = new JSONArray(jsonData);
            AdManager.getInstance().loadConfigs(configAry);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showInterstitialAdAt(String placeName){
        AdManager.getInstance().showInterstitial(placeName);
    }

    @JavascriptInterface
    public void showVideoAdAt(String placeName){
        // Completion is reported asynchronously: the page learns the video finished only when
        // admgr_callback_onVideoAdComplete is invoked with an empty argument.
        AdManager.getInstance().showCallbackAd(placeName, new AdCallback() {
            @Override
            public void onDone() {
                Log.i("ad_helper", "video ad finish!");
                adBridge.callJsFunction("admgr_callback_onVideoAdComplete", "");
            }
        });
    }

}
