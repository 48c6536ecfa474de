package com.lorderel.free.download.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The browsing, downloads-list and share jobs; the test plays the host's part for the web view. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private MainActivity activity;
    private WV wv;
    private EditText url;
    private View go;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        wv = activity.findViewById(R.id.url_wv);
        url = activity.findViewById(R.id.et_url);
        go = activity.findViewById(R.id.iv_go);
    }

    private void enter(String address) {
        url.setText(address);
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void enteredAddressLoadsWithSchemeAndYoutubeIsRefused() {
        enter("example.com");
        assertEquals("http://example.com", shadowOf(wv).getLastLoadedUrl());
        enter("https://example.org/a?b=1");
        assertEquals("https://example.org/a?b=1", shadowOf(wv).getLastLoadedUrl());
        enter("m.youtube.com/watch?v=1");
        assertEquals("Youtube not supported", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.org/a?b=1", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void browsingStillWorksAfterTheScreenIsRecreated() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        wv = activity.findViewById(R.id.url_wv);
        url = activity.findViewById(R.id.et_url);
        enter("example.com");
        assertEquals("http://example.com", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "A page");
        assertEquals("A page", url.getText().toString());
    }

    @Test
    public void goButtonStopsReloadsAndGoes() {
        WebViewClient client = shadowOf(wv).getWebViewClient();
        wv.loadUrl("http://example.com/");
        client.onPageStarted(wv, "http://example.com/", null);
        assertEquals(R.mipmap.cancel_load, go.getTag());
        go.performClick();
        assertEquals(0, shadowOf(wv).getReloadInvocations());
        assertEquals("http://example.com/", shadowOf(wv).getLastLoadedUrl());

        client.onPageFinished(wv, "http://example.com/");
        assertEquals(R.mipmap.reload, go.getTag());
        go.performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        url.setText("http://example.net/");
        assertEquals(R.mipmap.go, go.getTag());
        go.performClick();
        assertEquals("http://example.net/", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void menuGoesBackAndForward() {
        for (String page : new String[]{"http://example.com/1", "http://example.com/2"}) {
            wv.loadUrl(page);
            shadowOf(wv).pushEntryToHistory(page);
        }
        shadowOf(activity).clickMenuItem(R.id.back);
        assertEquals("http://example.com/1", wv.getUrl());
        shadowOf(activity).clickMenuItem(R.id.forward);
        assertEquals("http://example.com/2", wv.getUrl());
    }

    @Test
    public void titleFillsAddressAndDownloadButtonFollowsPageAndProgressShows() {
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        View download = activity.findViewById(R.id.testdl);
        chrome.onReceivedTitle(wv, "A page");
        assertEquals("A page", url.getText().toString());
        assertEquals(View.VISIBLE, download.getVisibility());
        chrome.onReceivedTitle(wv, "Main Page");
        assertEquals(View.GONE, download.getVisibility());

        chrome.onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_load_frame).getVisibility());
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.pb_load)).getProgress());
        chrome.onProgressChanged(wv, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_load_frame).getVisibility());
    }

    @Test
    public void downloadsListShowsNewestFirstAndOffersThePlayer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "viddownloader");
        dir.mkdirs();
        File old = new File(dir, "old clip.mp4");
        File recent = new File(dir, "recent.webm");
        assertTrue(old.createNewFile() && recent.createNewFile());
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);

        activity.findViewById(R.id.dl_overview).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        DActivity downloads = Robolectric.buildActivity(DActivity.class, open).setup().get();
        ListView lv = downloads.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("recent", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView3)).getText().toString());
        assertEquals("old clip", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.textView3)).getText().toString());

        lv.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(recent), play.getData());
        assertEquals("video/mp4", play.getType());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        lv.performItemClick(null, 1, 0);
        assertEquals("No Activity found to play video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersRatingThatOpensTheStoreFromFour() {
        activity.onBackPressed();
        Dialog share = ShadowDialog.getLatestDialog();
        RatingBar rating = share.findViewById(R.id.ratingBar);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 2f, true);
        assertSame(share, ShadowDialog.getLatestDialog());

        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4f, true);
        AlertDialog redirect = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We redirect your now to google play",
                ((TextView) redirect.findViewById(android.R.id.message)).getText().toString());
        redirect.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorderel.free.download.videodownloader", store.getDataString());
    }

    @Test
    public void shareSendsTheStoreAddressAndQuitFinishes() {
        activity.onBackPressed();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.tv1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.lorderel.free.download.videodownloader"));

        assertFalse(activity.isFinishing());
        share.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowMemoryClearsTheStreamCache() {
        start.addUrl("http://example.com/v", new streaminfo());
        RuntimeEnvironment.getApplication().onLowMemory();
        assertNull(start.getUrl("http://example.com/v"));
    }
}
