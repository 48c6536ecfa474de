/*
 * Configures a WebView subclass the same way from every constructor and reports page start, page
 * finish, title and load progress to one onWV listener. JavaScript, zoom controls and a wide
 * viewport are enabled, while geolocation and script-opened windows are disabled. Events are
 * dropped until setListener is called.
 */
package com.lorderel.free.download.videodownloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WV extends WebView {


    /**
     * There is only one listener; setListener replaces the previous one, and null is tolerated
     * because every callback checks it.
     */
    private onWV listener;
    public WV(Context context) {
        super(context);
        // All five constructors call initWV, so the setup does not depend on which constructor
        // layout inflation uses.
        initWV();
    }

    public WV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWV();
    }

    public WV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWV();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWV();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WV(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWV();
    }

    public void setListener(onWV l){
        this.listener =l;
    }
    private void initWV(){
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(listener != null){
                    listener.onPageFinished();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(listener != null){
                    listener.onPageStarted();
                }
            }
        });
        WebSettings settings =getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setGeolocationEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(listener != null){
                    listener.onTitle(title);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(listener != null)
                    listener.onProgress(newProgress);
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch calls MainActivity.show with an empty task, then returns false so the
                // touch still reaches the WebView for scrolling and clicks.
                MainActivity.show(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                return false;
            }
        });
    }
    public interface onWV{
        void onPageFinished();
        void onPageStarted();
        void onTitle(String title);
        void onProgress(int progress);
    }
}
