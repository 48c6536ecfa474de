/*
 * Stand-in for the Appnext SDK (an ad service that is not had here): no ad ever loads,
 * no callback fires, showing does nothing.
 */
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded();
}
