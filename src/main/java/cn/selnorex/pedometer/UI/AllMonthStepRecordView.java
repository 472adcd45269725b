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

import cn.selnorex.pedometer.activity.TabSportsNewStepMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每月步数
 */
public class AllMonthStepRecordView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Integer> stepHeight = new ArrayList<>();
    private List<AllRecordData> data;

    // 图表的宽度、高度、边界宽度
    private int mZWidth, mSpace, mContentWidth, mContentHeight, marginTop;
    private float maxData;
    private int mDrawOffset, leftOffset, rightOffset, lineSize, textOffsetY;
    private int selectIndex;
    private Context context;

    public AllMonthStepRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewStepMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public AllMonthStepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllMonthStepRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        textOffsetY = (int) (10 * TabSportsNewStepMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewStepMonthActivity.scale);
    }

    public void setData(List<AllRecordData> data, int target) {
        this.data = data;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).steps > maxData) {
                maxData = data.get(i).steps;
            }
        }
        // 目标步数对应图表高度的一半
        for (int i = 0; i < data.size(); i++) {
            int height = (int) (data.get(i).steps / target * (mContentHeight / 2 - textOffsetY));
            stepHeight.add(height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        DrawDottedLine(canvas);
        for (int i = 0; i < data.size(); i++) {
            float steps = data.get(i).steps;
            int left = i * (mZWidth + mSpace);
            int realHeight = stepHeight.get(i);

            if (steps <= 1 / 3f * maxData) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (steps <= 2 / 3f * maxData) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            if (steps > 0) {
                realHeight = realHeight > marginTop ? marginTop - 2 : realHeight;
                canvas.drawRect(left, marginTop - realHeight, left + mZWidth, marginTop, mPaint);
            }

            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewStepMonthActivity.scale);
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
            int steps = (int) data.get(selectIndex).steps;
            if (steps > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(steps + " " + context.getString(R.string.my_daily_steps), labelLeft, textOffsetY * 2, mPaint);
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
