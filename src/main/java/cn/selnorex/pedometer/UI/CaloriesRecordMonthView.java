/*
 * Draws one bar per record for a month, in 31 slots across the content width, over a red dashed
 * guide line, and lets the user drag an indicator to show one day's value in kcal. Call
 * setContentSize before setSpace, which derives slot width, offsets and text offset. setData then
 * scales each record against the target using those sizes, and setStandard reads the maximum that
 * setData found. onDraw colours the bars against the larger of that maximum and the standard.
 * onTouchEvent moves the indicator, picks the record under it and requests a redraw.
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

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordMonthView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar heights in pixels, one per record, appended by setData in record order and read by index
     * in onDraw.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<>();
    private List<AllRecordData> data;

    // 图表的宽度、高度、边界宽度
    private int mZWidth, mZHeight, mSpace, mContentWidth, mContentHeight, marginTop;
    private float maxData, average;
    private int mDrawOffset, leftOffset, rightOffset, topOffset, lineSize, textOffsetY;
    private Context context;

    public CaloriesRecordMonthView(Context context) {
        super(context);
        // Only this constructor sets the paint's text size and stores the context used for the
        // kcal label.
        mPaint.setTextSize(12 * TabSportsNewCaloriesMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;

    }

    public CaloriesRecordMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaloriesRecordMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Example: content width 400 and space 3 give (400 - 90) / 31 = 10 px bars, leftOffset 5
        // and rightOffset 400 - 10 - 3 = 387.
        mZWidth = (mContentWidth - space * 30) / 31;
        mZHeight = mContentHeight;

        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - space;

        topOffset = mZHeight / 10;

        textOffsetY = (int) (10 * TabSportsNewCaloriesMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewCaloriesMonthActivity.scale);
    }

    private int pageCount, selectIndex;

    public void setData(List<AllRecordData> data, int target) {
        this.data = data;
        this.target = target;
        // Number of full 31-record pages: 62 records give 2, 30 give 0.
        this.pageCount = data.size() / 31;

        float total = 0;

        for (int i = 0; i < data.size(); i++) {
            // maxData keeps the largest value across calls, since it starts at 0 and is only
            // raised here.
            if (data.get(i).steps > maxData) {
                maxData = data.get(i).steps;
            }
            total += data.get(i).steps;
        }
        // An empty list makes this 0 / 0f, which is NaN.
        average = total / (float) data.size();

        for (int i = 0; i < data.size(); i++) {
            // A record equal to the target maps to half the content height minus textOffsetY, so
            // setSpace must already have set textOffsetY.
            int height = (int) (data.get(i).steps / this.target * (mContentHeight / 2 - textOffsetY));
            stepHeight.add(height);
        }
    }

    private int target, standard, standardHeight;

    public void setStandard(int standard) {
        this.standard = standard;
        float f;
        // With no data the standard marker sits halfway; otherwise f is the share of the maximum
        // above the standard, e.g. max 8000 and standard 6000 give 0.25, and a standard at or
        // above the maximum gives 0.
        if (maxData == 0) {
            f = 0.5f;
        } else {
            f = maxData - standard > 0 ? (maxData - standard) / maxData : 0;
        }
        standardHeight = (int) ((mZHeight - textHeight) * f);
    }

    private int textHeight;

    private LoadCallBack loadCallBack;

    /**
     * Stores the listener; a later call replaces an earlier one.
     */
    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dashed line is drawn first so the bars paint over it.
        DrawDottedLine(canvas);
        for (int i = 0; i < data.size(); i++) {
            float steps = data.get(i).steps;
            // Example: max 300 with standard 600 uses 600, so up to 200 draws low, up to 400 mid
            // and above that high colour.
            float mStandard = maxData > standard ? maxData : standard;

            int left = i * (mZWidth + mSpace);
            int realHeight = stepHeight.get(i);

            if (steps <= 1 / 3f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (steps > 1 / 3f * mStandard && steps <= 2 / 3f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            // Zero records draw no bar; a bar taller than the baseline is cut to stop 2 px below
            // the top.
            if (steps > 0) {
                realHeight = realHeight > marginTop ? marginTop - 2 : realHeight;
                canvas.drawRect(left, marginTop - realHeight, left + mZWidth, marginTop, mPaint);
            }

            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
            // Only odd day numbers (1, 3, 5 ...) are labelled, centred under their bar, so the 31
            // labels do not crowd.
            if ((i + 1) % 2 == 1) {
                canvas.drawText("" + (i + 1), left + mZWidth / 2, marginTop + textOffsetY * 1, mPaint);
            }
        }

        // Indicator line, lineSize wide, from the top down to the baseline.
        mPaint.setColor(getResources().getColor(R.color.draw_line_color));
        canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, marginTop, mPaint);

        mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
        int labelLeft = 0;
        // Records before index 15 put the label right of the indicator and later ones left,
        // keeping it on screen.
        if (selectIndex < 15) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            labelLeft = leftOffset + mDrawOffset + textOffsetY * 1;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            labelLeft = leftOffset + mDrawOffset - textOffsetY * 1;
        }
        // Guards the lookup, since selectIndex can be -1 or past the end when the list is empty or
        // short.
        if (data.size() > 0 && data.size() > selectIndex) {
            float steps = data.get(selectIndex).steps;
            if (steps > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(steps + " "+context.getString(R.string.kcal), labelLeft, textOffsetY * 2, mPaint);
            }
        }
    }

    /**
     * Red dashed line, 20 px on and 10 px off, at half of (content height minus textOffsetY),
     * across the content width.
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

    private int downX, downY, moveX, distance;
    private int mSaveOffset;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchIndex;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIndex = leftOffset + lineSize + mDrawOffset;

                downX = (int) event.getX();
                downY = (int) event.getY();

                // Saving the offset at touch-down makes each move relative to where this drag
                // began.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:

                moveX = (int) event.getX();

                distance = moveX - downX;

                mDrawOffset = mSaveOffset + distance;

                // Offsets left of half a bar snap to 0, and the right edge is held at the last
                // slot's start.
                mDrawOffset = mDrawOffset < leftOffset ? 0 : mDrawOffset;
                mDrawOffset = mDrawOffset > rightOffset ? rightOffset : mDrawOffset;

                // Example with 10 px bars, space 3 and leftOffset 5: offset 40 gives 45 / 13 = 3,
                // the fourth record.
                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                // With an empty list this yields -1, which onDraw's size check skips.
                selectIndex = selectIndex >= data.size() ? data.size() - 1 : selectIndex;

                this.postInvalidate();
                break;
        }
        super.onTouchEvent(event);

        // Returning true claims the gesture so MOVE events keep arriving.
        return true;
    }

    /**
     * Listener with a single no-argument load() method, held through setLoadCallBack.
     */
    public interface LoadCallBack {
        void load();
    }
}
