/*
 * Stand-in for Google Mobile Ads (an ad service that is not had here): no ad ever loads,
 * no callback fires, showing does nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
