/*
 * Draws a 24-bar chart with one value per hour, colours each bar by where it falls on a rounded-up
 * scale, and lets the user drag a vertical indicator across the bars to read one hour's value in
 * kcal. Call setContentSize before setSpace, which derives bar width and offsets from the content
 * width. Call setMarginTop before setData, which scales each bar against marginTop. onDraw reads
 * the cached heights and selection. onTouchEvent moves the indicator, picks the hour under it and
 * requests a redraw.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesDayActivity;
import cn.lbb.w00x.R;

public class CaloriesRecordDayView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel height of each hour's bar, filled by setData; its fixed length of 24 is how many
     * entries setData scales.
     */
    private int[] stepHeight = new int[24];
    /**
     * Raw per-hour values; must hold at least 24 entries because setData's scaling loop and onDraw
     * both index 0 to 23.
     */
    private float[] mData;

    // 图表的宽度、高度、边界宽度
    private int mWidth, mHeight, mSpace, mContentWidth, mContentHeight, marginTop;
    /**
     * maxData starts at 0 and is only raised by setData, never lowered.
     */
    private float maxData, average;
    /**
     * mDrawOffset is the indicator's x position, moved by dragging; leftOffset is half a bar width
     * and rightOffset the start of the last bar slot.
     */
    private int mDrawOffset, leftOffset, rightOffset, topOffset;
    private Context mContext;

    public CaloriesRecordDayView(Context context) {
        super(context);
        // Only this constructor sizes the text by the activity's static scale and stores the
        // context that onDraw uses for its label strings.
        mPaint.setTextSize(12 * TabSportsNewCaloriesDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);

        mContext = context;
    }

    public CaloriesRecordDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaloriesRecordDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentSize(int mContentWidth, int mContentHeight) {
        this.mContentWidth = mContentWidth;
        this.mContentHeight = mContentHeight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setSpace(int space) {
        this.mSpace = space;
        // Example: content width 480 and space 4 give (480 - 92) / 24 = 16 px bars, leftOffset 8
        // and rightOffset 480 - 16 - 4 = 460.
        mWidth = (mContentWidth - space * 23) / 24;
        mHeight = mContentHeight;

        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - space;

        topOffset = mHeight / 10;

        // textOffsetY is both the gap below the bars for axis labels and, doubled, the horizontal
        // gap between indicator and label; lineSize is the indicator width.
        textOffsetY = (int) (10 * TabSportsNewCaloriesDayActivity.scale);
        lineSize = (int) (1 * TabSportsNewCaloriesDayActivity.scale);
    }

    public void setData(float[] data) {
        this.mData = data;
        float total = 0;

        for (int i = 0; i < mData.length; i++) {
            if (mData[i] > maxData) {
                maxData = mData[i];
            }

            total += mData[i];
        }

        // The average always divides by 24, whatever the array length.
        average = total / 24f;

        float realStepHeight = 0f;
        for (int i = 0; i < stepHeight.length; i++) {
            // Scale ceiling: a maximum up to 50 uses 50, up to 200 uses 200, otherwise the maximum
            // itself; e.g. max 120 gives 200, so with marginTop 300 a value of 60 becomes 90 px.
            float f = maxData <= 50 ? 50
                    : maxData > 50 && maxData <= 200 ? 200
                    : maxData;
            realStepHeight = maxData / f * marginTop;
            // mHeight ends up as the pixel height of the tallest bar.
            mHeight = (int) realStepHeight;
            realStepHeight = mData[i] / f * marginTop;
            stepHeight[i] = (int) realStepHeight;
        }
    }

    private boolean showDesc = true;

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 24; i++) {
            float steps = mData[i];
            // Example: max 150 gives a standard of 200, so 60 draws low, 100 mid and 140 high
            // colour.
            float mStandard = maxData <= 100 ? 100
                    : maxData > 100 && maxData <= 200 ? 200
                    : maxData;

            if (steps <= 1 / 3f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (steps > 1 / 3f * mStandard && steps <= 2 / 3f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            int left = i * (mWidth + mSpace);
            // Bars grow upward from the baseline at y = marginTop; the clamp only changes a
            // negative height.
            int realHeight = marginTop - stepHeight[i];
            realHeight = realHeight > marginTop ? marginTop : realHeight;
            canvas.drawRect(left, realHeight, left + mWidth, marginTop, mPaint);
        }

        mPaint.setColor(getResources().getColor(R.color.draw_line_color));
        // Indicator line, lineSize wide, from the top down to the baseline.
        canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, marginTop, mPaint);

        int labelLeft = 0;
        // Labels for the first 12 hours go right of the indicator and later ones go left, so the
        // text stays inside the view.
        if (selectIndex < 12) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            labelLeft = leftOffset + mDrawOffset + textOffsetY * 2;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            labelLeft = leftOffset + mDrawOffset - textOffsetY * 2;
        }
        // The label shows only when the indicator sits on a bar and that hour's value is above
        // zero.
        if (showDesc && mData[selectIndex] > 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours), labelLeft, textOffsetY, mPaint);
            canvas.drawText(mData[selectIndex] + " " + mContext.getString(R.string.kcal), labelLeft, textOffsetY * 2 + 4, mPaint);
        }


        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Hour ticks sit at quarter widths shifted by half a bar; "23" is placed one bar width in
        // from the right edge.
        canvas.drawText("0", leftOffset, marginTop + textOffsetY, mPaint);

        canvas.drawText("6", leftOffset + mContentWidth * 1 / 4, marginTop + textOffsetY, mPaint);

        canvas.drawText("12", leftOffset + mContentWidth * 2 / 4, marginTop + textOffsetY, mPaint);

        canvas.drawText("18", leftOffset + mContentWidth * 3 / 4, marginTop + textOffsetY, mPaint);

        canvas.drawText("23", mContentWidth - leftOffset * 2, marginTop + textOffsetY, mPaint);

    }

    /**
     * Red dashed line, 20 px on and 10 px off, across the content width at half of (content height
     * minus textOffsetY).
     */
    private void DrawDottedLine(Canvas canvas) {
        Paint paint;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE); //不显示填充,只有边框
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4f);

        Path path = new Path();
        path.moveTo(0, (mContentHeight - textOffsetY) / 2);
        path.lineTo(mContentWidth, (mContentHeight - textOffsetY) / 2);
        PathEffect effects = new DashPathEffect(new float[]{20, 10, 20, 10}, 0);
        paint.setPathEffect(effects);//设置虚线效果
        canvas.drawPath(path, paint); //绘制虚线
    }

    private int mSaveOffset;

    private int downX, downY, moveX, moveY, distance;
    private int selectIndex;
    private int textOffsetY, lineSize;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int touchIndex = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();

                // Saving the offset at touch-down makes each move relative to where this drag
                // began, so a new drag continues from the last position.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:

                moveX = (int) event.getX();

                distance = moveX - downX;

                mDrawOffset = mSaveOffset + distance;

                // An offset left of half a bar snaps to 0; one past the last slot is held at
                // rightOffset plus a bar width.
                mDrawOffset = mDrawOffset < leftOffset ? 0 : mDrawOffset;
                mDrawOffset = mDrawOffset > rightOffset + mWidth ? rightOffset + mWidth : mDrawOffset;

                // 指示线落在柱子上时才选中并显示说明，落在间隔中则隐藏
                int curIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);
                // Example with 16 px bars, space 4 and leftOffset 8: offset 10 gives 14/20 and
                // 18/20, both 0, so hour 0 shows; offset 14 gives 18/20 = 0 but 22/20 = 1, so the
                // label hides.
                int nextIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (curIndex == nextIndex) {
                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);
                    showDesc = true;
                } else {
                    showDesc = false;
                }

                // Keeps the index inside the 24 hours when the indicator is dragged to the far
                // right.
                selectIndex = selectIndex > 23 ? 23 : selectIndex;

                this.postInvalidate();
                break;
        }
        super.onTouchEvent(event);

        // Returning true claims the gesture so later MOVE events keep arriving.
        return true;
    }

}
