/*
 * Draws a dark mask over the screen with a transparent hole over one highlighted view, plus a hint
 * image chosen by the page. The mask lives in a screen-size offscreen bitmap filled with
 * maskColor. Each onDraw punches the highlighted rectangle out of it with an alpha-0 DST_IN paint,
 * then copies it onto the view canvas and adds the page's bitmap. addHighLightView supplies the
 * bounds, and nextPage advances to at most page 3 and refills the mask.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.MeasureUtil;
import com.veldelin.simpleness.utils.UIUtils;

public class GuideView extends View {
    private Bitmap fingerBitmap, arrowsLeftBitmap, arrowsRightBitmap, bgBitmap;

    /**
     * Bounds of the highlighted view in this view's coordinates, set by addHighLightView.
     */
    private int top;
    private int left;
    private int right;
    private int bottom;
    /**
     * Alpha 0xcc is 204 of 255, about 80% opaque black.
     */
    private int maskColor = 0xcc000000;
    private Paint mPaint;
    private Canvas mCanvas;
    //屏幕大小
    private int screenW;
    private int screenH;

    private int statusBarHeight = 0;
    /**
     * Runs from 1 to 3 and starts at 1.
     */
    private int pageIndex = 1;
    private View videoView;

    private RectF rect;

    public GuideView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // cal must run first, because init sizes the mask bitmap from screenW and screenH.
        cal(context);
        init(context);
    }

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        // Flag 5 is ANTI_ALIAS_FLAG (1) plus DITHER_FLAG (4).
        this.mPaint = new Paint(5);
        this.mPaint.setARGB(0, 0, 0, 0);
        // DST_IN keeps the mask scaled by the source alpha, so drawing with alpha 0 makes the
        // covered area fully transparent.
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.mPaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.INNER));
        bgBitmap = MeasureUtil.createBitmapSafely(this.screenW, this.screenH, Bitmap.Config.ARGB_8888, 2);

        fingerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hand);
        arrowsLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrows_left);
        arrowsRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrows_right);
        // Without the mask bitmap the view cannot be built at all.
        if (bgBitmap == null)
            throw new RuntimeException("out of memery cause fgbitmap create fail");
        this.mCanvas = new Canvas(bgBitmap);
        this.mCanvas.drawColor(this.maskColor);
        rect = new RectF();
    }

    private void cal(Context context) {
        // The cast means a non-Activity context throws ClassCastException.
        int[] wh = MeasureUtil.getScreenSize((Activity) context);
        this.screenW = wh[0];
        this.screenH = wh[1];
        this.statusBarHeight = UIUtils.getStatusBarHeight(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view stays fully transparent until a view to highlight is given.
        if (videoView == null)
            return;
        rect.top = top;
        rect.bottom = bottom;
        rect.left = left;
        rect.right = right;
        // Reset each frame because the page-2 branch leaves the paint at alpha 150.
        this.mPaint.setARGB(0, 0, 0, 0);
        mCanvas.drawRoundRect(rect, 0, 0, mPaint);
        // The hole is cut before the mask is drawn, so each frame shows it.
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        if (pageIndex == 1) { // draw finger
            // Centers the finger on the highlight horizontally, two thirds down its height; for
            // example, with a width of 300 and a finger 100 wide, x is left + 100.
            canvas.drawBitmap(fingerBitmap, left + (videoView.getWidth() - fingerBitmap.getWidth()) / 2f, top + videoView.getHeight() / 3f * 2, null);
        } else if (pageIndex == 2) {
            canvas.drawBitmap(arrowsLeftBitmap, (screenW - arrowsLeftBitmap.getWidth()) / 2f, top + (videoView.getHeight() - arrowsLeftBitmap.getHeight()) / 2f, null);
            mPaint.setARGB(150, 0, 0, 0);
            rect.left = 0;
            rect.right = videoView.getWidth();
            // With alpha 150, the band from x 0 to the highlight's width keeps only 150/255 of its
            // mask alpha (204 becomes 120). This is drawn after the copy, so it shows on the next
            // onDraw.
            mCanvas.drawRoundRect(rect, 0, 0, mPaint);
        } else if (pageIndex == 3) {
            canvas.drawBitmap(arrowsRightBitmap, screenW - arrowsLeftBitmap.getWidth() - 15, top + (videoView.getHeight() - arrowsLeftBitmap.getHeight()) / 2f, null);
        }
    }

    public void addHighLightView(View videoView) {
        Rect rect = new Rect();
        videoView.getGlobalVisibleRect(rect);
        // The global rect counts from the screen top; subtracting the status bar height aligns it
        // with this view, so a status bar of 60 and a top of 500 give 440.
        rect.offset(0, -statusBarHeight);
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
        this.videoView = videoView;
        invalidate();
        setVisibility(View.VISIBLE);
    }

    public void nextPage() {
        // Clicks on the last page leave the index at 3.
        if (pageIndex == 3) return;
        pageIndex++;
        Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
        pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR wipes the old hole and any page-2 band, then the refill restores a full mask for
        // the next page's hole.
        mCanvas.drawPaint(pp);
        mCanvas.drawColor(maskColor);
        invalidate();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so views below the guide never receive them.
        return true;
    }
}
