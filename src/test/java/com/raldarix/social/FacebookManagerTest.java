/*
 * Robolectric tests for FacebookManager. They cover login through the SDK's login activity, reuse
 * of the current token, logout, and turning JSON event strings into logged app events. Callback
 * outcomes are collected in answers, and events are read back from the AppEventsLogger log tag.
 */
package com.raldarix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.lantenor.ifrfu.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    private AppActivity activity;
    private FacebookManager facebook;
    private final List<String> answers = new ArrayList<>();
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onSuccess(String token) {
            answers.add("success " + token);
        }

        @Override
        public void onFail(String data) {
            answers.add("fail " + data);
        }
    };

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        facebook = FacebookManager.getInstance(activity);
        // Clearing the token makes every test start logged out, so doLogin opens the login screen.
        facebook.clearToken();
    }

    private void answerLoginScreen(Intent answer) {
        // Answers the most recently started login activity with RESULT_OK and the given extras.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, answer);
    }

    private String logged() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        // Returns only the newest message, so each check sees just the event logged last.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void loginScreenThenCurrentTokenThenLogout() {
        facebook.doLogin(callback, "1234");
        // An access_token with expires_in seconds is read as a successful login carrying that
        // token.
        answerLoginScreen(new Intent().putExtra("access_token", "token-1").putExtra("expires_in", 3600L));
        // With a current token, no login screen opens and onSuccess receives the stored token at
        // once.
        facebook.doLogin(callback, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("success token-1", "success token-1"), answers);
        facebook.clearToken();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginErrorReachesOnFail() {
        facebook.doLogin(callback, null);
        // An error extra ends in a single onFail call whose message contains the error text.
        answerLoginScreen(new Intent().putExtra("error", "network down"));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("fail ") && answers.get(0).contains("network down"));
    }

    @Test
    public void purchaseLogsPriceCurrencyAndContentOtherEventsTheirType() {
        // For fb_mobile_purchase, price becomes the logged value, currency goes to fb_currency,
        // and orderId and quantity are packed into fb_content as id and quantity.
        facebook.logEventFromJson("{\"event\":\"fb_mobile_purchase\",\"params\":"
                + "{\"orderId\":\"o-1\",\"price\":4.99,\"quantity\":2,\"currency\":\"USD\"}}");
        String purchase = logged();
        assertTrue(purchase, purchase.startsWith("fb_mobile_purchase 4.99 ") && purchase.contains("fb_currency=USD")
                && purchase.contains("fb_content={\"id\":\"o-1\",\"quantity\":2}"));
        // Other events log their params as fb_content and get fb_content_type set to "m_" plus the
        // event name, e.g. m_level_up.
        facebook.logEventFromJson("{\"event\":\"level_up\",\"params\":{\"level\":3}}");
        String event = logged();
        assertTrue(event, event.startsWith("level_up ") && event.contains("fb_content_type=m_level_up")
                && event.contains("fb_content={\"level\":3}"));
        // An event without params is still logged with its content type.
        facebook.logEventFromJson("{\"event\":\"tutorial_done\"}");
        assertTrue(logged(), logged().startsWith("tutorial_done ") && logged().contains("fb_content_type=m_tutorial_done"));
    }
}
