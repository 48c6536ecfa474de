/*
 * Stand-in for the StartApp SDK (an ad service that is not had here): no ad ever loads,
 * showing does nothing.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/** A plain empty banner view. */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
