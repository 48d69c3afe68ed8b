/*
 * Draws its drawable through one Matrix. fit() resets that matrix to a centred fit of the whole
 * image and records the fit's scale as baseScale. A pinch goes through a ScaleGestureDetector,
 * which scales about the fingers' focus point, clamped between baseScale and four times baseScale.
 * A one-finger drag pans the image, but only while it is zoomed past the fit. Setting a new
 * drawable or changing the view's size refits and drops any zoom. Whether the image is zoomed also
 * decides whether the parent may take the touch.
 */
package android.alltuu.com.newalltuuapp.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view for the big-photo viewer: the photo is fitted to the view, can be zoomed with two
 * fingers (1x to 4x) and moved while zoomed.
 */
public class MatrixImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The scale at which the image exactly fits the view. Zoom limits are measured against this
     * value, not against 1.
     */
    private float baseScale = 1f;
    /**
     * Last position of the panning finger, so each move applies only the change since the previous
     * event.
     */
    private float lastX, lastY;

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // The new scale is clamped to the allowed range. Example: with a fit of 0.5 and a
                // current scale of 2.0 (already 4x), pinching out by 1.5 asks for 3.0 but gets
                // 2.0, so the applied ratio is 1.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * factor));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                // When the zoom falls back to the fit scale, the image is refitted and re-centred,
                // because scaling about a focus point can leave it off-centre.
                if (target <= baseScale) {
                    fit();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the drawable to fit the view and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        // There is nothing to fit without a drawable, a laid-out size or a positive intrinsic
        // size; in that case the current matrix is left as it is.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        baseScale = currentScale();
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales are ever applied, so the X scale alone gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the pan logic runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the pan continues from the finger that stays, so
                // the image does not jump by the distance between the two fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // getX() reads pointer 0, and panning only with a single pointer keeps a pinch
                // from also moving the image.
                if (event.getPointerCount() == 1 && currentScale() > baseScale) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last position is updated even when nothing was panned, so a later pan starts
                // from where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Unzoomed, the pager behind takes the swipe.
        getParent().requestDisallowInterceptTouchEvent(currentScale() > baseScale);
        // Consuming every event keeps the whole gesture coming to this view and its detector.
        return true;
    }
}
