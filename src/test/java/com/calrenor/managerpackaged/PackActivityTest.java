/*
 * Builds PackActivity from a full set of extras and checks what it loads, shows and starts. open
 * varies only goweb and version; the other links stay fixed so each assertion can match exactly
 * one of them. request fakes a WebResourceRequest with a dynamic proxy. The tests cover the first
 * load, the buttons, the goweb hand-off, the switch to the backup line and the update prompt.
 */
package com.calrenor.managerpackaged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {

    private static PackActivity open(String goweb, String version) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackActivity.class)
                .putExtra("url", "https://a.example/")
                .putExtra("url1", "https://b.example/")
                .putExtra("share", "https://a.example/invite")
                .putExtra("content", "Notice")
                .putExtra("discount_url", "https://a.example/offers")
                .putExtra("handsel_url", "https://a.example/bonus")
                .putExtra("safety_url", "https://a.example/safety")
                .putExtra("download_url", "https://a.example/app.apk")
                .putExtra("goweb", goweb)
                .putExtra("version", version);
        return Robolectric.buildActivity(PackActivity.class, intent).setup().get();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // Every method of the proxy returns mainFrame, so it fits only boolean calls such as
        // isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void showsUrlAndButtonsLoadOrSendTheirLinks() {
        // Passing the build's own version skips the update dialog, so the latest dialog is the
        // notice.
        PackActivity activity = open("0", BuildConfig.VERSION_NAME);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://a.example/", shadowOf(webView).getLastLoadedUrl());
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Notice", notice.getText().toString());

        activity.findViewById(R.id.offers).performClick();
        assertEquals("https://a.example/offers", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.download).performClick();
        // Download leaves the app: the started Intent's data is the APK link.
        assertEquals("https://a.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.share).performClick();
        // Share goes through a chooser, so the ACTION_SEND is found inside its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://a.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gowebOpensUrlInTheBrowserAndCloses() {
        PackActivity activity = open("1", BuildConfig.VERSION_NAME);
        // The first started Intent is the browser view of url; the activity then finishes.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://a.example/", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainPageErrorSwitchesToUrl1() {
        WebView webView = open("0", BuildConfig.VERSION_NAME).findViewById(R.id.webview);
        // A sub-resource error must leave url loaded; the error argument is null because the
        // handler never reads it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), null);
        assertEquals("https://a.example/", shadowOf(webView).getLastLoadedUrl());
        // A main-frame error switches to url1.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), null);
        assertEquals("https://b.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        // "9.9.9" differs from the build's version, so the update dialog is shown after the notice
        // and is the latest dialog.
        PackActivity activity = open("0", "9.9.9");
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's click handling, which goes through it, has run
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("https://a.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
