/*
 * Drives MainActivity's WebView callbacks by hand through Robolectric shadows instead of loading
 * real pages. open builds a fresh activity for each test and keeps its WebView, WebViewClient and
 * the FrameLayout that holds stacked pages. The tests call client and chrome methods directly,
 * then read back started Intents, loaded URLs, child counts, toasts and logs. Together they fix
 * the loading overlay, the link routing, the order of back presses, the results returned by the
 * file chooser and the page's JavaScript events.
 */
package com.calrenor.managerpackaged;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    /**
     * Holds WebViews stacked over the main one; its child count is how the tests see a stacked
     * page open or close.
     */
    private FrameLayout framelayout;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
        framelayout = activity.findViewById(R.id.framelayout);
    }

    @Test
    public void loadsThePortalAndHidesLoadingWhenFinished() {
        // The URL loaded during setup; only its prefix is asserted.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.startsWith("https://www.portal.example/"));
        // Page callbacks are called by hand, since Robolectric's WebView loads nothing itself.
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void linksOpenOutsideStackOrLoadInPlace() {
        // For each app scheme the link must be consumed (true) and passed unchanged as the data of
        // an ACTION_VIEW Intent.
        for (String link : new String[]{"tg://resolve?domain=x", "weixin://dl", "alipays://pay", "mqqapi://card", "zalo://chat"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("com.example.scanner", app.getPackage());

        // mailto becomes ACTION_SENDTO with the address in EXTRA_EMAIL as a one-element array.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@portal.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"help@portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // This page-loading link opens in a new WebView added to framelayout instead of the main
        // one.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.portal.example/page-loading?id=1"));
        assertEquals(1, framelayout.getChildCount());
        assertEquals("https://www.portal.example/page-loading?id=1",
                shadowOf((WebView) framelayout.getChildAt(0)).getLastLoadedUrl());

        // This plain portal link returns false, so the main WebView loads it itself, and nothing
        // starts outside.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.portal.example/games"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesStackedPageThenGoesBackThenAsksTwice() {
        // Order: the first press closes the stacked page, the next goes back in history, and with
        // no history two presses are needed to quit.
        client.shouldOverrideUrlLoading(webView, "https://www.portal.example/page-loading");
        activity.onBackPressed();
        assertEquals(0, framelayout.getChildCount());

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);

        // With no history, the first press only shows a toast.
        activity.onBackPressed();
        assertEquals("press again to exit!", ShadowToast.getTextOfLatestToast());
        // Two seconds pass, so the next press counts as a first press again and only toasts; the
        // press right after that one finishes.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedFilesToThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        Uri photo = Uri.parse("content://media/photo/1");
        Uri other = Uri.parse("content://media/photo/2");

        // Four rounds follow: one Uri from getData, two from ClipData, a cancel, and OK with no
        // data; the last two must hand the page null.
        chrome.onShowFileChooser(webView, received::add, null);
        // The chooser wraps a GET_CONTENT for images; the same chooser Intent is reused for every
        // result below.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

        chrome.onShowFileChooser(webView, received::add, null);
        // Several picks arrive as ClipData items, kept in order: photo, then other.
        ClipData clip = ClipData.newRawUri("", photo);
        clip.addItem(new ClipData.Item(other));
        Intent clipResult = new Intent();
        clipResult.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, clipResult);

        chrome.onShowFileChooser(webView, received::add, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        chrome.onShowFileChooser(webView, received::add, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());

        // One callback per round, including the cancel, so each request from the page gets an
        // answer.
        assertEquals(4, received.size());
        assertArrayEquals(new Uri[]{photo}, received.get(0));
        assertArrayEquals(new Uri[]{photo, other}, received.get(1));
        assertNull(received.get(2));
        assertNull(received.get(3));
    }

    @Test
    public void pageEventsReachAppsFlyer() {
        // The page sees this object as androidJs, and it must be a ScriptInter.
        ScriptInter androidJs = (ScriptInter) shadowOf(webView).getJavascriptInterface("androidJs");
        androidJs.adjustEvent("register", "vip");
        androidJs.adjustEvent("login");
        // Idles the main looper before counting, so any work the event calls posted to it has run.
        ShadowLooper.idleMainLooper();
        // Counts log lines tagged TAG that start with the event marker; two calls must give
        // exactly two.
        long answers = ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.startsWith("----------event ")).count();
        assertEquals(2, answers);
    }
}
