/*
 * Draws an identity card image as a framing guide, scaled into a rectangle centred in the view.
 * The rectangle is recomputed from a side border and the card proportions whenever the size
 * changes or the low-pixel flag flips, and the card drawable is rescaled to fill it. onDraw only
 * blits that bitmap, and getMaskRect returns null until the first size change.
 */
package com.landatia.plugins.ocr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.landatia.plugins.ocr.R;

public class MaskRectView extends View {
    private boolean isLowPixelDevice = false;

    private Rect mMaskRect;
    private Paint mPaint;

    private Bitmap cardMaskBitmap = null;

    /**
     * Card proportions: the rectangle height is its width times CARD_WIDTH over CARD_HEIGHT, so
     * the mask is taller than it is wide.
     */
    public static final int CARD_WIDTH = 428;
    public static final int CARD_HEIGHT = 270;

    public MaskRectView(Context context) {
        super(context);
        init();
    }

    public MaskRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cardMaskBitmap != null) {
            canvas.drawBitmap(cardMaskBitmap, mMaskRect.left, mMaskRect.top, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMaskRect(w, h);
    }

    private void initMaskRect(int w, int h) {
        if (isLowPixelDevice) {
            // Low-pixel devices get a narrower border, one eighth of the width instead of one
            // fifth, so their mask is larger.
            mMaskRect = computeMaxRectInCenter(getWidth() / 8, w, h);
        } else {
            mMaskRect = computeMaxRectInCenter(getWidth() / 5, w, h);
        }
        resizeCard();
    }

    private void resizeCard() {
        // The drawable is decoded again on each recompute. It is scaled separately on each axis,
        // so the bitmap exactly fills the rectangle even if that stretches it.
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.id_card);
        int cardWidth = sourceBitmap.getWidth();
        int cardHeight = sourceBitmap.getHeight();
        //  获得新的宽高
        int newCardWidth = mMaskRect.width();
        int newCardHeight = mMaskRect.height();
        // 计算缩放比例
        float scaleWidth = (float) newCardWidth/cardWidth;
        float scaleHeight = (float) newCardHeight/cardHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        cardMaskBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, cardWidth, cardHeight, matrix, true);
    }

    public boolean isLowPixelDevice() {
        return isLowPixelDevice;
    }

    public void setLowPixelDevice(boolean lowPixelDevice) {
        // Only a real change recomputes the rectangle, using the current view size.
        if (isLowPixelDevice != lowPixelDevice) {
            isLowPixelDevice = lowPixelDevice;
            initMaskRect(getWidth(), getHeight());
        }

    }

    public Rect getMaskRect() {
        return mMaskRect;
    }

    /**
     * For a 1080 by 1920 view with border 216, the width is 648 and the height is 648*428/270 =
     * 1027.2, which fits under 1920. That gives top 446.4, left 216 and Rect(216, 446, 864, 1473).
     * If the height does not fit, the border grows by one pixel per pass until it does.
     */
    public static Rect computeMaxRectInCenter(float suggestBorderWidth, float width, float height) {
        float suggestWidth = computeSuggestWidth(suggestBorderWidth, width);
        float suggestHeight = computeSuggestHeight(suggestWidth, height);
        // the border is widened before each new attempt, so the right edge uses the same border
        while (suggestHeight == -1) {
            suggestBorderWidth += 1;
            suggestWidth = computeSuggestWidth(suggestBorderWidth, width);
            suggestHeight = computeSuggestHeight(suggestWidth, height);
        }
        float top = height / 2 - suggestHeight / 2;
        float left = width / 2 - suggestWidth / 2;
        return new Rect((int) left, (int) top, (int) (width - suggestBorderWidth), (int) (suggestHeight + top));
    }

    private static float computeSuggestWidth(float suggestBorderWidth, float width) {
        float suggestWidth = width - suggestBorderWidth * 2;
        // For a non-negative border this loop does not run, and the width is the view width minus
        // both borders.
        while (suggestWidth > width) {
            suggestBorderWidth = suggestBorderWidth - 1;
            suggestWidth = width - suggestBorderWidth * 2;
        }
        return suggestWidth;
    }

    private static float computeSuggestHeight(float suggestWidth, float height) {
        float suggestHeight = suggestWidth * CARD_WIDTH / CARD_HEIGHT;
        // -1 marks a height that does not fit strictly inside the view, which makes the caller
        // widen the border and try again.
        if (height > suggestHeight) {
            return suggestHeight;
        }
        return -1;
    }
}
