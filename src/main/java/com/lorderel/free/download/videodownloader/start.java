/*
 * Application class that keeps a process-wide cache from page URL to stream lookup result and
 * supplies the analytics tracker. The tracker uses a fixed server URL and site id. get() works
 * only after onCreate has stored the instance.
 */
package com.lorderel.free.download.videodownloader;

import java.util.TreeMap;

import org.piwik.sdk.PiwikApplication;
import org.piwik.sdk.Tracker;

public class start extends PiwikApplication {

    /**
     * Keyed by the exact URL string; entries last until the process ends or onLowMemory clears
     * them.
     */
    public static TreeMap<String ,streaminfo> map =new TreeMap<>();
    public static streaminfo getUrl(String url){
        return map.get(url);
    }
    /**
     * The first entry wins, so a later result for the same URL, even a success after an error, is
     * ignored.
     */
    public static void addUrl(String url, streaminfo stream){
        synchronized (map){
            if(!map.containsKey(url))
                map.put(url,stream);
        }
    }

    @Override
    public void onLowMemory() {
        // Clearing also drops cached error entries, so those URLs can be looked up again.
        map.clear();
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        // Stored before the tracker is first used two lines below through get().
        appInstance =this;
        super.onCreate();

        get().trackAppDownload(this, Tracker.ExtraIdentifier.APK_CHECKSUM);
    }
    public start(){
        super();
    }
    private static start appInstance;
    public static Tracker get() {
        return appInstance.getTracker();
    }

    @Override
    public String getTrackerUrl() {
        return "http://203.0.113.1:9122/w/piwik.php";
    }

    @Override
    public Integer getSiteId() {
        return 45;
    }
}
