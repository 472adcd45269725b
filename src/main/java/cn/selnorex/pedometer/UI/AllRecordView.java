/*
 * Draws one filled vertical bar per step record, with the step count above it and the date below,
 * coloured by how close the steps come to a goal. Callers must call setContentSize, then setSpace,
 * then setData, then setStandard, because each step reads sizes or maxData set by the one before
 * it. setData turns each record into a gap measured down from the top of the chart. onDraw adds
 * textHeight to that gap to place the top of each bar.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * 每周运动柱状图
 */
public class AllRecordView extends View {

    private int mContentWidth;

    private int mContentHeight;

    /**
     * Width of one bar: seven bars share the content width with eight spacing gaps.
     */
    private int mZWidth;

    /**
     * Y coordinate of the bar bottoms: the content height minus two text rows, which leaves room
     * for the date labels.
     */
    private int mZHeight;

    private int mSpace;

    private int mDrawOffset;

    private int leftOffset;

    private int topOffset;

    private int rightOffset;

    private int mSaveOffset;

    private int pageCount;// 可以点击的步数页数

    private int selectIndex;// 当前点击显示第几天数据

    private LoadCallBack loadCallBack;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Indices 0 to 2 are the low, mid and high bar colours, 3 is the step-number text and 4 is the
     * date text.
     */
    private String[] mColor = new String[] {
            "#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"
    };

    private List<AllRecordData> data;

    /**
     * Empty space above each bar, in the same order as data.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();

    private float average;

    private float maxData;

    private int lineSize;

    private int textHeight;

    private int textOffsetY;

    private int standard;

    private int standardHeight;

    public interface LoadCallBack {
        void load();
    }

    public AllRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AllRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllRecordView(Context context) {
        super(context);
        // Only this constructor sets the text size, colour, alignment and fill style on mPaint.
        mPaint.setTextSize(
                12.0F * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setSpace(int space) {
        mSpace = space;
        // Example: width 700 and space 10 give (700 - 80) / 7 = 88 pixels per bar.
        mZWidth = (mContentWidth - (mSpace * 8)) / 7;
        textHeight = (int)(12.0F * TabSportsNewActivity.scale);
        mZHeight = mContentHeight - textHeight * 2;
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = mZHeight / 10;
        textOffsetY = (int)(10 * TabSportsNewActivity.scale);
        lineSize = (int)(1 * TabSportsNewActivity.scale);
    }

    public void setData(List<AllRecordData> data) {
        // Integer division, so 20 records give 2 pages.
        pageCount = data.size() / 7;
        float sum = 0;
        this.data = data;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).steps > maxData) {// 取最大值
                maxData = data.get(i).steps;
            }
            sum += data.get(i).steps;
        }
        // An empty list makes this 0 / 0, which is NaN for a float.
        average = sum / data.size();

        for (int i = 0; i < data.size(); i++) {
            float step = 1;// 默认为一
            if (maxData != 0) {
                // The gap is the fraction below the maximum: with a max of 10000, a record of 5000
                // steps gives 0.5, or 114 px when mZHeight is 252 and textHeight is 24.
                step = (maxData - data.get(i).steps) / maxData;
            }
            int height = (int)(step * (mZHeight - textHeight));
            stepHeight.add(height);
        }
    }

    public void setStandard(int standard) {
        this.standard = standard;
        float s = 0.5f;// 默认为二分之一
        if (maxData != 0) {
            // A goal at or above the maximum puts the line at the top (0); a max of 10000 with a
            // goal of 8000 gives 0.2.
            if (maxData - standard > 0) {
                s = (maxData - standard) / maxData;
            } else {
                s = 0;
            }
        }
        int height = (int)(s * (mZHeight - textHeight));
        standardHeight = height;
    }

    public void setLoadCallBack(LoadCallBack l) {
        loadCallBack = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            float cur = data.get(i).steps;
            // Thirds are taken of the larger of max and goal: with goal 9000 and max 6000, up to
            // 3000 steps is red, up to 6000 is blue, and above that is green.
            float mStandard = maxData > standard ? maxData : standard;
            if (cur <= 1.0F / 3 * mStandard) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > 1.0F / 3 * mStandard && cur <= 2.0F / 3 * mStandard) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }

            // Bar i starts after i + 1 gaps and i bars: with space 10 and width 88, bar 2 starts
            // at 206.
            int left = mSpace * 1 + (mZWidth + mSpace) * i;

            // 绘制矩形
            canvas.drawRect(left + mDrawOffset,
                    stepHeight.get(i) + textHeight,
                    left + mZWidth + mDrawOffset, mZHeight, mPaint);

            // 上部的数字
            if (data.get(i).steps != 0) {
                mPaint.setColor(Color.parseColor(mColor[3]));
                String step = "" + data.get(i).steps;
                // The baseline sits textHeight / 1.2 below the gap, which is just above the bar
                // top at gap + textHeight.
                canvas.drawText(step, left + mZWidth / 2 + mDrawOffset,
                        stepHeight.get(i) + (int)(textHeight / 1.2), mPaint);
            }
            // 日期
            mPaint.setColor(Color.parseColor(mColor[4]));
            // Dates are centred under each bar, one text row below the bar bottoms.
            canvas.drawText(data.get(i).date, left + mZWidth / 2 + mDrawOffset,
                    mZHeight + textHeight * 1, mPaint);
        }
    }

    private int moveX;

    private int moveY;

    private int downX;

    private int downY;

    private int distance;
}
