/*
 * Wraps Facebook login and app-event logging behind a singleton whose state is all static. initSdk
 * must run first: it creates the CallbackManager and registers the login listener. doLogin stores
 * the caller's LoginCallback and either answers at once from a valid cached token or starts a
 * read-permission login on the activity last passed to getInstance. The host activity must forward
 * onActivityResult here so the SDK can deliver the login outcome to that callback.
 */
package com.raldarix.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookManager {
    private static FacebookManager _instance;
    protected static Activity mActivity;
    private static CallbackManager callbackManager;
    protected static LoginCallback loginCallback;

    private FacebookManager(){}

    /**
     * Each call replaces the shared activity, even when the instance already exists, so login and
     * logging use whichever activity called last.
     */
    public static FacebookManager getInstance(Activity activity){
        if(_instance == null) {
            _instance = new FacebookManager();
        }
        mActivity = activity;
        return _instance;
    }

    public void clearToken() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before doLogin. Until then, onActivityResult ignores results because
     * callbackManager is null.
     */
    public  void initSdk(){
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token string is passed on, not the AccessToken object.
                        String token = loginResult.getAccessToken().getToken();
                        FacebookManager.loginCallback.onSuccess(token);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        FacebookManager.loginCallback.onFail(error.toString());
                    }
                });
    }

    public void doLogin(LoginCallback callback,String appid){
        FacebookManager.loginCallback = callback;
        if(appid!=null && appid.length() >0)
            FacebookSdk.setApplicationId(appid);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A cached, unexpired token skips the login UI and goes straight to onSuccess.
        boolean isLoggedIn = token != null && !token.isExpired();
        if (isLoggedIn)
            FacebookManager.loginCallback.onSuccess(token.getToken());
        else
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    public void onActivityResult(Integer requestCode, Integer resultCode, Intent data){
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logEventFromJson(String json){
        // SDK debug logging of app events is switched on at every call.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            JSONObject eventJson = new JSONObject(json);
            String event = eventJson.getString("event");
            Bundle params = new Bundle();
            JSONObject jsonParam = eventJson.optJSONObject("params");
            AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
            // Any event name containing "fb_mobile_purchase" needs params with orderId, price,
            // quantity and currency. A missing key throws and is logged, so no event is sent.
            // Price is the logged value, and orderId with quantity goes into fb_content as JSON,
            // for example {"id":"A1","quantity":2}.
            if(event.contains("fb_mobile_purchase")){
                String orderId = jsonParam.getString("orderId");
                double price = jsonParam.getDouble("price");
                int quantity = jsonParam.getInt("quantity");
                String currency = jsonParam.getString("currency");
                params.putString("fb_currency", currency);
                params.putString("fb_content_type", "product");
                JSONObject content = new JSONObject();
                content.put("id", orderId);
                content.put("quantity", quantity);
                params.putString("fb_content", content.toString());
                logger.logEvent(event, price, params);
            } else {
                // Other events are tagged "m_" plus the event name, so "level_up" gives
                // "m_level_up", with the raw params object as fb_content when it is present.
                params.putString("fb_content_type", "m_" + event);
                if(eventJson.has("params")) {
                    params.putString("fb_content", jsonParam.toString());
                }
                logger.logEvent(event, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
