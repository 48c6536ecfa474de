/*
 * Lists the files in a "viddownloader" folder on external storage, newest first, and opens a
 * tapped one in a chosen video player, gating that action behind an interstitial ad. On creation
 * it builds the list, then posts refresh(), which POSTs the package name to a config endpoint on
 * OkHttp's callback thread. The JSON reply drives setupAds(), which picks interstitial and banner
 * networks (AdMob, Facebook Audience Network, StartApp, Appnext) with fallbacks, hopping to the UI
 * thread for every SDK call. The static show() reads the shared instance and the showad flag,
 * which a repeating Timer sets back to true, to decide whether an ad plays before the caller's
 * Runnable runs.
 */
package com.lorderel.free.download.videodownloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    /**
     * Set in onCreate so the static show() and getActivity() can reach the live instance. It keeps
     * pointing at the last created instance.
     */
    private static DActivity activity;
    /**
     * AdMob interstitial, created either as the primary network or as the alternative to a
     * Facebook interstitial. Once it exists, show() can use it.
     */
    private com.google.android.gms.ads.InterstitialAd intersitialAdmob;
    /**
     * Gate for show(). It starts true, is cleared whenever an interstitial is displayed, and is
     * set back to true by the Timer started in refresh(). While false, show() runs the caller's
     * action without an ad.
     */
    private boolean showad=true;
    /**
     * One OkHttpClient shared by all instances, so repeated refresh() calls reuse its connection
     * pool and dispatcher.
     */
    private static OkHttpClient client=new OkHttpClient();
    /**
     * Facebook interstitial. show() checks it only when the Appnext interstitial field is null.
     */
    private InterstitialAd facebookad;
    /**
     * Appnext interstitial. show() checks it first, ahead of every other network.
     */
    private Interstitial intersitial;
    /**
     * Created in refresh() on the network callback thread and cancelled in onDestroy.
     */
    private Timer timer;
    private AdView fbAdview;
    /**
     * Set when StartApp is the primary interstitial type. show() then calls StartAppAd.showAd
     * instead of checking a preloaded ad.
     */
    private boolean isStartapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the static accessors already return this instance
        // during the rest of creation.
        activity=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d);
        ListView lv=(ListView)findViewById(R.id.lv);
        // The adapter reads the folder once in its constructor, so the list reflects the files
        // present when the activity is created.
        lv.setAdapter(new badapter());
        lv.setOnItemClickListener(this);
        // Posting defers the network request until after onCreate returns and the first layout has
        // been queued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
    /**
     * Runs on OkHttp's background thread, which is why every SDK call is wrapped in runOnUiThread
     * while the JSON reads happen directly. obj is the whole config, in is its "intersitial"
     * object and type is in's "type". A missing required key throws JSONException, which ends the
     * setup early. The interstitial part runs first and the "ba" banner part follows.
     */
    private void setupAds(JSONObject obj,JSONObject in,String type) throws JSONException {
        if("admob".equals(type)){
            final String inId=in.getString("id");
            // getInt makes "i" mandatory here, unlike the other branches, which use optInt with a
            // default of 0. A value of 1 means show as soon as the ad loads.
            final int showOnLoad=in.getInt("i");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    intersitialAdmob=new com.google.android.gms.ads.InterstitialAd(DActivity.this);
                    intersitialAdmob.setAdUnitId(inId);
                    if(showOnLoad==1) {
                        // The auto-show listener is only attached when "i" is 1. Otherwise the ad
                        // just preloads and waits for show().
                        intersitialAdmob.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                intersitialAdmob.show();
                                // Clearing the gate stops show() from stacking a second
                                // interstitial right after this one. The Timer reopens it later.
                                showad = false;
                                // The listener is removed before reloading so the next load does
                                // not trigger another automatic show. That next ad is kept for
                                // show().
                                intersitialAdmob.setAdListener(null);
                                intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }
                    intersitialAdmob.loadAd(new AdRequest.Builder().build());
                }
            });
        }else if("startapp".equals(type)){
            final String inId=in.getString("id");
            int showOnLoad=in.optInt("i",0);
            // The flag is set right away on the network thread, so show() takes the StartApp path
            // even before the UI-thread init below has run.
            isStartapp=true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StartAppSDK.init(DActivity.this,inId,false);
                    if(showOnLoad==1){
                        StartAppAd.showAd(DActivity.this);
                    }
                }
            });

        }else if("facebook".equals(type)){
            final String facebookId=in.getString("id");
            final int showOnLoad=in.optInt("i",0);
            // The Facebook interstitial is only used on API 11 (Honeycomb) and above. On older
            // devices just the alternative below is set up.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facebookad=new InterstitialAd(MainActivity.getActivity(),facebookId);
                        facebookad.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // After the user dismisses the ad, the listener is dropped and a
                                // fresh ad is loaded silently. show() later attaches its own
                                // listener to that ad.
                                facebookad.setAdListener(null);
                                facebookad.loadAd();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // On a Facebook error the "alternative" object is read again. If
                                // it names StartApp or Appnext, that network is initialised as a
                                // fallback. Any other type is ignored.
                                facebookad.setAdListener(null);
                                //This point alternative ad work facebook error
                                try {
                                    JSONObject inA=in.getJSONObject("alternative");
                                    String altType=inA.getString("type");
                                    int showOnLoadAlt=inA.optInt("i",0);
                                    if("startapp".equals(altType)){
                                        final String inId=inA.getString("id");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                StartAppSDK.init(DActivity.this,inId,false);
                                                if(showOnLoadAlt==1){
                                                    StartAppAd.showAd(DActivity.this);
                                                }
                                            }
                                        });

                                    }else if("appnext".equals(altType)){
                                        final String id=inA.getString("id");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                intersitial=new Interstitial(DActivity.this,id);
                                                intersitial.setCreativeType("static");
                                                intersitial.setOnAdLoadedCallback(new OnAdLoaded() {
                                                    @Override
                                                    public void adLoaded() {
                                                        // An Appnext fallback shows as soon as it loads,
                                                        // whatever "i" says, and closes the gate.
                                                        intersitial.showAd();
                                                        showad=false;
                                                    }
                                                });
                                                intersitial.setOnAdClosedCallback(new OnAdClosed() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        // After closing, the loaded callback is removed so
                                                        // the reloaded ad is only kept for show().
                                                        DActivity.this.intersitial.setOnAdLoadedCallback(null);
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
                                } catch (JSONException e) {
                                    // Errors while reading the fallback config are only logged.
                                    // The Facebook interstitial is left without a listener.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // With "i" equal to 1 the ad is shown as soon as it loads.
                                // Otherwise it stays loaded for show(), which checks isAdLoaded().
                                if(showOnLoad==1) {
                                    facebookad.show();
                                    showad=false;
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
                //This point default intersitla ad alternative
                JSONObject inA=in.getJSONObject("alternative");
                String altType=inA.getString("type");
                if("admob".equals(altType)){
                    final String inId=inA.getString("id");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            intersitialAdmob=new com.google.android.gms.ads.InterstitialAd(DActivity.this);
                            intersitialAdmob.setAdUnitId(inId);
                            // This reuses the Facebook config's "i" flag, not a flag from the
                            // alternative object.
                            if(showOnLoad==1) {
                                intersitialAdmob.setAdListener(new AdListener() {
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
                }else if("startapp".equals(altType)){
                    // StartApp uses the alternative's own "i" flag, which defaults to 0.
                    final int showOnLoadAlt=inA.optInt("i",0);
                    final String inId=inA.getString("id");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StartAppSDK.init(DActivity.this,inId,false);
                            if(showOnLoadAlt==1){
                                StartAppAd.showAd(DActivity.this);
                            }
                        }
                    });

                }
            }
        }else if("appnext".equals(type)){
            // Appnext has no show-on-load flag. Its loaded callback always shows the first ad
            // immediately.
            final String id=in.getString("id");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    intersitial=new Interstitial(DActivity.this,id);
                    intersitial.setCreativeType("static");
                    intersitial.setOnAdLoadedCallback(new OnAdLoaded() {
                        @Override
                        public void adLoaded() {
                            // The first loaded ad is shown straight away and the gate is closed.
                            intersitial.showAd();
                            showad=false;
                        }
                    });
                    intersitial.setOnAdClosedCallback(new OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            // Removing the loaded callback before reloading means the next ad is
                            // only shown through show().
                            DActivity.this.intersitial.setOnAdLoadedCallback(null);
                            intersitial.loadAd();
                        }
                    });
                    intersitial.setOnAdErrorCallback(new OnAdError() {
                        @Override
                        public void adError(String s) {
                            // On a load error the auto-show callback is removed and loading is
                            // retried.
                            intersitial.setOnAdLoadedCallback(null);
                            intersitial.loadAd();
                        }
                    });
                    intersitial.loadAd();
                }
            });
        }
        // The banner config "ba" is mandatory. If it is missing, JSONException ends setup here,
        // after the interstitial work has already been queued.
        final JSONObject banner=obj.getJSONObject("ba");
        final String bannerType=banner.getString("type");
        if("facebook".equals(bannerType)){
            // For a Facebook banner, "alternative" is required. Only its StartApp or AdMob id is
            // kept, and the other local stays null.
            JSONObject inA=banner.getJSONObject("alternative");
            final String bannerId=banner.getString("id");
            final String alternativeType=inA.getString("type");
            String appid=null;
            String admobid=null;
            // Example: alternative {"type":"admob","id":X} leaves appid null and admobid X. The
            // error handler then checks admobBannerId first.
            if("startapp".equals(inA.getString("type"))){
                 appid=inA.getString("id");
            }else if("admob".equals(inA.getString("type"))){
                 admobid=inA.getString("id");
            }
            final String sappid=appid;
            final String admobBannerId=admobid;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                // A one-element array lets the anonymous listener change a captured local. It
                // ensures repeated Facebook errors add the StartApp banner only once.
                final boolean[] bannerAdded={false};
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                        // The Facebook banner is a fixed 50dp-high unit. It is stored in the field
                        // so onDestroy can destroy it.
                        fbAdview=new AdView(DActivity.this,bannerId,AdSize.BANNER_HEIGHT_50);
                        fbAdview.setAdListener(new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // An AdMob fallback replaces the whole container's contents with a
                                // smart banner. A StartApp fallback is added next to whatever is
                                // already there.
                                if(admobBannerId!=null){
                                    l.removeAllViews();
                                    com.google.android.gms.ads.AdView adView=new com.google.android.gms.ads.AdView(DActivity.this);
                                    adView.setAdUnitId(admobBannerId);
                                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                                    l.addView(adView);
                                    adView.loadAd(new AdRequest.Builder().build());
                                }else if("startapp".equals(alternativeType)) {
                                    if(!bannerAdded[0]) {
                                        StartAppSDK.init(DActivity.this, sappid, false);
                                        LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                                        Banner startAppBanner = new Banner(DActivity.this);
                                        LinearLayout.LayoutParams bannerParameters =
                                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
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
                        // The view is added before loading, so the container holds the Facebook
                        // banner until an error swaps in the fallback.
                        l.addView(fbAdview);
                        fbAdview.loadAd();
                    }
                });

            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Below Honeycomb the StartApp banner is used directly with the
                        // alternative's id. sappid is only non-null when the alternative type is
                        // "startapp".
                        StartAppSDK.init(DActivity.this,sappid,false);
                        LinearLayout l=(LinearLayout)findViewById(R.id.adlayout);
                        Banner startAppBanner = new Banner(DActivity.this);
                        RelativeLayout.LayoutParams bannerParameters =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Centre and bottom rules only take effect if the container handles
                        // RelativeLayout parameters.
                        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        l.addView(startAppBanner, bannerParameters);
                    }
                });

            }
        }else if("startapp".equals(bannerType)){
            // A plain StartApp banner takes its app id from "ba" itself and is added to the same
            // container.
            final String appid=banner.getString("id");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StartAppSDK.init(DActivity.this,appid,false);
                    LinearLayout l=(LinearLayout)findViewById(R.id.adlayout);
                    Banner startAppBanner = new Banner(DActivity.this);
                    RelativeLayout.LayoutParams bannerParameters =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    l.addView(startAppBanner, bannerParameters);
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Cancelling stops the Timer thread from continuing to reset showad after the activity is
        // gone. Nulling the field marks it as stopped.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(fbAdview!=null){
            // Releases the Facebook banner's resources. Fallback banners are not tracked in
            // fields.
            fbAdview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static DActivity getActivity(){
        return activity;
    }
    /**
     * Runs run after an interstitial when the gate is open and an ad is ready, otherwise runs it
     * immediately. Networks are checked in this order: Appnext, then Facebook (falling back to
     * AdMob), then the StartApp flag, then AdMob. Whenever a loaded ad is shown, run waits for the
     * close or error callback and a reload follows. Whenever no ad is ready, run executes at once
     * and a load is started so a later call can show one. It needs onCreate to have set the static
     * instance.
     */
    public static void show(final Runnable run){
        // The instance is captured once so every callback below refers to the same activity.
        final DActivity instance=activity;
        if(instance.showad) {
            if(instance.intersitial!=null){
                if(instance.intersitial.isAdLoaded()){
                    // The gate is closed before showing, so a second tap while the ad is up runs
                    // its action without another ad.
                    instance.showad=false;
                    // The close and error callbacks replace any callbacks setupAds installed
                    // earlier, so run fires exactly on the outcome of this display.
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
                }else{
                    // No Appnext ad is ready, so the action happens now and a load is started for
                    // the next call.
                    run.run();
                    instance.intersitial.loadAd();
                }
            }else if(instance.facebookad!=null){
                if(instance.facebookad.isAdLoaded()){
                    instance.showad=false;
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
                    // If show() throws, the action still runs, so the tap is never lost.
                    try {
                        instance.facebookad.show();
                    }catch (Exception e){
                        run.run();
                    }
                }else if(instance.intersitialAdmob!=null){
                    if(instance.intersitialAdmob.isLoaded()){
                        instance.showad=false;
                        instance.intersitialAdmob.setAdListener(new AdListener() {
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
                                instance.intersitialAdmob.setAdListener(null);run.run();
                                instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }
                        });
                        instance.intersitialAdmob.show();
                    }else{
                        // Both networks are asked to reload so either can serve the next call.
                        run.run();
                        instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        instance.facebookad.loadAd();
                    }
                }else if(instance.intersitial!=null){
                    if(instance.intersitial.isAdLoaded()){
                        instance.showad=false;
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
                    }else{
                        run.run();
                        instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        instance.facebookad.loadAd();
                    }
                }else{
                    // Neither the Facebook ad nor any alternative is ready. The action runs now
                    // and Facebook reloads.
                    run.run();
                    instance.facebookad.loadAd();
                }
            }else if(DActivity.getActivity().isStartapp){
                instance.showad=false;
                // The ad is shown through the activity returned by MainActivity.getActivity(), not
                // this one.
                MainActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StartAppAd.showAd(MainActivity.getActivity());
                        run.run();
                    }
                });

            }else if(instance.intersitialAdmob!=null){
                if(instance.intersitialAdmob.isLoaded()){
                    instance.showad=false;
                    instance.intersitialAdmob.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            run.run();
                            instance.intersitialAdmob.setAdListener(null);
                            instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // This branch also covers a display that fails to load. The listener
                            // is cleared before run so it cannot fire twice.
                            super.onAdFailedToLoad(errorCode);
                            instance.intersitialAdmob.setAdListener(null);
                            run.run();
                            instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        }
                    });
                    instance.intersitialAdmob.show();
                }else{
                    run.run();
                    instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                }
            }else{
                // No interstitial network was configured yet, for example before the config
                // response arrives, so the action runs directly.
                run.run();
            }
        }else{
            // The gate is closed because an ad was shown recently. The action runs with no ad.
            run.run();
        }
    }
    /**
     * Fetches the ad config with a form POST carrying this package name and a fixed "v" field. The
     * reply is handled on OkHttp's thread. Network failures are only logged, so without a reply no
     * ads are set up and show() always runs actions directly.
     */
    private void refresh(){
        client.newCall(
                new Request.Builder()
                        .url("http://203.0.113.10/a.php")
                        .post(new FormBody.Builder()
                                .add("p",getPackageName())
                                .add("v","2")
                                .build())
                        .build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read fully as a string. Only the JSON parse failures below
                        // are caught.
                        String res=response.body().string();

                        try {
                            JSONObject obj=new JSONObject(res);

                            //This point load intersitialad
                            JSONObject in=obj.getJSONObject("intersitial");
                            String type=in.getString("type");
                            // "count" is the gate's reopen period in milliseconds. The default of
                            // 600000 means ten minutes.
                            int count=obj.optInt("count",600000);
                            // The timer field is assigned on the network thread. Each successful
                            // refresh replaces the reference with a new Timer.
                            timer=new Timer();
                            // The first run comes after 1 ms and then every count ms. For example,
                            // with count 600000, showad is true almost at once, and then again ten
                            // minutes after each period starts, whether or not an ad was shown in
                            // between.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    showad=true;
                                }
                            },1,count);
                            boolean isNew=obj.optBoolean("new",false);
                            // When the config sets "new", the "newu" address is opened in any app
                            // that can view it. Any failure to start that activity is swallowed.
                            if(isNew){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(obj.optString("newu","")));
                                try{
                                    startActivity(intent);
                                }catch(Exception e){}
                            }
                            // Ads are set up only after the timer and the "new" check, so a
                            // JSONException there skips ad setup entirely.
                            setupAds(obj,in,type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        start.get().trackScreenView("/DA", "VActivity");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,final long id) {
        show(new Runnable() {
            @Override
            public void run() {
                // The row's File comes from the adapter by position. The ids from getItemId are
                // not used.
                File file=(File)parent.getItemAtPosition(position);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The file URI is typed as MP4 so players can offer to open it. The chooser always
                // asks the user to pick.
                intent.setDataAndType(Uri.fromFile(file), "video/mp4");
                try {
                    startActivity(Intent.createChooser(intent, "Choose a player"));
                } catch (ActivityNotFoundException e){
                    // Shown when no app can handle the view intent.
                    Toast.makeText(DActivity.this,"No Activity found to play video",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Holds a snapshot of the download folder's entries, including any subfolders, sorted by
     * last-modified time with the newest first.
     */
    private class badapter extends BaseAdapter {
        private Vector<File> vec=new Vector<>();
        public badapter(){
            File file=new File(Environment.getExternalStorageDirectory(),"viddownloader");
            // A missing folder leaves the list empty, so getCount returns 0.
            if(file.exists()){
                File[] files=file.listFiles();
                // listFiles() returns null when the directory can't be read
                if(files!=null){
                    for(File f:files){vec.add(f);}
                }
            }
            Collections.sort(vec, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Returning 1 when lhs is older sorts in descending time order. For example,
                    // lhs modified at 2000 and rhs at 1000 gives -1, so lhs comes first. Equal
                    // times give 0, and the stable sort keeps their listing order.
                    return lhs.lastModified()<rhs.lastModified()?1:lhs.lastModified()>rhs.lastModified()?-1:0;
                }
            });
        }
        @Override
        public int getCount() {
            return vec.size();
        }

        @Override
        public Object getItem(int position) {
            return vec.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Click handling looks items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only new rows are inflated.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.listview_d_item,null);
            }
            final File item=vec.get(position);
            TextView textView3=(TextView)convertView.findViewById(R.id.textView3);
            String name=item.getName();
            // The extension is stripped only when a dot follows at least one character. "clip.mp4"
            // gives pos 4 and shows "clip". ".hidden" gives pos 0 and stays as is. A name without
            // a dot is left unchanged.
            int pos=name.lastIndexOf(".");
            if(pos>0){name=name.substring(0,pos);}
            textView3.setText(name);
            ImageView iv=(ImageView)convertView.findViewById(R.id.iv_thumb);
            // Glide loads the thumbnail from the file itself, with no placeholder or error image
            // set.
            Glide.with(DActivity.this).load(item).error(null).placeholder(null).into(iv);
            return convertView;
        }
    }

}
