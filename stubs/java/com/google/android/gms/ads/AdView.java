/*
 * Stand-in for Google Mobile Ads (an ad service that is not had here): no ad ever loads,
 * no callback fires, showing does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain empty banner view. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
