/*
 * Draws a 24-bar chart of steps per hour, coloured by each hour's height against a scale, with
 * hour marks beneath and a cursor line the user drags sideways. Call order matters:
 * setContentSize, then setSpace to derive bar width and offsets, then setMarginTop and setData,
 * since setData scales heights by marginTop. onDraw reads the prepared data. While the cursor sits
 * over a bar rather than a gap, onDraw prints that hour and its step count beside the line.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.lbb.w00x.R;

public class StepRecordView extends View {

    private int mContentWidth;

    private int mContentHeight;

    /**
     * Gap in pixels between adjacent bars.
     */
    private int mSpace;

    private int topOffset;

    /**
     * Half a bar width; it shifts the hour marks and the cursor hit test to bar centres.
     */
    private int leftOffset;

    private int rightOffset;

    /**
     * X of the cursor line.
     */
    private int mDrawOffset;

    private int downX;

    private int downY;

    private int moveX;

    private int moveY;

    /**
     * Cursor position at ACTION_DOWN; moves are applied relative to it.
     */
    private int mSaveOffset;

    private int mWidth;

    private int mHeight;

    private int[] mData;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int textOffsetY;

    private int lineSize;

    private int average;

    /**
     * Hour under the cursor, 0 to 23, read by onDraw for the description.
     */
    private int selectIndex;

    private int distance;

    /**
     * Bar heights in pixels, one per hour.
     */
    private int[] stepHeight = new int[24];

    private int maxData;

    private int fu = 0;

    private boolean showDesc = true;

    /**
     * Baseline y of the bars and the full height a bar reaches at the top of the scale.
     */
    private int marginTop;

    private Context context;

    public void setMarginTop(int value) {
        this.marginTop = value;
    }

    public StepRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public StepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    /**
     * For width 480 and space 4: bar width (480 - 92) / 24 = 16, leftOffset 8 and rightOffset 460.
     * Needs setContentSize first.
     */
    public void setSpace(int space) {
        mSpace = space;
        mWidth = (mContentWidth - mSpace * 23) / 24;
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);
        lineSize = (int) (1 * TabSportsNewActivity.scale);
    }

    /**
     * Expects 24 values. It finds the maximum and the sum of the negative values, folds that sum
     * into the maximum hour, then sets each bar height against a scale chosen from the maximum.
     */
    public void setData(int[] data) {
        this.mData = data;
        int sum = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != 0) {
                Log.d(">>>", "==>>" + i + ":" + mData[i]);
            }
            if (mData[i] < 0) {
                fu += mData[i];
            }

            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            sum += mData[i];
        }
        // The maximum hour absorbs the sum of the negative values
        int[] tmp = new int[mData.length];
        for (int i = 0; i < mData.length; i++) {
            // Every hour that ties with the maximum receives the adjustment, not only the first.
            if (maxData == mData[i]) {
                tmp[i] = maxData + fu;
            } else {
                tmp[i] = mData[i];
            }
        }
        mData = tmp;
        average = sum / 24;
        for (int i = 0; i < mData.length; i++) {

            int mStandard = 0;

            // The scale is 1000 up to a maximum of 1000, 4000 up to 4000, and above that the
            // maximum itself, so it always reaches the top. For example, a maximum of 2500 with
            // marginTop 200 uses 4000, giving that hour 125 px.
            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }
            float maxH = ((float) maxData / mStandard) * marginTop;
            mHeight = (int) (maxH);
            float flaot1 = ((float) mData[i] / mStandard * marginTop);
            stepHeight[i] = (int) (flaot1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < 24; i++) {
            int cur = mData[i];
            int mStandard = 0;

            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }
            int startX = i * (mWidth + mSpace);
            // Thirds of the scale pick the colour; with scale 4000, up to about 1333 is low, up to
            // about 2667 is mid and above that is high.
            if (cur <= 1 / 3.0f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (cur > 1 / 3.0f * mStandard && cur <= 2 / 3.0f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            int top = marginTop - stepHeight[i];
            // Clamped so a negative value draws an empty bar instead of one reaching below the
            // baseline.
            if (top > marginTop) {
                top = marginTop;
            }
            canvas.drawRect(startX, top, startX + mWidth, marginTop, mPaint);

        }
        mPaint.setColor(getResources().getColor(R.color.draw_line_color));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
        int textX = 0;
        // From hour 12 on, the text is placed left of the line so it stays inside the view.
        if (selectIndex < 12.0f) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = leftOffset + mDrawOffset + textOffsetY * 2;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = leftOffset + mDrawOffset - textOffsetY * 2;
        }

        if (showDesc) {

            // Hours with no positive count get no description.
            if (mData[selectIndex] > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(selectIndex + " " + context.getString(R.string.sleeps_hint_hours), textX, textOffsetY,
                        mPaint);
                canvas.drawText(mData[selectIndex] + " " + context.getString(R.string.my_daily_steps), textX,
                        textOffsetY * 2 + 4, mPaint);
            }

        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Marks sit at quarter widths shifted by half a bar, roughly under the bars for hours 0,
        // 6, 12 and 18.
        canvas.drawText("0", leftOffset, this.marginTop + textOffsetY, mPaint);
        canvas.drawText("6", leftOffset + mContentWidth * 1 / 4, this.marginTop + textOffsetY, mPaint);
        canvas.drawText("12", leftOffset + mContentWidth * 2 / 4, this.marginTop + textOffsetY, mPaint);
        canvas.drawText("18", leftOffset + mContentWidth * 3 / 4, this.marginTop + textOffsetY, mPaint);
        canvas.drawText("23", mContentWidth - leftOffset * 2, this.marginTop + textOffsetY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int startX = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                // Below leftOffset the cursor snaps to 0, and it cannot pass the right edge of the
                // last bar.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset + mWidth) {
                    mDrawOffset = rightOffset + mWidth;
                }
                // Show the description only while the line is over a bar, not over the gap between bars
                if ((mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace) == (mDrawOffset + leftOffset) / (mWidth + mSpace)) {
                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);
                    showDesc = true;
                } else {
                    showDesc = false;
                }
                if (selectIndex > 23) {
                    selectIndex = 23;
                }

                postInvalidate();
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Always consuming the event keeps the move events coming after ACTION_DOWN.
        return true;
    }
}
