/*
 * Shows a sign-in panel that offers Google, Facebook and guest login. It stores the chosen
 * identity in default SharedPreferences under nickname, uid and avatar and hands it to
 * GoogleLoginHelper for delivery to the page. restoreSavedLogin must be called after construction:
 * it either reports a stored identity at once or wires the three click targets. Every successful
 * path ends in notifyLogin, which replaces nulls with empty strings, reports to the helper and
 * removes this view from its parent. Uids are prefixed by source: gp_ for Google, fb_ for Facebook
 * and gt_ for guest.
 */
package com.briviria.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briviria.webview.R;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Serves as its own click listener for all three login targets and as the connection-failure
 * listener for the Google client.
 */
public class GoogleSignInView extends RelativeLayout implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built on the first Google sign-in and reused after that.
     */
    private GoogleApiClient apiClient = null;

    RelativeLayout parentLayout=null;
    Activity activity=null;
    private GoogleLoginHelper googleHelper=null;
    private LinearLayout guestLayout;
    private ImageView googleSignInButton;
    private ImageView facebookLoginButton;

    private SharedPreferences prefs=null;

    private FacebookLoginHelper facebookHelper=null;



    public GoogleSignInView(Activity activity, RelativeLayout parentLayout,GoogleLoginHelper googleHelper) {
        super(activity);
        this.activity=activity;
        this.parentLayout=parentLayout;
        prefs= PreferenceManager.getDefaultSharedPreferences(activity);
        this.googleHelper=googleHelper;
        try {
            // A failed inflate is only logged, and construction continues with no child views.
            activity.getLayoutInflater().inflate(activity.getResources().getLayout(R.layout.sign_in_view), this);

        } catch (InflateException e) {
            Log.e("kit_iab", e.getMessage());
        }
    }

    /**
     * Replaces nulls with empty strings so the helper always quotes real strings. It then removes
     * this panel from the layout it was added to.
     */
    private void notifyLogin(String nickname, String uid, String avatar) {
        Log.d("kit_iab","nickname:"+nickname+" uid:"+uid+" avatar:"+avatar);
        if (nickname == null) {
            nickname = "";
        }
        if (uid == null) {
            uid = "";
        }
        if (avatar == null) {
            avatar = "";
        }
        googleHelper.notifyLoginSuccess(nickname, uid, avatar);
        parentLayout.removeView(this);


    }

    private void handleGoogleSignInResult(int requestCode, int resultCode, Intent result ) {
        // Repeats the check in onActivityResult, so a direct call with another code does nothing.
        if (requestCode == 9001) {

            GoogleSignInResult signInResult = Auth.h.getSignInResultFromIntent(result);
            if (signInResult.c()) {
                GoogleSignInAccount acct = signInResult.a();
                Log.d("kit_iab","success~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~name:"+acct.d()+" id:"+acct.a()+" photo:"+acct.g());

                // handle GoogleSignInAccount.
                prefs.edit().putString("nickname", acct.d()).apply();
                // The stored uid carries the same gp_ prefix that is sent to the page, so a later
                // restoreSavedLogin reports an identical value.
                prefs.edit().putString("uid","gp_"+ acct.a()).apply();
                // A missing photo is stored as an empty string rather than null.
                prefs.edit().putString("avatar",(acct.g()!=null)?acct.g().toString():"").apply();
                notifyLogin(acct.d(), "gp_"+acct.a(),  (acct.g() != null) ? acct.g().toString() : "");
            } else {
                onSignInFailed();

            }
        }
    }

    /**
     * Makes the Google button clickable again after startGoogleSignIn disabled it, re-attaches the
     * Facebook listener and reports failure to the page. The buttons are assigned only in
     * restoreSavedLogin, so that must have run first.
     */
    private void onSignInFailed() {
        googleSignInButton.setClickable(true);
        facebookLoginButton.setOnClickListener(this);

        Log.d("kit_iab","finish login~~~~~but failed_gp");
        googleHelper.notifyLoginFailed();


    }

    public void restoreSavedLogin() {
        String nickname = prefs.getString("nickname", null);
        String uid = prefs.getString("uid", null);
        String avatar = prefs.getString("avatar", null);
        // Any one non-empty value counts as a saved login. A guest whose device id was null stores
        // nothing, so the buttons appear again next time.
        if (!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(uid) || !TextUtils.isEmpty(avatar)) {
            googleSignInButton = findViewById(R.id.sign_in_button);
            facebookLoginButton = findViewById(R.id.login_button);


            googleSignInButton.setVisibility(GONE);
            facebookLoginButton.setVisibility(GONE);

            notifyLogin(nickname, uid, avatar);
        } else {
            googleSignInButton = findViewById(R.id.sign_in_button);
            facebookLoginButton = findViewById(R.id.login_button);
            guestLayout=findViewById(R.id.login_Device);
            googleSignInButton.setOnClickListener(this);
            facebookLoginButton.setOnClickListener(this);
            // All three targets go to onClick, which dispatches by view id.
            guestLayout.setOnClickListener(this);

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result ) {
        // WebViewHelper routes only code 9001 here; any other code is just logged.
        if(requestCode==9001) {
            handleGoogleSignInResult(requestCode, resultCode, result);
        }
        else
        {
            Log.d("kit_iab","requestCode not 9001");
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Connection failures are only logged; no failure is reported to the page from here.
        Log.d("kit_iab","onConnectionFailed:" + connectionResult);
    }
    
    public void startGoogleSignIn() {
        // The client is built once. enableAutoManage needs a FragmentActivity, and the cast throws
        // ClassCastException for any other activity type.
        if(apiClient==null)
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.d)
                    .b()
                    .d();

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
            apiClient= new GoogleApiClient.Builder(activity)
                    .enableAutoManage((FragmentActivity) activity, this)
                    .a(Auth.e, gso)
                    .b();
        }

        // The button stays unclickable until onSignInFailed enables it again; on success the panel
        // is removed instead.
        googleSignInButton.setClickable(false);

        Intent signInIntent = Auth.h.a(apiClient);
        // 9001 is the request code that onActivityResult here and WebViewHelper.onActivityResult2
        // match on.
        activity.startActivityForResult(signInIntent, 9001);
    }


    public void signInAsGuest() {
        Log.d("kit_iab","点击游客登录进入方法");
        TelephonyManager telephonyManager =(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId!=null){
            guestLayout.setClickable(false);
        }
        Log.d("kit_iab","获取用户设备id"+deviceId);
        // The guest nickname uses the last four characters of the id: device id 12345678 gives
        // Guest5678 and uid gt_12345678. An id shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        String idStr=deviceId!=null?deviceId.substring(deviceId.length()-4):null;
        if (deviceId!=null){
            prefs.edit().putString("nickname", "Guest"+idStr).apply();
            prefs.edit().putString("uid","gt_"+ deviceId).apply();
            prefs.edit().putString("avatar","").apply();
        }
        // With a null device id nothing is stored, and the page gets nickname " " (one space) with
        // an empty uid and avatar.
        notifyLogin(idStr!=null?"Guest"+idStr:" ",  deviceId!=null?"gt_"+deviceId: "",  "");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.sign_in_button){


            startGoogleSignIn();
        }
       else  if(id == R.id.login_button){
            Log.d("kit_iab","点击fackbook登录按钮");
            // The shared Facebook helper keeps the listener below, so its result reaches this view
            // even though onActivityResult here handles only Google.
            facebookHelper=FacebookLoginHelper.getInstance();
            facebookHelper.login(activity,null,new FacebookLoginHelper.FacebookLoginListener(){


                @Override
                public void onLoginSuccess(LoginResult loginResult) {
                    Log.d("kit_iab","success facebook");
                    GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                            // An error response is logged, but parsing still goes ahead whenever
                            // user is non-null.
                            if (graphResponse.a() != null) {
                                // handle error
                                Log.d("kit_iab",graphResponse.a().e());
                            }
                            if(user!=null)
                            {
                                Log.d("kit_iab",graphResponse.toString());
                                Log.d("kit_iab",user.toString());
                                try {
                                    // Each getString throws JSONException when its field is
                                    // absent. The empty catch below swallows it, so in that case
                                    // the page gets no callback.
                                    String nickname=user.getString("name");
                                    String uid=user.getString("id");
                                    String avatar=user.getString("picture");
                                    // The picture field arrives as a nested object. getString
                                    // returns its JSON text, which is parsed back here to read
                                    // data.url.
                                    JSONObject picture=new JSONObject(avatar);

                                    String savedNickname = prefs.getString("nickname", null);
                                    String savedUid = prefs.getString("uid", null);
                                    String savedAvatar = prefs.getString("avatar", null);

                                    // Stores and reports only when nothing was saved before. When
                                    // a saved identity exists, the login is just logged: no prefs
                                    // change and no call to the page.
                                    if(TextUtils.isEmpty(savedNickname) && TextUtils.isEmpty(savedUid) && TextUtils.isEmpty(savedAvatar)) {

                                        prefs.edit().putString("nickname", nickname).apply();
                                        prefs.edit().putString("uid", "fb_"+uid).apply();
                                        prefs.edit().putString("avatar", picture.getJSONObject("data").getString("url")!=null?picture.getJSONObject("data").getString("url"):null).apply();

                                        Log.d("kit_iab", "facebook success login init"+ nickname+ "   "+ uid +"  "+picture.getJSONObject("data").getString("url"));
                                        notifyLogin(nickname != null ?nickname:"", uid != null ?"fb_"+ uid:"",  avatar != null?picture.getJSONObject("data").getString("url"):" ");
                                    }
                                    else
                                    {
                                        Log.d("kit_iab", "重复登录");
                                    }

                                } catch (Exception ex) {
                                }
                            }

                        }


                    };

                    GraphRequest request = GraphRequest.newMeRequest(loginResult.a(),callback);
                    Bundle params = new Bundle();
                    // name, id and picture are the fields that onCompleted reads.
                    params.putString("fields", "id,name,picture,currency");
                    request.a(params);
                    request.j();

                }

                @Override
                public void onLoginError(String errorMsg) {
                    // A Facebook error takes the same path as a failed Google sign-in: buttons are
                    // made clickable again and the page is notified.
                    onSignInFailed();
                }
            });

        }
       else if (id == R.id.login_Device){
            Log.d("kit_iab","点击游客登录");
            signInAsGuest();

        }
    }

}
