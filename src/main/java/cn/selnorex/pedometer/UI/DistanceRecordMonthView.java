/*
 * Draws a month of daily distances as a bar chart with up to 31 slots. It also draws a red dashed
 * reference line, odd day numbers under the bars, and a vertical cursor the user can drag, with
 * the selected day's distance printed near the top. Setup must run in order: setContentSize, then
 * setSpace, which derives slot geometry from the content size, then setData, which scales bars
 * using the content height and textOffsetY, then setStandard, which reads maxData. onTouchEvent
 * moves mDrawOffset and selectIndex and requests a redraw, and onDraw reads them together with
 * data and stepHeight.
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

import cn.selnorex.pedometer.activity.TabSportsNewDistanceMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceRecordMonthView extends View
{

    /**
     * Shared by every drawing step and restyled repeatedly in onDraw, so the text size and colour
     * left by one frame carry into the next until reset.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    /**
     * Width of one bar in pixels; the horizontal pitch of a slot is mZWidth + mSpace.
     */
    private int mZWidth;
    private int mZHeight;

    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int textOffsetY;
    private int lineSize;
    /**
     * Bar heights in pixels, matched to data by index; setData appends to it and nothing here
     * clears it.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private int target;
    private List<AllRecordData> data;
    private int standardHeight;
    private int marginTop;
    private float average;
    private float maxData;
    private int standard;
    /**
     * X position of the cursor in pixels; mSaveOffset holds its value at touch down so a drag is
     * applied relative to it.
     */
    private int mDrawOffset;
    private int mSaveOffset;
    private int downX;
    private int downY;
    private int moveX;
    private int distance;
    private int pageCount;
    private int selectIndex;
    private Context context;

    /**
     * 0 prints miles and 1 prints kilometres; setData sets it from the heightunit preference.
     */
    private int lengthunit = 0;

    public DistanceRecordMonthView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DistanceRecordMonthView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Only this constructor styles the paint and stores context, which onDraw needs for the unit
     * strings.
     */
    public DistanceRecordMonthView(Context context)
    {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewDistanceMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public void setMarginTop(int top)
    {
        marginTop = top;
    }

    public void setContentSize(int width, int height)
    {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setSpace(int space)
    {
        mSpace = space;
        // Splits the width into 31 bars and 30 gaps. For example, width 620 and space 2 give (620
        // - 60) / 31 = 18 px bars, leftOffset 9, and rightOffset 620 - 18 - 2 = 600, the largest
        // cursor offset.
        mZWidth = (mContentWidth - mSpace * 30) / 31;
        mZHeight = mContentHeight;
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = mZHeight / 10;
        // Reads the activity's static scale at this moment, so later changes to it do not reach
        // textOffsetY or lineSize.
        textOffsetY = (int) (10 * TabSportsNewDistanceMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewDistanceMonthActivity.scale);

    }

    public void setData(List<AllRecordData> data, int targetDrawLine)
    {
        target = targetDrawLine;

        String sunit = (String) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
        // A missing preference leaves lengthunit at its previous value; "0" selects miles and any
        // other string selects kilometres.
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }

        this.data = data;
        pageCount = data.size() / 31;

        float  sum = 0;
        float distance;

        for (int i = 0; i < data.size(); i++)
        {
            // Divides dist by 1000 and rounds to two decimals: 1234 becomes 123.4, which rounds to
            // 123 and gives 1.23.
            distance = Math.round(((float) data.get(i).dist / 1000 * 100f)) / 100f;
            // maxData is not reset here, so a larger maximum from an earlier setData call stays in
            // force.
            if (distance > maxData)
            {
                maxData = distance;
            }
            sum = sum + distance;
        }
        // Empty data makes this 0 / 0, which is NaN for floats.
        average = sum / data.size();
        for (int i = 0; i < data.size(); i++)
        {
            distance = Math.round(((float) data.get(i).dist / 1000 * 100f)) / 100f;
            int height =
                    (int) (distance / targetDrawLine * (mContentHeight / 2 - textOffsetY));
            stepHeight.add(height);
        }

    }

    public void setStandard(int standard)
    {
        this.standard = standard;
        // rate is the share of maxData above the standard: 0.5 with no data, 0 once the standard
        // is reached, and for maxData 10 with standard 6 it is 0.4, so standardHeight is 40
        // percent of mZHeight - textOffsetY.
        float rate = 0.5f;
        if (maxData != 0)
        {
            if (maxData - standard > 0)
            {
                rate = (maxData - standard) / maxData;
            } else
            {
                rate = 0f;
            }
        }

        int h = (int) ((mZHeight - textOffsetY) * rate);
        standardHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The reference line is painted first so the bars cover it.
        DrawDottedLine(canvas);
        for (int i = 0; i < data.size(); i++)
        {
            float cur = Math.round(((float) data.get(i).dist / 1000 * 100f)) / 100f;
            // Colour bands are thirds of the larger of maxData and standard; with 9, a day up to 3
            // is low, above 3 up to 6 is mid, and above 6 is high.
            float mStandard = maxData > standard ? maxData : standard;
            int left = i * (mZWidth + mSpace);
            int top = stepHeight.get(i);
            if (cur <= 1.0f / 3 * mStandard)
            {
                mPaint.setColor(this.getResources().getColor(R.color.draw_low_color));
            }
            else if (cur > 1.0f / 3 * mStandard && cur <= 2.0f / 3 * mStandard)
            {
                mPaint.setColor(this.getResources().getColor(R.color.draw_mid_color));
            }
            else
            {
                mPaint.setColor(this.getResources().getColor(R.color.draw_hight_color));
            }
            if (cur > 0)
            {
                // Bars grow upward from the baseline marginTop, and a height taller than marginTop
                // is cut to marginTop - 2 so the bar top stays at y 2; a day of zero gets no bar.
                if (top > marginTop) top = marginTop - 2;
                canvas.drawRect(left, marginTop - top, left + mZWidth, marginTop, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(7 * TabSportsNewDistanceMonthActivity.scale);
            // Labels only odd days 1, 3, ... 31, centred under their bar.
            if ((i + 1) % 2 == 1)
            {
                canvas.drawText("" + (i + 1), left + mZWidth / 2, marginTop + textOffsetY * 1, mPaint);
            }

        }
        // 对准线
        mPaint.setColor(this.getResources().getColor(R.color.draw_line_color));

        // The cursor is a lineSize-wide strip from the top down to the baseline at mDrawOffset.
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);

        mPaint.setTextSize(10 * TabSportsNewDistanceMonthActivity.scale);
        int left = 0;
        // For the first fifteen days the text is left-aligned to the right of the cursor; later
        // days are right-aligned to its left, keeping the text inside the view.
        if (selectIndex < 15)
        {
            mPaint.setTextAlign(Paint.Align.LEFT);
            left = mDrawOffset + leftOffset + textOffsetY * 1;

        } else
        {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            left = mDrawOffset + leftOffset - textOffsetY * 1;
        }

        // An empty list sets selectIndex to -1 in onTouchEvent; the size check here keeps that
        // from being used as an index.
        if (data.size() > 0 && data.size() > selectIndex) {
            // Unlike the bars, this printed value skips the two-decimal rounding before
            // formatting.
            float cur = (float) (data.get(selectIndex).dist / 1000.0);

            if (cur > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                if (lengthunit == 0) {
                    String distance = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(cur)));
                    canvas.drawText(distance + " " + context.getString(R.string.feetmiles), left, textOffsetY * 2, mPaint);
                } else {
                    String distance = TimesrUtils.getFormatData(String.valueOf(cur));
                    canvas.drawText(distance + " " + context.getString(R.string.km), left, textOffsetY * 2, mPaint);
                }
            }
        }

    }

    //绘制虚线
    private void DrawDottedLine(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);

        //设置线条宽度
        paint.setStrokeWidth(4);

        Path path = new Path();
        //参数是线段的开始坐标
        path.moveTo(0, (mContentHeight - textOffsetY) / 2);
        //参数是线段的结束坐标
        path.lineTo(mContentWidth, (mContentHeight - textOffsetY) / 2);

        //设置虚线的间隔和点的长度
        PathEffect effects = new DashPathEffect(new float[] { 20, 10, 20, 10 }, 0);

         //设置画笔
        paint.setPathEffect(effects);

        //绘制路径，Paint 参数决定了虚线的效果
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                int startX = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                // An offset below leftOffset snaps to 0 rather than to leftOffset, and one past
                // rightOffset stops at rightOffset.
                mDrawOffset = mSaveOffset + distance;
                if (mDrawOffset < leftOffset)
                {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset)
                {
                    mDrawOffset = rightOffset;
                }
                // Adding half a bar width before dividing by the pitch picks the slot. With 18 px
                // bars and 2 px gaps, offset 45 gives (45 + 9) / 20 = 2, the third day, which is
                // then capped to the last index of data.
                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                if (selectIndex >= data.size())
                {
                    selectIndex = data.size() - 1;
                }
                postInvalidate();
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true claims the gesture, so move events keep arriving after the down.
        return true;
    }
}
