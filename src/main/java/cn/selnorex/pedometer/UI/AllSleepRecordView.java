/*
 * Draws a week of sleep durations as seven bars rising from a baseline at marginTop, with a dashed
 * red reference line, a vertical cursor the user drags sideways, and a caption showing the hours
 * under the cursor. Callers set content size, then spacing, then marginTop and data. setData fills
 * sleepHeight, which onDraw reads by index for the first seven entries. onTouchEvent updates
 * mDrawOffset, selectIndex and showDesc and requests a redraw; onDraw uses those three to place
 * the cursor and the caption.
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

import cn.selnorex.pedometer.activity.TabSportsNewSleepWeekActivity;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每周睡眠
 */
public class AllSleepRecordView extends View
{

    private static final String TAG = "AllSleepRecordView";

    private int mContentWidth;

    private int mContentHeight;

    private int mWidth;

    private int mHeight;

    private int mSpace;

    private int mDrawOffset;

    private int leftOffset;

    private int topOffset;

    private int rightOffset;

    private int target;

    private int mSaveOffset;

    private Context mContext;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<AllSleepRecordData> mList;
    /**
     * Holds a copy of the list passed to setData, cast back to AllSleepRecordData on each read.
     * onDraw indexes 0 to 6 and selectIndex, so it must hold at least seven entries.
     */
    private Object mObj[];

    private double maxData;

    private double average;

    private int lineSize;

    private int textOffsetY;

    private int standard;

    private int standardHeight;

    private int pageCount;// 可以点击的步数页数

    private int selectIndex;// 当前点击显示第几天数据

    private ArrayList<Integer> sleepHeight = new ArrayList<Integer>();
    /**
     * Set false while the cursor sits in the first mSpace pixels of a slot, which hides the hours
     * caption.
     */
    private boolean showDesc = true;
    /**
     * Y of the bar baseline: bars grow upward from it, the cursor runs from 0 down to it, and
     * dates are drawn textOffsetY below it.
     */
    private int marginTop;

    public void setMarginTop(int marginTop)
    {
        this.marginTop = marginTop;
    }

