/*
 * Draws a right triangle filled with the app's main color, sized from the width that
 * Utils.getWidth returns.
 */
package com.ixvebex.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ixvebex.android.R;

public class TriangleView extends View {

    public TriangleView(Context context) {
        super(context);
    }

    /** Draw the triangle */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_color));

        canvas.drawText("", 10, 200, paint);

        // With w from Utils.getWidth, the vertices are (0, w/2-100), (0, w/2) and (w/2, w/2); w =
        // 1080 gives (0,440), (0,540) and (540,540).
        Path path = new Path();
        path.moveTo(0, Utils.getWidth(getContext())/2-100); 
        path.lineTo(0, Utils.getWidth(getContext())/2); 
        path.lineTo(Utils.getWidth(getContext())/2, Utils.getWidth(getContext())/2); 
        path.close();

        // Paint's default FILL style fills the closed path instead of outlining it.
        canvas.drawPath(path, paint);


    }


}
