/*
 * Lets the user pan with one finger and pinch-zoom with two by driving the ImageView's matrix.
 * Each gesture starts from a snapshot in savedMatrix, and every move rebuilds matrix from that
 * snapshot plus the total change since the gesture began. mode records whether moves currently
 * pan, zoom or do nothing.
 */
package info.mivirel.kcdhrss.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that pans with one finger and zooms with two.
 */
public class ImageControl extends ImageView {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode = NONE;
    private Matrix matrix = new Matrix();
    /**
     * The matrix at the start of the current drag or zoom; moves are applied to this copy, not
     * added onto the last frame.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * The distance between the two fingers when the zoom began; later distances are divided by it.
     */
    private float oldDist;

    public ImageControl(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from where the current scale type has drawn the picture.
            matrix.set(getImageMatrix());
            // From now on, setImageMatrix controls the drawing, and this block does not run again.
            setScaleType(ScaleType.MATRIX);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // If the fingers are 10 px apart or less, no zoom starts and mode stays as it was,
                // so one-finger dragging goes on.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    // The midpoint between the fingers stays fixed on screen while scaling.
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // A finger moved from (100,100) to (130,90) translates the snapshot by
                    // (30,-10).
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // Fingers moving from 100 to 150 px apart give a 1.5x scale around mid.
                        float scale = newDist / oldDist;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture, so the remaining finger moves nothing until
                // a new down.
                mode = NONE;
                break;
        }
        // The matrix is applied on every event. Returning true keeps the whole gesture coming to
        // this view.
        setImageMatrix(matrix);
        return true;
    }

    /**
     * The distance between the first two pointers; it is only called on events that carry at least
     * two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
