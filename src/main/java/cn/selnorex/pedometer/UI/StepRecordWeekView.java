/*
 * Draws a seven-day step bar chart with a red dashed reference line, a draggable vertical cursor
 * and a step label for the day under that cursor. Callers call setContentSize, then setSpace, then
 * setData2 (or setData), in that order, because each reads fields the one before it sets. onDraw
 * reads the AllRecordData entries stored by setData2 together with stepHeight, maxData, marginTop
 * and mDrawOffset. onTouchEvent moves mDrawOffset with the finger, chooses selectIndex and
 * showDesc, and asks for a redraw.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewStepWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.lbb.w00x.R;

import java.util.List;

public class StepRecordWeekView extends View {

    private static final String TAG = "StepRecordWeekView";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mWidth, mHeight;
    private int textOffsetY;
    private int mSpace;
    /**
     * Bar heights in pixels, one per day; the array is fixed at seven, so both loaders accept at
     * most seven entries.
     */
    private int[] stepHeight = new int[7];
    private int mContentWidth, mContentHeight;
    private int[] mData;
    private Object[] mObj;
    private float average;
    private int leftOffset, rightOffset, topOffset;
    private int downX, moveX, distance;
    private int downY, moveY;
    /**
     * Pixel x of the cursor line, kept between 0 and rightOffset by onTouchEvent.
     */
    private int mDrawOffset;//当前被移动到的偏移地址
    private int mSaveOffset;//上次偏移的地址
    private boolean showDesc = true;
    /**
     * Index (0..6) of the day whose step count is printed beside the cursor; below 4 the text sits
     * right of the line, otherwise left of it.
     */
    private int selectIndex;
    /**
     * Only ever raised by setData and setData2, never reset, so it holds the largest value seen
     * across every load on this instance.
     */
    private float maxData;
    /**
     * Y of the bar baseline; bars grow upward from it and date labels sit just below it.
     */
    private int lineSize, marginTop;
    private int target;
    /**
     * Assigned only by the single-argument constructor; onDraw uses it to build the step label.
     */
    private Context context;


    private List<AllRecordData> mList;

    public StepRecordWeekView(Context context) {
        super(context);
        // Text is scaled by the activity's static scale factor; onDraw later switches the size to
        // 10 scaled units.
        mPaint.setTextSize(12 * TabSportsNewStepWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);

        this.context = context;
    }

    public StepRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StepRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bar baseline y; must be set before drawing, since bar tops are measured up from it.
     */
    public void setMarginTop(int height) {
        marginTop = height;
    }

    /**
     * Must run before setSpace, which divides these sizes into bar slots.
     */
    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    public void setSpace(int space) {
        mSpace = space;
        // Eight bar widths plus seven gaps fill the width, e.g. width 800 and space 20 give (800 -
        // 140) / 8 = 82.
        mWidth = (mContentWidth - mSpace * 7) / 8;
        mHeight = mContentHeight;
        // Half a bar, so leftOffset is the x of the first bar's centre (41 in the example above).
        leftOffset = mWidth / 2;
        // Largest cursor offset allowed: 800 - 82 - 20 = 698 in the example above.
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewStepWeekActivity.scale);

        lineSize = (int) (1 * TabSportsNewStepWeekActivity.scale);
        Log.d(TAG, "==mSpace:" + mSpace);
        Log.d(TAG, "==textOffsetY:" + textOffsetY);
        Log.d(TAG, "==lineSize:" + lineSize);
        Log.d(TAG, "==mWidth:" + mWidth);
        Log.d(TAG, "==mHeight:" + mHeight);
        Log.d(TAG, "==leftOffset:" + leftOffset);
        Log.d(TAG, "==rightOffset:" + rightOffset);
        Log.d(TAG, "==topOffset:" + topOffset);
    }

    /**
     * Requires setSpace first, because heights are taken from mHeight, topOffset and textOffsetY.
     */
    public void setData(int[] data) {
        mData = data;
        int count = 0;
        for (int i = 0; i < mData.length; ++i) {
            if (mData[i] != 0) {
                Log.d(">>>", "==>>" + i + ":" + mData[i]);
            }
            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            count += mData[i];
        }
        // Integer division over a fixed seven days, whatever the array length.
        average = count / 7;

        for (int i = 0; i < mData.length; ++i) {
            float p;
            if (maxData == 0) {
                p = 1;
            } else {
                // Fraction of the bar area left empty above the bar, e.g. max 8000 and value 2000
                // give 0.75; with every value zero p stays 1.
                p = (maxData - mData[i]) / maxData;
            }
            int height = (int) ((mHeight - topOffset - textOffsetY) * p);
            stepHeight[i] = height;

        }
    }

    /**
     * Copies the list into mObj, which onDraw indexes from 0 to 6, so this must run with at least
     * seven entries before the first draw.
     */
    public void setData2(List<AllRecordData> list, int target) {
        this.target = target;
        Object[] obj = new Object[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            obj[i] = list.get(i);
        }
        mObj = obj;

        float count = 0;
        for (int i = 0; i < mObj.length; ++i) {
            AllRecordData data = (AllRecordData) mObj[i];
            if (data.steps > maxData) {
                maxData = data.steps;
            }
            count += data.steps;
        }
        average = count / 7;

        for (int i = 0; i < mObj.length; ++i) {
            AllRecordData data = (AllRecordData) mObj[i];
            // A day whose steps equal the target gets height mContentHeight / 2 - textOffsetY,
            // e.g. 400 / 2 - 30 = 170.
            int height = (int) ((data.steps / this.target) * (mContentHeight / 2 - textOffsetY));
            stepHeight[i] = height;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The dashed line is drawn first, so bars and the cursor paint over it.
        DrawDottedLine(canvas);

        for (int i = 0; i < 7; ++i) {
            AllRecordData data = (AllRecordData) mObj[i];
            float cur = data.steps;
            float mStandard;

            // Colour thresholds use a floor of 1000 or 4000 so small weeks aren't all shown as
            // high; e.g. max 3000 gives a standard of 4000, thirds at 1333 and 2666.
            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }


            int left = i * (mWidth + mSpace);
            int top = stepHeight[i];
            if (cur <= 1f / 3 * mStandard) {
                mPaint.setColor(getResources().getColor(
                        R.color.draw_low_color));
            } else if (cur > 1f / 3 * mStandard
                    && cur <= 2f / 3 * mStandard) {
                mPaint.setColor(getResources().getColor(
                        R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(
                        R.color.draw_hight_color));
            }


            // Zero-step days draw no bar, only their date.
            if (cur > 0) {
                // Caps the height at marginTop - 2, so the bar top never goes above y = 2.
                if (top > marginTop)
                    top = marginTop - 2;
                canvas.drawRect(left, marginTop - top, left + mWidth, marginTop, mPaint);
            }

            mPaint.setColor(getResources().getColor(R.color.draw_line_color));
            // The cursor line is a lineSize-wide rectangle from the top down to the baseline,
            // redrawn on each pass of the loop.
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize,
                    marginTop, mPaint);

            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewStepWeekActivity.scale);
            // Centres each date under its bar: slot start i * (mWidth + mSpace) plus half a bar.
            canvas.drawText(data.date, ((mWidth * i) + (mSpace * i)
                    + leftOffset), marginTop + textOffsetY, mPaint);

        }

        int leftStart;
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            leftStart = leftOffset + mDrawOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // For later days the label is right-aligned and pulled left by two text offsets so it
            // ends left of the cursor.
            leftStart = (leftOffset) + mDrawOffset - textOffsetY * 2;
        }
        AllRecordData data = (AllRecordData) mObj[selectIndex];

        // showDesc is cleared by onTouchEvent while the cursor sits in a gap; zero-step days print
        // no label.
        if (showDesc && data.steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText((int) data.steps + " " + context.getString(R.string.my_daily_steps), leftStart,
                    textOffsetY * 2, mPaint);
        }
    }

    /**
     * 绘制虚线
     */
    private void DrawDottedLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        Path path = new Path();

        // Horizontal line at half the content height less the text offset, across the full width;
        // dashes are 20 px on, 10 px off.
        path.moveTo(0,(mContentHeight-textOffsetY)/2);
        path.lineTo(mContentWidth,(mContentHeight-textOffsetY)/2);
        PathEffect effects = new DashPathEffect(new float[]{20, 10, 20, 10}, 0);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event.getX()  " + event.getX());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saving the offset at touch-down lets each move add the total drag distance to
                // where the cursor started.
                int middle = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Offsets between 0 and leftOffset snap to 0, not to leftOffset.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }

                // Both divisions give the same slot unless offset + leftOffset falls within the
                // first mSpace pixels of a slot; e.g. with width 40, space 10 and leftOffset 20,
                // offset 40 gives 1 and 1 (day 1 selected), while offset 30 gives 0 and 1
                // (description hidden).
                if ((mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace) == (mDrawOffset
                        + leftOffset)
                        / (mWidth + mSpace)) {
                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);
                    showDesc = true;
                } else {
                    showDesc = false;
                }
                if (selectIndex > 6) {
                    selectIndex = 6;
                }

                // Triggers onDraw so the cursor, selection and label follow the finger.
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps move and up events of the same gesture coming to this view.
        return true;
    }

}