    public AllSleepRecordView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public AllSleepRecordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AllSleepRecordView(Context context)
    {
        super(context);
        mPaint.setTextSize(
                12.0F * TabSportsNewSleepWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public void setContentSize(int width, int height)
    {
        mContentWidth = width;
        mContentHeight = height;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    public void setSpace(int space)
    {
        mSpace = space;
        // Eight bar widths and seven gaps fill the width: 720 wide with space 10 gives (720 - 70)
        // / 8 = 81, leftOffset 40 and rightOffset 720 - 81 - 10 = 629.
        mWidth = (mContentWidth - (mSpace * 7)) / 8;
        mHeight = mContentHeight - textOffsetY * 2;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;

        textOffsetY = (int) (10 * TabSportsNewSleepWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewSleepWeekActivity.scale);
    }

    public void setData(List<AllSleepRecordData> list, int target)
    {

        this.target = target;
        mObj = new Object[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            mObj[i] = list.get(i);
        }
        double sum = 0;
        for (int i = 0; i < mObj.length; i++)
        {
            AllSleepRecordData asrd = (AllSleepRecordData) mObj[i];

            if (asrd.dsleeps > maxData)
            {
                maxData = asrd.dsleeps;
            }
            sum += asrd.dsleeps;
        }
        average = sum / 7;
        for (int i = 0; i < mObj.length; i++)
        {
            AllSleepRecordData asrd = (AllSleepRecordData) mObj[i];

            // Height scales against the target, not the maximum. Six hours toward a target of 8,
            // with mContentHeight 400 and textOffsetY 20, gives 0.75 * (200 - 20) = 135. Sleep
            // above the target yields bars taller than that span.
            int height = (int) (asrd.dsleeps / target * ((mContentHeight / 2) - textOffsetY));
            sleepHeight.add(height);
        }
    }

    public void setStandard(int standard)
    {
        this.standard = standard;
        float s = 0.5f;// 默认为二分之一
        if (maxData != 0)
        {
            if (maxData - standard > 0)
            {
                s = ((float) (maxData - standard)) / (float) maxData;
            }
            else
            {
                s = 0;
            }
        }
        // Same fraction as the step chart: max 9 and standard 7 give 2/9 of (mHeight -
        // textOffsetY). A standard at or above the max gives 0.
        int height = (int) (s * (mHeight - textOffsetY));
        standardHeight = height;
    }

    private LoadCallBack loadCallBack;

    public void setLoadCallBack(LoadCallBack l)
    {
        loadCallBack = l;
    }

    public interface LoadCallBack
    {

        void load();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        DrawDottedLine(canvas);

        for (int i = 0; i < 7; i++)
        {

            AllSleepRecordData asrd = (AllSleepRecordData) mObj[i];
            double cur = asrd.dsleeps;

            // Colour bands are thirds of the best night or standard, whichever is larger, and the
            // colours are read from resources.
            double mStandard = maxData > standard ? maxData : standard;
            int left = i * (mWidth + mSpace);
            int height = sleepHeight.get(i);
            if (cur <= 1.0F / 3 * mStandard)
            {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            }
            else if (cur > 1.0F / 3 * mStandard && cur <= 2.0F / 3 * mStandard)
            {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            }
            else
            {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            if(cur>0)
            {
                // A bar taller than the baseline is clamped so its top lands at y = 2, not above
                // the view. Zero-sleep days draw no bar.
                if(height>marginTop)
                {
                    height=marginTop-2;
                }
                canvas.drawRect(left, marginTop-height, left + mWidth, marginTop, mPaint);


            }


            mPaint.setColor(getResources().getColor(R.color.draw_line_color));

            // The cursor is a lineSize-wide vertical strip at mDrawOffset, drawn at the same place
            // on every loop pass.
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);


            // 绘制时间
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            // This text size stays on the paint, so the caption below is also drawn at 10 scaled
            // units.
            mPaint.setTextSize(
                    10.0F * TabSportsNewSleepWeekActivity.scale);
            // leftOffset is half a bar width, so this centres each date under bar i, which starts
            // at i * (mWidth + mSpace).
            canvas.drawText(asrd.date, leftOffset + mWidth * i + mSpace * i,
                    marginTop + textOffsetY, mPaint);



        }
        int x;
        // For the first four days the caption starts right of the cursor; for later days it is
        // right-aligned to end left of it.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            x = mDrawOffset + leftOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            x = mDrawOffset + leftOffset - textOffsetY * 2;
        }

        AllSleepRecordData asrd = (AllSleepRecordData)mObj[selectIndex];
        if (showDesc && asrd.dsleeps > 0) {
            // 绘制当天睡眠值
            mPaint.setColor(Color.parseColor("#000000"));
            // Two decimals, then the localized hours word: 7.5 becomes "7.50 " followed by the
            // hint string.
            String str = String.format("%.2f",asrd.dsleeps) +" " + mContext.getString(R.string.sleeps_hint_hours);
            canvas.drawText(str, x, textOffsetY * 2, mPaint);
        }

    }


    private void DrawDottedLine(Canvas canvas) {
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);

        Path path = new Path();
        // The dashed line sits at half of the height minus textOffsetY, so 400 and 20 give y =
        // 190. Along it, 20 pixels drawn and 10 blank repeat.
        path.moveTo(0, (mContentHeight - textOffsetY) / 2);
        path.lineTo(mContentWidth, (mContentHeight - textOffsetY) / 2);

        float[] intervals = new float[]{20, 10, 20, 10};
        PathEffect effects = new DashPathEffect(intervals, 0);
        paint.setPathEffect(effects);

        canvas.drawPath(path, paint);
    }

    private int downX;

    private int downY;

    private int distance;

    private int moveX;

    private int moveY;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                int center = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Stores the offset at touch-down so each move adds the whole drag since then, not
                // the change since the last event.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Offsets left of leftOffset snap to 0, not to leftOffset, and offsets past
                // rightOffset clamp to it.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Both quotients agree only when p = mDrawOffset + leftOffset lies at least mSpace
                // into its slot of width mWidth + mSpace. With stride 91 and space 10, p = 140
                // selects day 1, while p = 100 gives 0 and 1, so the caption is hidden.
                if ((mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace) == (mDrawOffset
                        + leftOffset) / (mWidth + mSpace)) {
                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);
                    showDesc = true;
                } else {
                    showDesc = false;
                }
                // 超过边界防止报错
                if (selectIndex > 6) {
                    selectIndex = 6;
                }
                postInvalidate();
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true for every action keeps the gesture's move events coming to this view.
        return true;
    }
}
