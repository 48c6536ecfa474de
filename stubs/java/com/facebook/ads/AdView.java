/*
 * Stand-in for Facebook Audience Network (an ad service that is not had here): no ad ever loads,
 * no callback fires, showing does nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain empty banner view. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
