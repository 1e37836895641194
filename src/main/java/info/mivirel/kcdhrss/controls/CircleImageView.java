/*
 * Draws an ImageView's picture through a circular clip whose diameter is the smaller of the view's
 * width and height.
 */
package info.mivirel.kcdhrss.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView
{

    /**
     * One Path is reused on every draw so onDraw allocates nothing. It is reset each time because
     * the view's size can change.
     */
    private final Path path = new Path();

    public CircleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float w = getWidth(), h = getHeight();
        path.reset();
        path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the picture is drawn inside it. A
        // 200x100 view gives a circle of radius 50 centred at (100,50).
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
