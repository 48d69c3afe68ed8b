package com.ixvebex.android.utils;

public interface OnLowMemoryListener {
    /**
     * Callback method to be invoked when the application is in low memory
     * situation.
     */
    public void onLowMemoryReceived();
}
