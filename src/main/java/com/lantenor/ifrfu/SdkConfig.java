/*
 * Holds process-wide static settings for the game's SDK setup: the running application and
 * Cocos2d-x activity, channel identifiers, and integer or boolean feature switches that any code
 * can read or reassign.
 */
package com.lantenor.ifrfu;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkConfig {
    /**
     * Both start null and stay so until assigned elsewhere.
     */
    public static GameApplication application = null;
    public static Cocos2dxActivity appContext = null;
    public static int keyInputType = 0;
    public static String channelId = "6600001";
    public static int channelType =3;

    public static int has_firebase = 0;

    public static boolean Has_Kyc = true;
    public static boolean Has_Third_Login = false;
    public static boolean Has_Third_Logout = false;
    public static int gameModel = 1;
    public static int dex_version = 1;
    public static String install_refer ="";
    public static String google_ad_id ="";
    public static int has_appsflyer_sdk =0;
    public static int has_adjust_sdk =1;
    public static int third_gameMode =0;
    public static String sub_channel = "gp";
    public static String thirdClientInfo = "";

    public static String getChannelId() {
        return channelId;
    }

    /**
     * Requires an Activity context; any other Context fails the cast with ClassCastException.
     */
    public static void initDeepLinkApp(Context context) {
        ((Activity)context).getIntent().getAction();
    }
}
