/*
 * Runs the app start under Robolectric and prints which Application and activity classes SdkConfig
 * received. When the url property is set, it also opens WebBrowserActivity with the url, title and
 * color properties and prints what the browser shows.
 */
package com.lantenor.ifrfu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.web.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android does, and with -Durl (-Dtitle, -Dcolor) the in-app
 * browser: mvn -q test -Dtest=Start -Durl=https://example.org/ -Dtitle=Help -Dcolor=#336699
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + SdkConfig.application.getClass().getName()
                + ", then " + SdkConfig.appContext.getClass().getName());
        String url = System.getProperty("url");
        // Without a url property, only the start is reported.
        if (url == null) {
            return;
        }
        activity.startActivity(new Intent(activity, WebBrowserActivity.class).putExtra("data", url)
                .putExtra("title", System.getProperty("title")).putExtra("color", System.getProperty("color")));
        // Under Robolectric, startActivity only records the intent. The browser is then built from
        // that recorded intent, so the extras arrive exactly as they were sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        ViewGroup bar = browser.findViewById(12);
        WebView web = (WebView) ((ViewGroup) bar.getParent()).getChildAt(2);
        System.out.println("started " + intent.getComponent().getClassName());
        System.out.printf("title shown: %s, bar colour: #%06x%n", ((TextView) bar.getChildAt(0)).getText(),
                ((ColorDrawable) bar.getBackground()).getColor() & 0xffffff);
        System.out.println("URL loaded: " + shadowOf(web).getLastLoadedUrl());
    }
}
