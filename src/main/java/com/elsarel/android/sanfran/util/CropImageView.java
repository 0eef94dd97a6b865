/*
 * Builds an image matrix that scales the drawable to cover the padded view area and slides the
 * overflow by two offsets. The matrix is rebuilt whenever the offsets, the drawable or the frame
 * change, since each one alters the result, and it is applied only while the scale type is MATRIX.
 */
package com.elsarel.android.sanfran.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that, with ScaleType.MATRIX, scales its image to fill the view and shows the part the
 * offsets choose: 0 shows the left (top) edge, 1 the right (bottom) edge.
 */
public class CropImageView extends ImageView {
    /**
     * Both offsets start at 0.5, which centres the crop; values outside 0..1 push the image past
     * an edge.
     */
    private float mWidthOffset = 0.5f;
    private float mHeightOffset = 0.5f;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOffset(float widthOffset, float heightOffset) {
        mWidthOffset = widthOffset;
        mHeightOffset = heightOffset;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Run after super so getWidth and getHeight already hold the new size.
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Before layout the size is zero, and drawables without a size report -1; in those cases
        // the old matrix stays.
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides, e.g. a 200x100 image in a 100x100
        // view gives max(0.5, 1) = 1, so 100 pixels of width overflow.
        float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The overflow is negative, so in that example offset 0 keeps the left edge, 0.5 shifts by
        // -50 and 1 shifts by -100 to show the right edge.
        matrix.postTranslate((viewWidth - imageWidth * scale) * mWidthOffset,
                (viewHeight - imageHeight * scale) * mHeightOffset);
        setImageMatrix(matrix);
    }
}
