/*
 * Stand-in for xUtils' ViewUtils (com.lidroid.xutils, not served by any registry). inject binds fields marked
 * with xUtils' view annotations; the app has no such annotations, so there is nothing to bind.
 */
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Object handler, View view) {
    }
}
