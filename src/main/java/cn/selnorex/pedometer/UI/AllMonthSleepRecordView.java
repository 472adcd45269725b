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

import cn.selnorex.pedometer.activity.TabSportsNewSleepMonthActivity;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每月睡眠
 */
public class AllMonthSleepRecordView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Integer> sleepHeight = new ArrayList<>();
    private List<AllSleepRecordData> data;

    // 图表的宽度、高度、边界宽度
    private int mZWidth, mSpace, mContentWidth, mContentHeight, marginTop;
    private double maxData;
    private int standard;
    private int mDrawOffset, leftOffset, rightOffset, lineSize, textOffsetY;
    private int selectIndex;
    private Context context;

    public AllMonthSleepRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewSleepMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public AllMonthSleepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllMonthSleepRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        mZWidth = (mContentWidth - space * 30) / 31;
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - space;
        textOffsetY = (int) (10 * TabSportsNewSleepMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewSleepMonthActivity.scale);
    }

    /**
     * @param target 目标睡眠(小时)，对应图表高度的一半
     */
    public void setData(List<AllSleepRecordData> data, int target) {
        this.data = data;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).dsleeps > maxData) {
                maxData = data.get(i).dsleeps;
            }
        }
        for (int i = 0; i < data.size(); i++) {
            int height = (int) (data.get(i).dsleeps / target * (mContentHeight / 2 - textOffsetY));
            sleepHeight.add(height);
        }
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    // 分页加载的回调(TabSportsNewSleepMonthActivity.MyMonthSleepLoadCallBack)
    public interface LoadCallBack {
        void load();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        DrawDottedLine(canvas);
        double mStandard = maxData > standard ? maxData : standard;
        for (int i = 0; i < data.size(); i++) {
            double cur = data.get(i).dsleeps;
            int left = i * (mZWidth + mSpace);
            int realHeight = sleepHeight.get(i);

            if (cur <= 1 / 3f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (cur <= 2 / 3f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            if (cur > 0) {
                realHeight = realHeight > marginTop ? marginTop - 2 : realHeight;
                canvas.drawRect(left, marginTop - realHeight, left + mZWidth, marginTop, mPaint);
            }

            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewSleepMonthActivity.scale);
            if ((i + 1) % 2 == 1) {
                canvas.drawText("" + (i + 1), left + mZWidth / 2, marginTop + textOffsetY, mPaint);
            }
        }

        // 对准线
        mPaint.setColor(getResources().getColor(R.color.draw_line_color));
        canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, marginTop, mPaint);

        int labelLeft;
        if (selectIndex < 15) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            labelLeft = leftOffset + mDrawOffset + textOffsetY;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            labelLeft = leftOffset + mDrawOffset - textOffsetY;
        }
        if (data.size() > 0 && data.size() > selectIndex) {
            double cur = data.get(selectIndex).dsleeps;
            if (cur > 0) {
                // 当天睡眠值
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(String.format("%.2f", cur) + " " + context.getString(R.string.sleeps_hint_hours), labelLeft, textOffsetY * 2, mPaint);
            }
        }
    }

    // 目标线(虚线)
    private void DrawDottedLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4f);

        Path path = new Path();
        path.moveTo(0, (mContentHeight - textOffsetY) / 2);
        path.lineTo(mContentWidth, (mContentHeight - textOffsetY) / 2);
        PathEffect effects = new DashPathEffect(new float[]{20, 10, 20, 10}, 0);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    private int downX, mSaveOffset;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                mDrawOffset = mSaveOffset + (int) event.getX() - downX;
                mDrawOffset = mDrawOffset < leftOffset ? 0 : mDrawOffset;
                mDrawOffset = mDrawOffset > rightOffset ? rightOffset : mDrawOffset;

                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                selectIndex = selectIndex >= data.size() ? data.size() - 1 : selectIndex;
                this.postInvalidate();
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
