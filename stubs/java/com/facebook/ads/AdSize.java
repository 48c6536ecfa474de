/*
 * Stand-in for Facebook Audience Network (an ad service that is not had here): no ad ever loads,
 * no callback fires, showing does nothing.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
