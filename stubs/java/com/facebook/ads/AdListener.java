/*
 * Stand-in for Facebook Audience Network (an ad service that is not had here): no ad ever loads,
 * no callback fires, showing does nothing.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
