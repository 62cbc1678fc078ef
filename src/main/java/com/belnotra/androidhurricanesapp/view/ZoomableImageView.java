package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the magnifier: the image is fitted and centred in the view; a pinch zooms it
 * between 1x (fitted) and the maximum zoom, and a drag pans the zoomed image without leaving a
 * gap at its edges. A new image of the same size (the next loop frame) keeps the current zoom.
 */
public class ZoomableImageView extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private int mMode = NONE;
    private PointF mLast = new PointF();
    /**
     * Zoom relative to the fitted image: 1 is fitted, mMaxZoom the largest.
     */
    private float mSaveScale = 1f;
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitToView();
    }

    /**
     * Largest zoom relative to the fitted image (MagnifierActivity: 3 in portrait, 4 in
     * landscape). A current zoom above it is brought down to it.
     */
    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
        if (mSaveScale > mMaxZoom) {
            float factor = mMaxZoom / mSaveScale;
            mSaveScale = mMaxZoom;
            mMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
            fixTranslation();
            setImageMatrix(mMatrix);
        }
    }

    /**
     * Back to the fitted, centred image.
     */
    public void reset() {
        mSaveScale = 1f;
        mMode = NONE;
        fitToView();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        onImageChanged();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onImageChanged();
    }

    private void onImageChanged() {
        // Called by ImageView's own constructor before init has run.
        if (mMatrix == null) {
            return;
        }
        if (mSaveScale == 1f) {
            fitToView();
        } else {
            fixTranslation();
            setImageMatrix(mMatrix);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        reset();
    }

    /**
     * Scales the image to fit the view, keeping its aspect ratio, and centres it.
     */
    private void fitToView() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float imageWidth = drawable.getIntrinsicWidth();
            float imageHeight = drawable.getIntrinsicHeight();
            float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f,
                    (viewHeight - imageHeight * scale) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view; on an axis where it is
     * larger, moves it back so that no gap shows at its edges.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        mMatrix.postTranslate(fixOffset(bounds.left, bounds.right, getWidth()),
                fixOffset(bounds.top, bounds.bottom, getHeight()));
    }

    private static float fixOffset(float start, float end, float viewSize) {
        float contentSize = end - start;
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mMode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    fixTranslation();
                    mLast.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                break;
        }
        setImageMatrix(mMatrix);
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = Math.max(mMinZoom, Math.min(mMaxZoom, mSaveScale * detector.getScaleFactor()));
            float factor = newScale / mSaveScale;
            mSaveScale = newScale;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            return true;
        }
    }
}
