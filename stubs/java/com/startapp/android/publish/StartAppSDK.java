/*
 * Stand-in for the StartApp SDK (an ad service that is not had here): no ad ever loads,
 * showing does nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
