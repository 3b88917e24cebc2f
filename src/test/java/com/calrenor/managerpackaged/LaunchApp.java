/*
 * Runs the app end to end under Robolectric and also gives GuideActivityTest its helpers. pointAt
 * rewrites the two static config URLs. launch builds GuideActivity from a launcher Intent and
 * pumps the main looper until it finishes. start chains these against the stub data file, prints
 * the toast and the screen opened with its extras, then builds that screen from the same Intent
 * and prints what its WebView loaded and any outside activity it started.
 */
package com.calrenor.managerpackaged;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import configserver.ConfigServer;

/**
 * The start: `mvn -q test -Dtest=LaunchApp` runs the app as a phone does, under Robolectric,
 * against the config server's stand-in with the data in stubs/configserver/apps.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** Points URL1 and URL2 at two local addresses of the given ports. */
    static void pointAt(int port1, int port2) {
        // Different spellings of the loopback host keep the two URLs distinct strings even when
        // both ports are equal.
        Constants.URL1 = "http://127.0.0.1:" + port1 + ConfigServer.PATH;
        Constants.URL2 = "http://localhost:" + port2 + ConfigServer.PATH;
    }

    /** Starts GuideActivity as the launcher does and waits up to 10 s for it to close. */
    static GuideActivity launch() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // Up to 200 rounds of 50 ms, about 10 s. Each round sleeps so background work can
        // progress, then idles the main looper so anything posted to it runs.
        for (int i = 0; i < 200 && !guide.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returned whether it finished or not; callers check isFinishing themselves.
        return guide;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Relative path, so the test must run from the project root as the class comment shows.
        ConfigServer server = new ConfigServer(Paths.get("stubs/configserver/apps.json"));
        pointAt(server.port(), server.port());
        GuideActivity guide = launch();
        System.out.println("GuideActivity " + (guide.isFinishing() ? "closed" : "still waits"));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(guide).getNextStartedActivity();
        if (next != null) {
            System.out.println("opens " + next.getComponent().getShortClassName()
                    + (next.getExtras() == null ? "" : " with " + next.getExtras()));
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Builds whichever Activity the Intent names, passing that Intent so the screen sees
            // the same extras.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            WebView webView = activity.findViewById(R.id.webview);
            // Null when the screen inflated no view with that id, e.g. PackActivity on its goweb
            // path, which finishes before setContentView.
            if (webView != null) {
                System.out.println("its WebView loads " + shadowOf(webView).getLastLoadedUrl());
            }
            // Shows links handed outside the app, such as the browser Intent of the goweb path.
            Intent outside = shadowOf(activity).getNextStartedActivity();
            if (outside != null) {
                System.out.println("it starts " + outside);
            }
        }
        server.stop();
    }
}
