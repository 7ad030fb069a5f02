/*
 * Lets the user draw freehand strokes with a finger and keeps each stroke as a Stroke holding its
 * own color, width and Path. Touch events build the newest stroke. Every onDraw paints the
 * off-screen bitmap white, replays all kept strokes onto it and then copies that bitmap to the
 * screen, so undo and clear only need to change the list and invalidate. init must run before the
 * view draws, because onDraw and save use mBitmap. An optional DrawableView listener is told when
 * a stroke begins and when a non-empty drawing is cleared.
 */
package it.obvedor.wynote.paintdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View {
    /**
     * A move shorter than 4 pixels on both axes is ignored, which avoids adding tiny curve
     * segments from jitter.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private float mX, mY;
    private Path mPath;
    /**
     * Strokes are kept in drawing order. undo drops the last one, and onDraw replays them all from
     * the first.
     */
    private final ArrayList<Stroke> paths = new ArrayList<>();
    private int currentColor;
    private int strokeWidth;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Paint mPaint = new Paint();
    private DrawableView touchableView = null;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAlpha(0xff);
    }

    /**
     * The arguments are height then width, but createBitmap takes width first, so callers must
     * pass them in this order. init also sets the default black color and 20-pixel width used by
     * later strokes.
     */
    public void init(int height, int width) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        currentColor = Color.BLACK;
        strokeWidth = 20;
    }

    /**
     * Requires an earlier init, since it scales the existing bitmap. Stored stroke coordinates are
     * not scaled.
     */
    public void reInit(int height, int width) {
        mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);
        mCanvas = new Canvas(mBitmap);
    }

    public void setColor(int newColor) {
        currentColor = newColor;
    }

    public void setStrokeWidth(int newWidth) {
        strokeWidth = newWidth;
    }

    public void undo() {
        if (paths.size() != 0) {
            paths.remove(paths.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        if (paths.size() != 0) {
            paths.clear();
            invalidate();
            if (null != touchableView)
                touchableView.onRemoveDraw();
        }
    }

    public Bitmap save() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (mCanvas != null) {
            mCanvas.drawColor(Color.WHITE);
            // mPaint is shared by all strokes, so color and width are set again for each one
            // before it is drawn.
            for (Stroke fp : paths) {
                mPaint.setColor(fp.color);
                mPaint.setStrokeWidth(fp.strokeWidth);
                mCanvas.drawPath(fp.path, mPaint);
            }
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.restore();
    }

    private void touchStart(float x, float y) {
        mPath = new Path();
        // The stroke is added at touch-down so it shows while it is still being drawn. mPath stays
        // its live reference for touchMove and touchUp.
        Stroke fp = new Stroke(currentColor, strokeWidth, mPath);
        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        if (null != touchableView)
            touchableView.onAddDraw();
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Each step draws a curve to the midpoint, using the previous point as the control
            // point. For example, from (0,0) a move to (10,4) curves to (5,2).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // The path ends at a midpoint, so this straight line reaches the last recorded point.
        mPath.lineTo(mX, mY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
        }
        // Returning true keeps MOVE and UP events coming for the gesture. Other actions, such as
        // cancel, change nothing.
        return true;
    }

    public void setTouchableView(DrawableView drawableView) {
        touchableView = drawableView;
    }

    public interface DrawableView {
        void onAddDraw();

        void onRemoveDraw();
    }
}
