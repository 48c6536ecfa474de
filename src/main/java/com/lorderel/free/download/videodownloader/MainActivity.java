/*
 * Hosts a browser-style screen: a URL field and a go/cancel/reload button drive a
 * MainActivityFragment through onMainEventListener, and the fragment reports page load state and
 * titles back through onWVListener. At start the activity posts its package name to a remote
 * endpoint. The JSON reply picks an interstitial network with fallbacks, a banner network, and the
 * period of a timer. The static show method sits in front of every user action: it may display a
 * loaded interstitial and runs the given action either at once or from the ad's closed or error
 * callback. The showad flag is shared by show, the show-on-load callbacks and the timer: show only
 * displays an ad while it is true, showing one clears it, and the timer sets it again each period.
 */
package com.lorderel.free.download.videodownloader;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements onWVListener, View.OnClickListener {
    /**
     * One client held by the class and handed out by getHttpClient, so other callers reuse its
     * connection pool instead of each building their own.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getHttpClient() {
        return client;
    }

    /**
     * Called from refresh's OkHttp callback, off the main thread, so every view or ad SDK call is
     * wrapped in runOnUiThread while the JSON reads run on the calling thread. obj is the whole
     * reply, in is its "intersitial" object, and type is that object's "type". The interstitial is
     * set up by type, and then the "ba" object sets up the banner. An unknown type skips the
     * interstitial part. Any missing required key throws JSONException, which ends the method at
     * that point and skips the banner too.
     */
    private void setupAds(JSONObject obj, JSONObject in, final String type) throws JSONException {
        if ("admob".equals(type)){
            final String inId = in.getString("id");
            // Required here, unlike the optInt reads for the other networks, so a missing "i"
            // throws; a value of 1 means show the ad as soon as it loads.
            final int showOnLoad = in.getInt("i");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    intersitialAdmob = new com.google.android.gms.ads.InterstitialAd(MainActivity.this
                    );
                    intersitialAdmob.setAdUnitId(inId);
                    // Show-on-load: the first loaded ad is displayed, showad is cleared, this
                    // listener is detached and a new ad is loaded, so show later finds a ready ad
                    // that does not pop up by itself.
                    if (showOnLoad == 1) {
                        intersitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                intersitialAdmob.show();
                                showad = false;
                                intersitialAdmob.setAdListener(null);
                                intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }
                    // Loads in both cases; without show-on-load the ad just waits until show
                    // displays it.
                    intersitialAdmob.loadAd(new AdRequest.Builder().build());
                }
            });
        } else if("startapp".equals(type)){
            final String inId = in.getString("id");
            final int showOnLoad = in.optInt("i",0);
            // No interstitial object is stored for StartApp, so this flag is what routes show to
            // StartAppAd.showAd.
            isStartapp = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StartAppSDK.init(MainActivity.this, inId, false);
                    // With "i" equal to 1 the ad is shown right after init, and showad is left
                    // unchanged.
                    if (showOnLoad == 1) {
                        StartAppAd.showAd(MainActivity.this);
                    }

                }
            });
        } else if("facebook".equals(type)){
            final String facebookId = in.getString( "id");
            final int showOnLoad = in.optInt("i", 0);
            // The Facebook interstitial is only set up on API 11 and above; on older devices this
            // branch sets up nothing, not even the alternative.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facebookad = new com.facebook.ads.InterstitialAd(MainActivity.getActivity(), facebookId);
                        facebookad.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            // After a show-on-load ad is dismissed, the listener is dropped and a
                            // new ad is loaded so show has one ready.
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                facebookad.setAdListener(null);
                                facebookad.loadAd();
                            }

                            // On a Facebook load error the "alternative" object can bring in
                            // StartApp or Appnext. Only those two types are handled in this
                            // callback. An admob alternative is set up separately below, whatever
                            // happens here. A JSONException here is only logged.
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                facebookad.setAdListener(null);
                                try {
                                    JSONObject inA = in.getJSONObject("alternative");
                                    final String altType = inA.getString("type");
                                    final int showOnLoadAlt = inA.optInt("i", 0);
                                    if ("startapp".equals(altType)) {
                                        final String inId = inA.getString("id");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                StartAppSDK.init(MainActivity.this, inId, false);
                                                if (showOnLoadAlt == 1) {
                                                    StartAppAd.showAd(MainActivity.this);
                                                }

                                            }
                                        });

                                    } else if ("appnext".equals(altType)) {
                                        final String id = inA.getString("id");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Once intersitial is set, show checks it before
                                                // facebookad, so after a failed Facebook load later
                                                // displays go to Appnext.
                                                intersitial = new Interstitial(MainActivity.this, id);
                                                intersitial.setCreativeType("static");
                                                intersitial.setOnAdLoadedCallback(new OnAdLoaded() {
                                                    @Override
                                                    public void adLoaded() {
                                                        intersitial.showAd();
                                                        showad = false;
                                                    }
                                                });
                                                // After the first ad closes, the loaded callback is
                                                // removed so the next loaded ad waits for show
                                                // instead of appearing on its own.
                                                intersitial.setOnAdClosedCallback(new OnAdClosed() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        intersitial.setOnAdLoadedCallback(null);
                                                        intersitial.loadAd();
                                                    }
                                                });
                                                // A failed load also clears the auto-show callback
                                                // and starts another load at once.
                                                intersitial.setOnAdErrorCallback(new OnAdError() {
                                                    @Override
                                                    public void adError(String s) {
                                                        intersitial.setOnAdLoadedCallback(null);
                                                        intersitial.loadAd();
                                                    }
                                                });
                                                intersitial.loadAd();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The listener stays attached after this display until the
                                // dismissal callback above removes it.
                                if (showOnLoad == 1) {
                                    facebookad.show();
                                    showad = false;
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        facebookad.loadAd();
                    }
                });
                // Read on the calling thread right after posting the Facebook setup, so an admob
                // or StartApp alternative is set up at the same time, not only when Facebook
                // fails. With both loaded, show tries facebookad and falls back to
                // intersitialAdmob while the Facebook ad is not loaded. A missing "alternative"
                // throws here and the banner is not set up.
                JSONObject inA = in.getJSONObject("alternative");
                String altType = inA.getString("type");
                if ("admob".equals(altType)) {
                    final String inId = inA.getString( "id");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            intersitialAdmob = new com.google.android.gms.ads.InterstitialAd(MainActivity.this
                            );
                            intersitialAdmob.setAdUnitId(inId);
                            if (showOnLoad == 1) {
                                intersitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        intersitialAdmob.show();
                                        showad = false;
                                        intersitialAdmob.setAdListener(null);
                                        intersitialAdmob.loadAd(new AdRequest.Builder().build());
                                    }
                                });
                            }
                            intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        }
                    });
                } else if ("startapp".equals(altType)) {
                    // The StartApp alternative uses its own "i", while the admob alternative above
                    // reuses the Facebook object's showOnLoad.
                    final int showOnLoadAlt = inA.optInt("i", 0);
                    final String inId = inA.getString( "id");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StartAppSDK.init(MainActivity.this, inId, false);
                            if (showOnLoadAlt == 1) {
                                StartAppAd.showAd(MainActivity.this);
                            }

                        }
                    });
                }
            }
        } else if("appnext".equals(type)){
            // Appnext has no "i" flag: its first loaded ad is always shown, and the loaded
            // callback stays set until the first close or error removes it.
            final String id = in.getString( "id");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    intersitial = new Interstitial(MainActivity.this, id);
                    intersitial.setCreativeType("static");
                    intersitial.setOnAdLoadedCallback(new OnAdLoaded() {
                        @Override
                        public void adLoaded() {
                            intersitial.showAd();
                            showad = false;
                        }
                    });
                    intersitial.setOnAdClosedCallback(new OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            intersitial.setOnAdLoadedCallback(null);
                            intersitial.loadAd();
                        }
                    });
                    intersitial.setOnAdErrorCallback(new OnAdError() {
                        @Override
                        public void adError(String s) {
                            intersitial.setOnAdLoadedCallback(null);
                            intersitial.loadAd();
                        }
                    });
                    intersitial.loadAd();
                }
            });
        }
        // The banner config is required; a reply without "ba" throws after the interstitial work
        // has already been posted.
        JSONObject banner = obj.getJSONObject("ba");
        String bannerType = banner.getString("type");
        if ("facebook".equals(bannerType)) {
            // For a Facebook banner the alternative's id goes into appid for StartApp or admobid
            // for AdMob, and any other type leaves both null.
            JSONObject inA = banner.getJSONObject( "alternative");
            final String bannerId = banner.getString( "id");
            String appid = null;
            String admobid = null;
            final String alternativeType = inA.getString("type");
            if ("startapp".equals(inA.getString("type"))) {
                appid = inA.getString("id");
            } else if ("admob".equals(inA.getString("type"))) {
                admobid = inA.getString( "id");
            }
            final String sappid = appid;
            final String admobBannerId = admobid;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // A one-element array lets the anonymous listener change a captured local. It
                // keeps a second StartApp banner from being added if onError fires again.
                final boolean[] bannerAdded = new boolean[]{false};
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                        fbAdview = new AdView(MainActivity.this, bannerId, AdSize.BANNER_HEIGHT_50);
                        fbAdview.setAdListener(new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("E", adError.getErrorMessage());
                                if (admobBannerId != null) {
                                    // Removes the failed Facebook view before the AdMob banner is
                                    // added to the same layout.
                                    l.removeAllViews();
                                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(MainActivity.this);
                                    adView.setAdUnitId(admobBannerId);
                                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                                    l.addView(adView);
                                    adView.loadAd(new AdRequest.Builder().build());
                                } else if ("startapp".equals(alternativeType)) {
                                    if (!bannerAdded[0]) {
                                        StartAppSDK.init(MainActivity.this, sappid, false);
                                        LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                                        Banner startAppBanner = new Banner(MainActivity.this);
                                        LinearLayout.LayoutParams bannerParameters =
                                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        l.addView(startAppBanner, bannerParameters);
                                        bannerAdded[0] = true;
                                    }
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        l.addView(fbAdview);
                        fbAdview.loadAd();
                    }
                });

            } else {
                // Below API 11 the StartApp banner is used directly; sappid is only non-null when
                // the alternative type is startapp.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StartAppSDK.init(MainActivity.this, sappid, false);
                        LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                        Banner startAppBanner = new Banner(MainActivity.this);
                        RelativeLayout.LayoutParams bannerParameters =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        l.addView(startAppBanner, bannerParameters);
                    }
                });

            }
        } else if ("startapp".equals(bannerType)) {
            final String appid = banner.getString("id");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StartAppSDK.init(MainActivity.this, appid, false);
                    LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                    Banner startAppBanner = new Banner(MainActivity.this);
                    RelativeLayout.LayoutParams bannerParameters =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    l.addView(startAppBanner, bannerParameters);
                }
            });

        }
    }
    /**
     * Facebook interstitial, set in setupAds, reloaded by its listeners, and checked by show only
     * after intersitial.
     */
    private InterstitialAd facebookad;

    /**
     * Cancelling the timer stops it from setting showad after the activity is gone, and the
     * Facebook banner is released before super runs.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (fbAdview != null) {
            fbAdview.destroy();
        }
        super.onDestroy();

    }

    private AdView fbAdview;

    /**
     * AdMob interstitial, either the primary network or the one set up as the Facebook
     * alternative.
     */
    private com.google.android.gms.ads.InterstitialAd intersitialAdmob;
    /**
     * Appnext interstitial; show checks it before every other network.
     */
    private Interstitial intersitial;
    /**
     * The fragment, assigned in onCreate; every URL, back, forward, cancel and reload action is
     * sent through it.
     */
    private onMainEventListener listener;
    private boolean isStartapp;
    /**
     * Last created instance, set in onCreate and read by the static show method and the Facebook
     * setup.
     */
    private static MainActivity activity;

    public static MainActivity getActivity() {
        return activity;
    }

    /**
     * True while show may display an interstitial. It starts true, is cleared whenever one is
     * shown, and is set again by the timer started in refresh.
     */
    private boolean showad = true;
    /**
     * Created in refresh's callback and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * If showad is true and a network has an ad ready, this shows it and delays run until the ad
     * closes or fails. Otherwise run goes at once and the network is asked to load. Networks are
     * tried in a fixed order: Appnext, then Facebook with AdMob as fallback, then StartApp, then
     * AdMob alone. getActivity must be non-null, so this only works after onCreate. Example:
     * showad is true and the Appnext ad is not loaded, so run runs now and loadAd starts the next
     * ad.
     */
    public static void show(Runnable run) {
        MainActivity instance = MainActivity.getActivity();
        if (instance.showad) {
            if (instance.intersitial != null) {
                if (instance.intersitial.isAdLoaded()) {
                    instance.showad = false;
                    // The callbacks are replaced with ones that run the delayed action; each then
                    // clears the error callback and loads the next ad.
                    instance.intersitial.setOnAdClosedCallback(new OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            run.run();
                            instance.intersitial.setOnAdErrorCallback(null);
                            instance.intersitial.loadAd();
                        }
                    });
                    instance.intersitial.setOnAdErrorCallback(new OnAdError() {
                        @Override
                        public void adError(String s) {
                            run.run();
                            instance.intersitial.setOnAdErrorCallback(null);
                            instance.intersitial.loadAd();
                        }
                    });
                    instance.intersitial.showAd();

                } else {
                    // Nothing is ready: the action is not delayed, and a load starts for next
                    // time.
                    run.run();
                    instance.intersitial.loadAd();
                }
            } else if (instance.facebookad != null) {
                if (instance.facebookad.isAdLoaded()) {
                    instance.showad = false;
                    instance.facebookad.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            run.run();
                            instance.facebookad.setAdListener(null);
                            instance.facebookad.loadAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.e("E", adError.getErrorMessage());
                            run.run();
                            instance.facebookad.setAdListener(null);
                            instance.facebookad.loadAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    // If showing throws, the action still runs so the user's tap is not lost.
                    try {
                        instance.facebookad.show();
                    } catch (Exception e1) {
                        run.run();
                    }
                } else if (instance.intersitialAdmob != null) {
                    if (instance.intersitialAdmob.isLoaded()) {
                        instance.showad = false;
                        instance.intersitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                run.run();
                                instance.intersitialAdmob.setAdListener(null);
                                instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }

                            // A load failure reported to this listener also runs the action, so it
                            // is not left waiting for a close that may not come.
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                instance.intersitialAdmob.setAdListener(null);
                                run.run();
                                instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());

                            }
                        });
                        instance.intersitialAdmob.show();
                    } else {
                        // Reloads both networks so either may be ready on the next call.
                        run.run();
                        instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        instance.facebookad.loadAd();
                    }
                } else if (instance.intersitial != null) {
                    if (instance.intersitial.isAdLoaded()) {
                        instance.showad = false;
                        instance.intersitial.setOnAdClosedCallback(new OnAdClosed() {
                            @Override
                            public void onAdClosed() {
                                run.run();
                                instance.intersitial.setOnAdErrorCallback(null);
                                instance.intersitial.loadAd();
                            }
                        });
                        instance.intersitial.setOnAdErrorCallback(new OnAdError() {
                            @Override
                            public void adError(String s) {
                                run.run();
                                instance.intersitial.setOnAdErrorCallback(null);
                                instance.intersitial.loadAd();
                            }
                        });
                        instance.intersitial.showAd();
                    } else {
                        run.run();
                        instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        instance.facebookad.loadAd();
                    }
                } else {
                    run.run();
                    instance.facebookad.loadAd();
                }
            } else if (MainActivity.getActivity().isStartapp) {
                instance.showad = false;
                MainActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StartAppAd.showAd(MainActivity.getActivity());
                        run.run();
                    }
                });

            } else if (instance.intersitialAdmob != null) {
                if (instance.intersitialAdmob.isLoaded()) {
                    instance.showad = false;
                    instance.intersitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            run.run();
                            instance.intersitialAdmob.setAdListener(null);
                            instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            instance.intersitialAdmob.setAdListener(null);
                            run.run();
                            instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());

                        }
                    });
                    instance.intersitialAdmob.show();
                } else {
                    run.run();
                    instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                }
            } else {
                // No network is set, as before refresh's reply arrives, so the action simply runs.
                run.run();
            }
        } else {
            // An ad was already shown in this timer period, so the action runs with no ad.
            run.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else so getActivity and show work once the views below exist.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0,0);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        MainActivityFragment fragment;
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // instead of being added a second time.
        if (savedInstanceState == null) {
            fragment = new MainActivityFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment,fragment).commit();
        } else {
            fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
        // Wires both directions: this activity sends commands to the fragment and receives its
        // load events through setwvListener.
        listener = fragment;
        fragment.setwvListener(this);
        final EditText et = (EditText)findViewById(R.id.et_url);

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go IME action submits the URL; other actions return false and get the
                // default handling.
                if (actionId== EditorInfo.IME_ACTION_GO) {
                    if (listener != null) {
                        listener.onEnterUrl(v.getText().toString());
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                    }
                    return true;
                }
                return false;
            }
        });
        // Any edit, including setText from onTitle or the focus listener, turns the button back
        // into go.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ImageView iv = (ImageView) findViewById(R.id.iv_go);
                iv.setTag(R.mipmap.go);
                iv.setImageResource(R.mipmap.go);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field clears it for a new URL and gives show a chance to display an
                // interstitial; the action passed to it does nothing.
                if (hasFocus) {
                    et.setText("");
                    MainActivity.show(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }
        });
        findViewById(R.id.iv_go).setOnClickListener(this);
        ImageView iv = (ImageView) findViewById(R.id.iv_go);
        // onClick unboxes this tag in a switch, so it must hold a value before the first click.
        iv.setTag(R.mipmap.go);
        findViewById(R.id.dl_overview).setOnClickListener(this);
        // Moves initial focus from the URL field to fc, so the field does not start out focused.
        et.clearFocus();
        findViewById(R.id.fc).requestFocus();
        // Posted so the network call starts after onCreate has returned rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * POSTs the package name with "v" set to 2. In the background callback it sets up the ad
     * timer, an optional redirect and the ad networks from the JSON reply. Network failures are
     * only logged and leave no network set, so show then just runs each action.
     */
    private void refresh(){
        client.newCall(new Request.Builder().url("http://203.0.113.10/a.php").post(new FormBody.Builder().add("p", getPackageName()).add("v", "2").build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's worker thread; a body that is not a JSON object throws
                // JSONException, and nothing is set up.
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);
                    // Read before the timer is created, so a reply without "intersitial" sets up
                    // neither the timer nor any ads.
                    JSONObject in = obj.getJSONObject("intersitial");
                    String type = in.getString("type");
                    // Timer period in milliseconds; the default 60 * 10000 is 600000 ms, which is
                    // ten minutes.
                    int count = obj.optInt("count", 60 * 10000);
                    timer = new Timer();
                    // Fires first after 1 ms and then every count ms, each time setting showad to
                    // true. With count 600000, once an ad clears the flag, show can display
                    // another after the next tick, within ten minutes.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showad = true;
                        }
                    }, 1, count);
                    // When "new" is true, the URL in "newu" is opened with ACTION_VIEW, and any
                    // failure to start it is ignored.
                    boolean isNew = obj.optBoolean("new", false);
                    if (isNew) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(obj.optString("newu", "")));
                        try {
                            startActivity(intent);
                        } catch (Exception e2) {

                        }
                    }
                    setupAds(obj, in, type);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Replaces the default back behaviour: the dialog's Quit button is the only way this closes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View share = getLayoutInflater().inflate(R.layout.share,null);
        TextView tv1 = (TextView) share.findViewById(R.id.tv1);
        RatingBar ratingBar = (RatingBar) share.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    Log.e("E", "rating: " + rating);
                    // Example: a 4.0 or 5.0 rating passes and 3.5 does not; the store page opens
                    // once the user taps OK.
                    if (rating >= 3.9f) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                        adb.setMessage("We redirect your now to google play");
                        adb.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // If no app can handle the market link, the tap simply has no
                                // effect.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {

                                }

                            }
                        });
                        adb.show();

                    }
                }

            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start.get().trackScreenView("/s","sharing");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TITLE, "MP3 Music Downloader");
                // The shared text is a store link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT,"Get it on "+"https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent,"Share to"));
            }
        });
        builder.setView(share);
        builder.setNeutralButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        com.google.android.gms.plus.PlusOneButton mPlusOneButton = (com.google.android.gms.plus.PlusOneButton)share.findViewById(R.id.plus_one_button);
        String mUrlToPlusOne = "https://market.android.com/details?id=" + getPackageName();
        final int REQUEST_CODE_PLUS_ONE = 0;
        mPlusOneButton.initialize(mUrlToPlusOne, REQUEST_CODE_PLUS_ONE);
        builder.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Back and forward both go through show. The return value still comes from super, since
     * neither branch returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.back) {
            MainActivity.show(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBack();
                    }
                }
            });
        } else if (id == R.id.forward) {
            MainActivity.show(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onForward();
                    }
                }
            });

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the fragment when a page starts loading; the button becomes cancel_load, so a
     * click then cancels.
     */
    @Override
    public void onLoad() {
        ImageView iv = (ImageView)findViewById(R.id.iv_go);
        iv.setTag(R.mipmap.cancel_load);
        iv.setImageResource(R.mipmap.cancel_load);
    }

    /**
     * After loading the tag becomes reload, so a click reloads the page.
     */
    @Override
    public void onLoadFinish() {
        ImageView iv = (ImageView)findViewById(R.id.iv_go);
        iv.setTag(R.mipmap.reload);
        iv.setImageResource(R.mipmap.reload);
    }

    /**
     * Puts the page title in the URL field; setText fires the TextWatcher, so if this arrives
     * after onLoadFinish the reload state is replaced by go.
     */
    @Override
    public void onTitle(String title) {
        final EditText et = (EditText)findViewById(R.id.et_url);
        et.setText(title);

    }

    /**
     * Both buttons go through show, so an interstitial may appear before the click takes effect; v
     * is final so the delayed action can read its tag.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.iv_go) {
            MainActivity.show(new Runnable() {
                @Override
                public void run() {

                    ImageView ivgo = (ImageView) v;
                    // The tag is kept in step by onLoad, onLoadFinish and the TextWatcher, and it
                    // picks the action; any other value does nothing.
                    switch ((Integer)ivgo.getTag()) {
                        case R.mipmap.go:
                            if (listener != null) {
                                EditText et = (EditText) findViewById(R.id.et_url);
                                listener.onGo(et.getText().toString());
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            }
                            break;
                        case R.mipmap.cancel_load:
                            if (listener != null) {
                                listener.onCancelLoad();
                            }
                            break;
                        case R.mipmap.reload:
                            if (listener != null) {
                                listener.onReload();
                            }
                            break;
                    }
                }
            });
        } else if (id == R.id.dl_overview) {
            MainActivity.show(new Runnable() {
                @Override
                public void run() {
                    // Opens DActivity once any interstitial has closed or failed.
                    Intent intent = new Intent(MainActivity.this,DActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
