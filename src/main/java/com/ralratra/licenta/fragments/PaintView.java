/*
 * Draws finger strokes and reports each finished gesture to registered IPaintView listeners. init
 * must run first: it makes mutable copies of the given bitmap, one shown on screen, one painted
 * white that collects the same strokes, a blank white reference and an untouched original. Touch
 * events build a list of smoothed paths that onDraw replays into both canvases. On lift, a gesture
 * with more than 8 recorded moves whose white copy differs from the blank one goes to
 * onDrawFinished, and then the strokes and both surfaces are reset.
 */
package com.ralratra.licenta.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PaintView extends View {

    public static final int DEFAULT_COLOR = Color.BLACK;
    /**
     * Moves shorter than 4 pixels on both axes are skipped, which thins out jitter.
     */
    private static final float TOUCH_TOLERANCE = 4;
    public static int BRUSH_SIZE = 63;
    private Bitmap mBitmap;
    private Bitmap whiteBitmap;
    private Bitmap initialBitmap;
    private Bitmap checkWhiteBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private Path mPath;
    private Canvas whiteCanvas;
    private int currentColor;
    private int strokeWidth;
    private ArrayList<FingerPath> paths = new ArrayList<>();
    private float mX, mY;
    /**
     * Listeners are kept in a HashSet: a listener added twice is notified once, and the
     * notification order is not fixed.
     */
    private Set<IPaintView> IPaintViewSet = new HashSet<>();
    /**
     * Counts move events seen while drawing is enabled since the last down event; a lift needs
     * more than 8 of them.
     */
    private int move;
    private boolean dontDraw = false;

    public interface IPaintView
    {
        void onDrawFinished(Bitmap bitmap);
        void onMove(float x, float y);
        void onUp(float x, float y);
        void onDown(float x, float y);


    }

    public PaintView(Context context) {
        this(context, null);

    }

    public PaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(255);

    }

    public void init(Bitmap bitmap, int layoutHeight, int layoutWidth) {
        move = 0;
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        whiteBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        checkWhiteBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        initialBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
        whiteCanvas = new Canvas(whiteBitmap);
        // whiteBitmap is the white surface that receives strokes and is reported to listeners.
        // checkWhiteBitmap stays blank white, to tell an empty drawing from a drawn one.
        whiteCanvas.drawColor(Color.WHITE);
        checkWhiteBitmap.eraseColor(Color.WHITE);
        currentColor = DEFAULT_COLOR;
        // stroke width scales with the layout area
        float a = layoutHeight * layoutWidth - 1065600 + 2.85426E06F;
        strokeWidth = (int) (a / 95142);

    }

    /**
     * Passing true stops stroke recording; listener touch callbacks fire either way.
     */
    public void disableDrawing(boolean drawing){
        dontDraw=drawing;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();


        // Every frame replays all paths of the current gesture onto both offscreen canvases, so
        // the white copy holds the same strokes as the screen.
        for (FingerPath fp : paths) {
            mPaint.setColor(fp.color);
            mPaint.setStrokeWidth(fp.strokeWidth);
            mPaint.setMaskFilter(null);
            mCanvas.drawPath(fp.path, mPaint);
            whiteCanvas.drawPath(fp.path, mPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        canvas.restore();
    }

    private void touchStart(float x, float y) {
        mPath = new Path();
        FingerPath fp = new FingerPath(currentColor, strokeWidth, mPath);
        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint between the last and current points, with the last point as
            // control, to smooth the stroke.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // Ends the path at the last accepted point, not at the lift position.
        mPath.lineTo(mX, mY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Listeners hear down, move and up even while drawing is disabled.
                onDown(x, y);
                move=0;
                if(!dontDraw){
                    touchStart(x, y);
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                if(!dontDraw){
                    touchMove(x, y);
                    invalidate();
                    move++;
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(x, y);
                if(!dontDraw){
                    // A NullPointerException, as when init has not run or no down event created a
                    // path, is swallowed, and the event still counts as consumed.
                    try {
                        touchUp();
                        // Restores the screen bitmap from the untouched original, wiping the
                        // strokes already drawn into it.
                        mBitmap = Bitmap.createBitmap(initialBitmap);
                        mCanvas.setBitmap(mBitmap);

                        // Short taps with 8 or fewer moves, and drawings identical to the blank
                        // white bitmap, are not reported.
                        if (move > 8 ){
                            if(!whiteBitmap.sameAs(checkWhiteBitmap))
                                onDrawFinished(whiteBitmap);
                        }else move=0;

                        // Listeners receive whiteBitmap itself, which is cleared here right after
                        // they return; a listener that keeps it must copy it first.
                        whiteCanvas.drawColor(Color.WHITE);
                        paths.clear();
                        invalidate();

                    } catch (NullPointerException e) {
                    }
                }

                break;
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void onDrawFinished(Bitmap bitmap) {
        for (IPaintView iPaintView : IPaintViewSet) {
            iPaintView.onDrawFinished(bitmap);

        }
    }

    private void onMove(float x, float y) {
        for (IPaintView iPaintView : IPaintViewSet) {
            iPaintView.onMove(x, y);

        }
    }

    private void onDown(float x, float y) {
        for (IPaintView iPaintView : IPaintViewSet) {
            iPaintView.onDown(x, y);

        }
    }

    private void onUp(float x, float y) {
        for (IPaintView iPaintView : IPaintViewSet) {
            iPaintView.onUp(x, y);
        }
    }

    /**
     * Null listeners are ignored on both add and remove.
     */
    public void addPaintViewListener(IPaintView iPaintView) {
        if (iPaintView != null) {
            IPaintViewSet.add(iPaintView);
        }
    }

    public void removePaintViewListener(IPaintView iPaintView) {
        if (iPaintView != null) {
            IPaintViewSet.remove(iPaintView);
        }
    }
}
