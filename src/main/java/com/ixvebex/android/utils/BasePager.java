/*
 * Base for a page object that stores the context and builds its root view once, at construction,
 * through the subclass's initView.
 */
package com.ixvebex.android.utils;

import android.content.Context;
import android.view.View;

public abstract class BasePager {
    public Context context;
    public View view;

    public static final int CUT = 0;
    public static final int NOCUT = 1;


    public BasePager(Context context) {
        this.context = context;

        // initView runs inside the base constructor, before a subclass's own field initializers
        // have run.
        view = initView();
    }


    public View getRootView() {
        return view;
    }



    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract View initView();

    public abstract void onActivityCreated();

}
