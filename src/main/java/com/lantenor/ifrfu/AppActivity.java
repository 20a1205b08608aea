/*
 * Stores the created activity in SdkConfig.appContext and sets up ImageCropper and the Facebook
 * SDK with it. Later activity and permission callbacks are relayed to those same singletons after
 * the engine's own handling runs.
 */
package com.lantenor.ifrfu;

import android.content.Intent;
import android.os.Bundle;

import com.raldarix.social.FacebookManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: hands the engine's activity to the Java helpers and passes them the
 * activity and permission results they wait for.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's onCreate runs first, so the helpers below receive an activity the engine
        // has already set up.
        super.onCreate(savedInstanceState);
        SdkConfig.appContext = this;
        ImageCropper.getInstance().init(this);
        FacebookManager.getInstance(this).initSdk();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result; nothing here filters by request code.
        ImageCropper.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImageCropper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
