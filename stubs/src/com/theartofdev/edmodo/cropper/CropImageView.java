/*
 * Stand-in for Android-Image-Cropper's CropImageView: shows a picture with a crop rectangle over
 * it. Dragging inside the rectangle moves it; dragging near one of its corners moves that corner.
 * The rectangle is kept in the picture's own pixels, so getCroppedImage needs no layout.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView here, while the library's CropImageView is a FrameLayout holding an image view
 * and a crop overlay, so ImageView methods act on the picture directly.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private final RectF crop = new RectF();
    private final Paint paint = new Paint();
    private int corner = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.YELLOW);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        crop.set(bm.getWidth() / 10f, bm.getHeight() / 10f, bm.getWidth() * 9 / 10f, bm.getHeight() * 9 / 10f);
    }

    /**
     * Cuts the bitmap as it stands, with no rotation or flip, unlike the library's, which applies
     * the view's rotation; the result is at least one pixel each way.
     */
    public Bitmap getCroppedImage() {
        int l = Math.max(0, Math.round(crop.left)), t = Math.max(0, Math.round(crop.top));
        int r = Math.min(bitmap.getWidth(), Math.round(crop.right)), b = Math.min(bitmap.getHeight(), Math.round(crop.bottom));
        return Bitmap.createBitmap(bitmap, l, t, Math.max(1, r - l), Math.max(1, b - t));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, crop);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                corner = nearCorner(p[0], p[1]);
                if (corner < 0 && !crop.contains(p[0], p[1])) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX, dy = p[1] - lastY;
                if (corner < 0) {
                    dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
                    float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
                    if (corner == 0 || corner == 2) crop.left = Math.min(x, crop.right - 1); else crop.right = Math.max(x, crop.left + 1);
                    if (corner < 2) crop.top = Math.min(y, crop.bottom - 1); else crop.bottom = Math.max(y, crop.top + 1);
                }
                invalidate();
                break;
            default:
                corner = -1;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right, -1 none within reach. */
    private int nearCorner(float x, float y) {
        float reach = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 12f;
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(corners[i][0] - x) <= reach && Math.abs(corners[i][1] - y) <= reach) {
                return i;
            }
        }
        return -1;
    }
}
