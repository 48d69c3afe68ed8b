/*
 * Builds a full-width popup from a bottom layout in which the album and find buttons both call the
 * one listener the caller gives, so that listener must tell the two apart itself. The cancel
 * button only dismisses the popup, and the transparent background with focus lets it close on
 * outside touches and the back key.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvebex.android.R;

/**
 * 底部弹出的上传方式选择框（相册、发现、取消）
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = View.inflate(context, R.layout.layout_select_bottom_window, null);
        ((Button) view.findViewById(R.id.btn_album)).setOnClickListener(itemsOnClick);
        ((Button) view.findViewById(R.id.btn_find)).setOnClickListener(itemsOnClick);
        // Cancel is handled here and never reaches the caller's listener.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so touches and back presses go to the popup; setting a background drawable is
        // what lets a PopupWindow close on an outside touch on older Android releases.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
