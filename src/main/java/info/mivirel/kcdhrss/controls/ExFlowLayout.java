/*
 * Places children in rows that wrap, left to right. onMeasure and onLayout each walk the children
 * with the same wrapping rule: the first sizes the group from the children's measured sizes, and
 * the second positions the children from those same sizes. onLayout depends on the measurements
 * that onMeasure stores, so any change to the break rule must be made in both methods. GONE
 * children are skipped everywhere.
 */
package info.mivirel.kcdhrss.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import info.mivirel.kcdhrss.R;

/**
 * Lays its children out left to right, starting a new line when a child does not fit.
 * Spacing between children comes from the FlowLayout attributes horizontalSpacing and
 * verticalSpacing.
 */
public class ExFlowLayout extends ViewGroup {
    /**
     * Both spacings are in pixels, read once from the layout attributes, and default to 0.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    public ExFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
        // The TypedArray must be recycled after reading; the values were already copied into the
        // fields.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The usable line width is the space inside the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width imposes no limit, so every child stays on a single line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test lets a child wider than the line sit alone on its own line instead of
            // leaving an empty line. With maxWidth 100, spacing 10 and children 60 and 50, x is 70
            // after the first child and 70+50=120>100, so the second child wraps.
            if (x > 0 && !unbounded && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            // The width is recorded before the spacing is added, so trailing spacing never widens
            // the group.
            width = Math.max(width, x);
            x += horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the top of the last line plus that line's height, plus padding;
        // resolveSize then fits each total to the parent's spec.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The line width here comes from the final bounds, which can differ from the width used
        // during measuring.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // This is the same break test as in onMeasure, but with no exception for an unbounded
            // width.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // Offsets within a line start at the padding, so x and y stay relative to the content
            // area.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
