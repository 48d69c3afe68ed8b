/*
 * A circular progress view. setProgress clamps the value to 0 to max and asks for a redraw, and it
 * can be called from any thread. onDraw paints a full grey ring, then a green arc that starts at
 * the top and runs clockwise for the share done, then the number with a percent sign in the
 * centre.
 */
package android.alltuu.com.newalltuuapp.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上按进度 (0-100) 画出绿色圆弧，中间显示百分比。
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    /**
     * The field is volatile because setProgress may write it from an upload thread while onDraw
     * reads it on the main thread.
     */
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    /** 可在任意线程调用 (上传回调不在主线程)。 */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        // postInvalidate is used rather than invalidate because the caller may not be on the main
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a sixteenth of the width, with a minimum of 4 px. Insetting the oval by
        // half the stroke keeps the ring inside the view, so a 160 px view gets a 10 px ring.
        float stroke = Math.max(4, getWidth() / 16f);
        float half = stroke / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x2E, 0xA0, 0x43));
        // The arc starts at -90 degrees, which is twelve o'clock; a progress of 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent centres the text on the middle line rather than
        // resting its baseline there.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
