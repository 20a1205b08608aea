/*
 * Robolectric tests that drive WebBrowserActivity through its intent extras and the views it
 * builds. They check link routing, the SSL prompt, the image upload chooser, the "share"
 * JavaScript interface and closing.
 */
package com.app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantenor.ifrfu.ImageCropper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    private WebBrowserActivity activity;
    private ViewGroup bar;
    private WebView web;

    /**
     * Every test starts through here. The extras "data", "title" and "color" carry the URL, the
     * bar text and the bar colour, and a null colour is accepted.
     */
    private void start(String url, String title, String color) {
        Intent intent = new Intent().putExtra("data", url).putExtra("title", title).putExtra("color", color);
        activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        bar = activity.findViewById(12);
        // The bar is found by view id 12. Child 1 of its parent is the progress view and child 2
        // the WebView, so reordering the activity's layout breaks every lookup.
        web = (WebView) ((ViewGroup) bar.getParent()).getChildAt(2);
    }

    /**
     * Calls shareWeb by reflection on whatever object was registered as "share", with "Share" as
     * the fourth argument. The tests read a result of 0 as a share started and 1 as the target app
     * missing.
     */
    private int share(String category, String text, String image, String files) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("share");
        return (Integer) js.getClass().getMethod("shareWeb", String.class, String.class, String.class, String.class,
                String.class).invoke(js, category, text, image, "Share", files);
    }

    @Test
    public void startShowsTitleBarAndPage() {
        start("https://example.org/", "Help", "#336699");
        // Bar child 0 is the title text, and the colour extra is parsed into the bar's
        // ColorDrawable background.
        assertEquals("Help", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("share"));
        View progress = ((ViewGroup) bar.getParent()).getChildAt(1);
        // Reporting 100 percent progress must hide the progress view entirely (GONE, not
        // INVISIBLE).
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void linksStayGoOutOrClose() {
        start("https://example.org/", "Help", null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // http links are loaded inside the same WebView, and the override returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.org/next"));
        assertEquals("http://example.org/next", shadowOf(web).getLastLoadedUrl());
        // Other schemes such as tel: leave the app through an ACTION_VIEW intent carrying the URL
        // as data, without finishing the activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("tel:123"), out.getData());
        assertFalse(activity.isFinishing());
        client.shouldOverrideUrlLoading(web, "india_objc://close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sslDialogOkCancelAndBackAllCancel() {
        start("https://example.org/", "Help", null);
        List<String> calls = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedSslError(web, handler, null);
        // Even the positive button cancels, so every way out of the dialog refuses the
        // certificate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's queued handling run before the calls are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), calls);
        client.onReceivedSslError(web, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        client.onReceivedSslError(web, handler, null);
        // Back is the third way out and also ends in cancel, so three prompts leave three cancels.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("cancel", "cancel", "cancel"), calls);
    }

    @Test
    public void uploadOpensImageChooserAndHandsBackThePick() {
        start("https://example.org/", "Help", null);
        List<Uri[]> got = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // got::add acts as the ValueCallback and collects each value handed back; the params
        // argument is null.
        chrome.onShowFileChooser(web, got::add, null);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK with a data Uri is handed back as a one-element array holding that Uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A second request starts its own chooser; cancelling it hands back null rather than an
        // empty array.
        chrome.onShowFileChooser(web, got::add, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void shareSendsTextAndCacheFilesToAnInstalledApp() throws Exception {
        start("https://example.org/", "Help", null);
        // Returns status 1 for a package that isn't installed, and nothing is launched.
        assertEquals(1, share("com.example.missing", "hi", null, null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.chat";
        shadowOf(activity.getPackageManager()).installPackage(app);
        File cache = new File(ImageCropper.getCachePath(activity));
        // a.png sits inside the cache folder and b.png in its parent, outside it.
        for (File f : new File[]{new File(cache, "a.png"), new File(cache.getParentFile(), "b.png")}) {
            try (FileWriter w = new FileWriter(f)) {
                w.write("png");
            }
        }
        // files is a JSON array of names resolved against the cache folder. Only a.png survives:
        // missing.png doesn't exist, and ../b.png lies outside the folder.
        assertEquals(0, share("com.example.chat", "hi", null, "[\"a.png\",\"missing.png\",\"../b.png\"]"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream Uri is parsed from the plain file path, not a content Uri.
        assertEquals(Arrays.asList(Uri.parse(new File(cache, "a.png").getPath())),
                sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exitAndCloseButtonFinish() throws Exception {
        start("https://example.org/", "Help", null);
        Object js = shadowOf(web).getJavascriptInterface("share");
        // exit on the JavaScript object finishes the activity, just like the close URL.
        js.getClass().getMethod("exit").invoke(js);
        assertTrue(activity.isFinishing());
        start("https://example.org/", "Help", null);
        // Bar child 1 is the close button. A fresh activity is started first so the earlier finish
        // can't mask the result.
        bar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
