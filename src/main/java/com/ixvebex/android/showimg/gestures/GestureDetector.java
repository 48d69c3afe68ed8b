/*
 * Takes touch events, reports whether scaling is under way, and passes gestures to a listener.
 */
package com.ixvebex.android.showimg.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
