/*
 * Page-load start, page-load finish and title events that the browser fragment passes up to its
 * host.
 */
package com.lorderel.free.download.videodownloader;

public interface onWVListener {
        void onLoadFinish();
        void onLoad();
        void onTitle(String title);

    }
