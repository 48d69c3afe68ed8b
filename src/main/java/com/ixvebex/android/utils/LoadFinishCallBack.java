/*
 * Callback that receives the loaded data as an untyped object when loading finishes.
 */
package com.ixvebex.android.utils;

public interface LoadFinishCallBack {
    public void loadFinish(Object data);
}
