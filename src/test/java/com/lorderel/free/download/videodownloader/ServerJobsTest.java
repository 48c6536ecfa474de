package com.lorderel.free.download.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The jobs that talk to the app's servers, run against the stub server that the JVM proxy setting points at. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private Path adConfig;

    @Before
    public void startServer() throws Exception {
        adConfig = folder.newFile("a.json").toPath();
        Files.copy(Path.of("stubs/server/a.json"), adConfig, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new StubServer(Integer.getInteger("http.proxyPort"), adConfig);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the host would while background calls answer. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean hit(String part) {
        synchronized (server.hits) {
            return server.hits.stream().anyMatch(h -> h.contains("idsite=45") && h.contains(part));
        }
    }

    @Test
    public void startOpensTheBrowserAndSendsTheDownloadHit() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof start);
        assertTrue(activity.findViewById(R.id.et_url) instanceof TextView);
        assertTrue(activity.findViewById(R.id.url_wv) instanceof WV);
        assertTrue(activity.findViewById(R.id.iv_go).isShown());
        assertTrue(activity.findViewById(R.id.dl_overview).isShown());
        waitFor(() -> hit("download=http%3A%2F%2Fcom.lorderel.free.download.videodownloader%3A1%2F"));
    }

    @Test
    public void homePageShowsInTheWebView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WV wv = activity.findViewById(R.id.url_wv);
        waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("<title>Main Page</title>"));
    }

    @Test
    public void adConfigurationSetsBannerAndInterstitialAndNewPage() throws Exception {
        for (String kind : new String[]{"facebook", "admob", "startapp", "appnext"}) {
            Files.writeString(adConfig, "{\"intersitial\": {\"type\": \"" + kind + "\", \"id\": \"i1\", \"i\": 0,"
                    + " \"alternative\": {\"type\": \"admob\", \"id\": \"i2\", \"i\": 0}},"
                    + " \"ba\": {\"type\": \"facebook\", \"id\": \"b1\", \"alternative\": {\"type\": \"startapp\", \"id\": \"b2\"}},"
                    + " \"count\": 600000, \"new\": " + kind.equals("admob") + ", \"newu\": \"market://details?id=new.app\"}");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            LinearLayout adlayout = activity.findViewById(R.id.adlayout);
            waitFor(() -> adlayout.getChildCount() > 0);
            assertTrue(adlayout.getChildAt(0) instanceof com.facebook.ads.AdView);
            if (kind.equals("admob"))
                assertEquals("market://details?id=new.app", shadowOf(activity).getNextStartedActivity().getDataString());
            activity.findViewById(R.id.dl_overview).performClick();
            assertEquals(kind, DActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        DActivity downloads = Robolectric.buildActivity(DActivity.class).setup().get();
        LinearLayout adlayout = downloads.findViewById(R.id.adlayout);
        waitFor(() -> adlayout.getChildCount() > 0);
    }

    @Test
    public void screenViewsReachTheTracker() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(DActivity.class).setup();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        waitFor(() -> hit("url=%2FMAF&action_name=MainFragment") && hit("url=%2FDA&action_name=VActivity")
                && hit("url=%2Fs&action_name=sharing"));
    }

    @Test
    public void downloadButtonFindsTheVideoAndEnqueuesIt() throws Exception {
        String title = "Clip/One " + "x".repeat(70);
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            byte[] page = ("<html><head><title>" + title + "</title></head><body><video controls src=\"media/clip.webm\"></video></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            String base = "http://127.0.0.1:" + site.getAddress().getPort();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WV wv = activity.findViewById(R.id.url_wv);
            waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
            View fab = activity.findViewById(R.id.testdl);

            wv.loadUrl(base + "/video.html");
            fab.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(title, ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
            ListView lv = dialog.findViewById(R.id.lv);
            View row = lv.getAdapter().getView(0, null, lv);
            assertEquals("webm", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
            lv.performItemClick(row, 0, 0);

            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            DownloadManager.Request request = shadowOf(dm).getRequest(0);
            String name = ("Clip/One " + "x".repeat(55)).replace('/', '_') + ".webm";
            assertEquals(Uri.parse(base + "/media/clip.webm"), shadowOf(request).getUri());
            assertEquals(title.substring(0, 64) + ".webm", shadowOf(request).getTitle().toString());
            assertEquals(Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), "viddownloader"), name)),
                    shadowOf(request).getDestination());
            assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_WIFI);

        } finally {
            site.stop(0);
        }
    }

    @Test
    public void pageWithoutVideoSaysNoUrlFoundAndIsCached() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((WV) activity.findViewById(R.id.url_wv)).loadUrl("http://203.0.113.1/k.php");
        View fab = activity.findViewById(R.id.testdl);
        fab.performClick();
        waitFor(() -> "no url found".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        fab.performClick();
        // the second click answers from start.map at once, with no request
        assertEquals("no url found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenBeforeTheLookupAnswers() throws Exception {
        File video = folder.newFile("video.html");
        Files.writeString(video.toPath(), "<title>Clip</title><video src=\"clip.mp4\"></video>");
        String videoPage = video.toURI().toString();
        for (String page : new String[]{videoPage, "http://203.0.113.1/k.php"}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            ((WV) controller.get().findViewById(R.id.url_wv)).loadUrl(page);
            controller.get().findViewById(R.id.testdl).performClick();
            controller.pause().stop().destroy();
            waitFor(() -> start.getUrl(page) != null);
        }
        waitFor(() -> "no url found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(start.getUrl(videoPage).err);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void downloadButtonWithoutAnswerSaysNoUrlFound() throws Exception {
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WV wv = activity.findViewById(R.id.url_wv);
        wv.loadUrl("http://203.0.113.7/unanswered.html");
        activity.findViewById(R.id.testdl).performClick();
        waitFor(() -> "no url found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(start.getUrl("http://203.0.113.7/unanswered.html").err);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
