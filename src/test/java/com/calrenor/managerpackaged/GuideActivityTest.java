/*
 * Checks how GuideActivity picks its next screen from the config server's answer, using a real
 * local ConfigServer fed from a temporary JSON file. Each test sets the two app ids and the two
 * config URLs, launches GuideActivity, waits for it to finish, then reads the Intent it started.
 * The expected outcomes are MainActivity for state "1", PackActivity with all extras for another
 * state, and no Intent plus a toast when both lookups fail. The fallback tests break only the
 * first lookup, which shows that URL1 is tried before URL2.
 */
package com.calrenor.managerpackaged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        Path data = Files.createTempFile("apps", ".json");
        data.toFile().deleteOnExit();
        // Three apps: main with state "1", bad with a state that is not a number, and pack, whose
        // values each equal their own key so the extras test can compare every extra with its
        // name.
        Files.writeString(data, "{\"main\":{\"state\":\"1\"},\"bad\":{\"state\":\"abc\"},\"pack\":{\"state\":\"2\",\"url\":\"url\",\"url1\":\"url1\","
                + "\"share\":\"share\",\"content\":\"content\",\"discount_url\":\"discount_url\",\"handsel_url\":\"handsel_url\","
                + "\"safety_url\":\"safety_url\",\"download_url\":\"download_url\",\"goweb\":\"goweb\",\"version\":\"version\"}}");
        server = new ConfigServer(data);
        // Both URLs point at the same server by default; the refused-connection tests repoint
        // them.
        LaunchApp.pointAt(server.port(), server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent launch(String appid1, String appid2) throws InterruptedException {
        // These are static, so each test sets both before launching; APPID1 is looked up at URL1
        // and APPID2 at URL2, as the fallback tests show.
        Constants.APPID1 = appid1;
        Constants.APPID2 = appid2;
        GuideActivity guide = LaunchApp.launch();
        // Fails when GuideActivity did not finish within LaunchApp's wait of about 10 s.
        assertTrue(guide.isFinishing());
        // Null when GuideActivity closed without opening a screen.
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void stateOneOpensMainActivity() throws Exception {
        assertEquals(MainActivity.class.getName(), launch("main", "pack").getComponent().getClassName());
    }

    @Test
    public void otherStateOpensPackActivityWithTheExtras() throws Exception {
        Intent next = launch("pack", "main");
        assertEquals(PackActivity.class.getName(), next.getComponent().getClassName());
        for (String key : new String[]{"url", "url1", "share", "content", "discount_url", "handsel_url", "safety_url",
                "download_url", "goweb", "version"}) {
            assertEquals(key, next.getStringExtra(key));
        }
    }

    @Test
    public void unknownAppAtUrl1FallsBackToUrl2() throws Exception {
        // Same server at both URLs: "unknown" gets 404 from URL1, then "main" at URL2 decides.
        assertEquals(MainActivity.class.getName(), launch("unknown", "main").getComponent().getClassName());
    }

    @Test
    public void answerThatDoesNotParseAtUrl1FallsBackToUrl2() throws Exception {
        // The non-numeric state "abc" counts like a failed answer, so URL2 with "main" decides.
        assertEquals(MainActivity.class.getName(), launch("bad", "main").getComponent().getClassName());
    }

    @Test
    public void unknownAppAtBothShowsMaintenanceAndCloses() throws Exception {
        // 404 from both lookups: no screen starts, and the maintenance toast is the only result.
        assertNull(launch("unknown", "unknown"));
        assertEquals("Database maintenance. . .", ShadowToast.getTextOfLatestToast());
    }

    private static int closedPort() throws IOException {
        // Binding port 0 gets a free port, and closing the socket on leaving the try makes
        // connections to it refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void refusedUrl1FallsBackToUrl2() throws Exception {
        LaunchApp.pointAt(closedPort(), server.port());
        assertEquals(MainActivity.class.getName(), launch("main", "main").getComponent().getClassName());
    }

    @Test
    public void refusedUrl2ToastsTheErrorAndCloses() throws Exception {
        LaunchApp.pointAt(closedPort(), closedPort());
        assertNull(launch("main", "main"));
        // Only checks that the toast contains the connection error text, not its full wording.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
    }

    @Test
    public void launchThatIsNotTaskRootJustCloses() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent);
        // When GuideActivity is not the task root it finishes in onCreate and starts nothing, as
        // the two asserts check.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();
    }
}
