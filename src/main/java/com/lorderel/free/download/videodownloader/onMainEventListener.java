/*
 * Navigation commands the host sends to the browser fragment: load a typed address, reload, load
 * directly, stop, go back and go forward.
 */
package com.lorderel.free.download.videodownloader;

public interface onMainEventListener {
    void onEnterUrl(String url);
    void onReload();
    void onGo(String url);
    void onCancelLoad();
    void onBack();
    void onForward();
}
