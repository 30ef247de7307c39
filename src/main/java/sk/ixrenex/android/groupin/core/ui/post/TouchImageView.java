/*
 * Keeps the picture's placement in one Matrix, applied as the image matrix under the MATRIX scale
 * type. Pinches go through the ScaleGestureDetector, which changes zoom and post-scales the matrix
 * around the fingers. Drags go through the GestureDetector and move the picture only while zoom is
 * above 1. Both paths end in applyMatrix, which pulls the edges back into view. fitPicture returns
 * to the centred fit at zoom 1 when the drawable changes, when the size changes or on a double
 * tap, and canScrollHorizontally reads the same matrix for a parent pager.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be pinched to zoom (up to 4x), dragged while
 * zoomed, and reset with a double tap.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The zoom relative to the fitted picture, held between 1 and MAX_ZOOM and kept equal to the
     * scale added on top of the fit in the matrix.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays within 1 to 4. At zoom 3, a factor of 2 becomes
                // 4/3 and zoom ends at 4. At zoom 1.2, a factor of 0.5 becomes 1/1.2 and zoom ends
                // at 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitPicture();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of each gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * @return whether a zoomed picture can still pan in the given direction (negative: left)
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = pictureBounds();
        if (bounds == null || zoom <= 1f) {
            return false;
        }
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }

    private void fitPicture() {
        Drawable drawable = getDrawable();
        matrix.reset();
        zoom = 1f;
        // Until a drawable with a positive width is set and the view is laid out, the matrix stays
        // at identity. Later calls from setImageDrawable or onSizeChanged then fit it.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private RectF pictureBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Gives the picture's current on-screen rectangle in view coordinates.
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Keeps a zoomed picture from being dragged past its edges. */
    private void applyMatrix() {
        RectF bounds = pictureBounds();
        if (bounds != null) {
            float dx = 0;
            float dy = 0;
            // Clamps only an axis on which the picture covers the view. For a view 1000 wide with
            // bounds 50–1250, dx is -50, which closes the gap on the left.
            if (bounds.width() >= getWidth()) {
                dx = bounds.left > 0 ? -bounds.left : (bounds.right < getWidth() ? getWidth() - bounds.right : 0);
            }
            if (bounds.height() >= getHeight()) {
                dy = bounds.top > 0 ? -bounds.top : (bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0);
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }
}
