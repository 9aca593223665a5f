/*
 * Checks that the web-page screens load page URLs from the registered driver's config, and that
 * the leaderboard falls back when it has no URL or no network. open builds a screen, reads the URL
 * its WebView loaded last and asserts it is https with /pages/ plus the page name.
 * leaderboardViews counts the children of the leaderboard's web view container, which is how the
 * tests tell the page from its fallback.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.app.AppServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10, job 4: leaderboard, FAQ, contact, terms and privacy pages from the config. */
@RunWith(DriveTestRunner.class)
public class ScreenPagesTest {
    private static <T extends Activity> T open(Class<T> screen, String page) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Only the last loaded URL is checked, so a screen that loads several pages passes when
        // the final one matches.
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("/pages/" + page));
        return activity;
    }

    private static int leaderboardViews() {
        LeaderboardActivity screen = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        return ((ViewGroup) screen.findViewById(R.id.webView_container)).getChildCount();
    }

    @Before
    public void setUp() {
        // Receivers of earlier tests' screens are dropped so they cannot react to this test's
        // broadcasts.
        TestSteps.forgetLocalReceivers();
    }

    @Test
    public void eachPageLoadsItsConfiguredUrlAndTheFaqPromptDialsTheCarrier() {
        // ScreenSupport.register waits until the config, with its terms URL, is in before any page
        // screen is opened.
        ScreenSupport.register();
        // With a URL and a network the leaderboard container holds one view, against two in the
        // fallback cases.
        assertEquals(1, ((ViewGroup) open(LeaderboardActivity.class, "leaderboard").findViewById(R.id.webView_container)).getChildCount());
        open(ContactUsActivity.class, "contact");
        open(TermsActivity.class, "terms");
        open(PolicyActivity.class, "privacy");
        FAQActivity faq = open(FAQActivity.class, "faq");

        // The FAQ bottom bar shows a prompt with the configured call-us message; its positive
        // button, after the looper idles, starts ACTION_DIAL to the carrier phone.
        faq.findViewById(R.id.bottom_bar).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(AppServices.getConfigurationApi().getCallUsMessage(), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppServices.getConfigurationApi().getCarrierPhone(), dial.getDataString());
    }

    @Test
    public void theLeaderboardShowsPageCantWithoutAUrlOrWhenOffline() {
        // Before registration there is no leaderboard URL and the container holds two views; after
        // registration, taking the network away gives two again.
        assertEquals(2, leaderboardViews());
        ScreenSupport.register();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(2, leaderboardViews());
    }
}
