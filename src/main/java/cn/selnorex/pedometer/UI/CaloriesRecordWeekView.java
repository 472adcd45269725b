/*
 * Draws a week of records as seven bars on a shared baseline at marginTop, with a red dashed line
 * across the middle and a date under each bar. A thin vertical cursor can be dragged sideways to
 * pick a bar; that bar's steps value is printed near the top with the kcal string. The host calls
 * setContentSize, then setSpace, then setMarginTop, setData and setStandard before the first draw.
 * onTouchEvent moves mDrawOffset and selectIndex, and onDraw reads them back after postInvalidate.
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

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordWeekView extends View {
    private List<AllRecordData> mList;
    private static final String TAG = "CaloriesRecordWeekView";
    private int mWidth;
    private int mHeight;
    private int lineSize;
    private int textOffsetY;
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    /**
     * X position of the cursor line in pixels; mSaveOffset holds its value at ACTION_DOWN so a
     * drag is measured from where it started.
     */
    private int mDrawOffset;
    private int mSaveOffset;
    private float average;
    private float maxData;
    private int distance;
    private int downX;
    private int downY;
    private int moveY;
    private int moveX;
    private int topOffset;
    private int selectIndex;
    private int leftOffset;
    private int rightOffset;
    private int marginTop;
    private int pageCount;
    private int target;
    private boolean showDesc = true;

    private int standard;
    private int standardHeight;
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;
    private Object[] mObj;


    /**
     * 加载数据时的回调
     */
    public interface LoadCallBack {
        public void load();
    }

    private LoadCallBack loadCallBack;


    public CaloriesRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize((12) * TabSportsNewCaloriesWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.mContext = context;
    }

    public CaloriesRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CaloriesRecordWeekView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setMarginTop(int value) {
        this.marginTop = value;
    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    /**
     * Splits the content width into seven bars, seven gaps and one spare bar width. With a width
     * of 480 and a space of 16, mWidth is (480 - 112) / 8 = 46, leftOffset (half a bar) is 23 and
     * rightOffset, the cursor's right limit, is 480 - 46 - 16 = 418. setContentSize must come
     * first.
     */
    public void setSpace(int space) {
        this.mSpace = space;
        this.mWidth = (mContentWidth - 7 * mSpace) / 8;
        this.mHeight = mContentHeight - textOffsetY * 2;
        this.leftOffset = mWidth / 2;
        this.rightOffset = mContentWidth - mWidth - mSpace;
        this.topOffset = mHeight / 10;
        // textOffsetY is set after mHeight reads it, so mHeight uses the value from any earlier
        // call, which is 0 the first time.
        textOffsetY = (int) (10 * TabSportsNewCaloriesWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewCaloriesWeekActivity.scale);
        Log.d(TAG, "==mSpace:" + mSpace);
        Log.d(TAG, "==textOffsetY:" + textOffsetY);
        Log.d(TAG, "==lineSize:" + lineSize);
        Log.d(TAG, "==mWidth:" + mWidth);
        Log.d(TAG, "==mHeight:" + mHeight);
        Log.d(TAG, "==leftOffset:" + leftOffset);
        Log.d(TAG, "==rightOffset:" + rightOffset);
        Log.d(TAG, "==topOffset:" + topOffset);
    }

    public void setData(List<AllRecordData> list, int target) {
        this.target = target;


        Object[] AllRecordData = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            AllRecordData[i] = list.get(i);// 把list里面所有的元素放入数组中
        }
        this.mObj = AllRecordData;
        float total = 0;
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData value = (AllRecordData) mObj[i];
            if (value.steps > maxData) {
                maxData = value.steps;
            }
            total += value.steps;
        }
        average = total / 7;

        for (int i = 0; i < mObj.length; i++) {
            AllRecordData value = (AllRecordData) mObj[i];
            // A record that exactly meets target gets a bar as tall as half the content height
            // minus textOffsetY: for a height of 400 and textOffsetY of 30 that is 170 pixels, and
            // twice the target gives 340.
            int height = (int) ((value.steps / this.target) * (mContentHeight / 2 - textOffsetY));
            stepHeight.add(height);
        }
    }

    /**
     * Call after setData and setSpace, since it reads maxData, mHeight and textOffsetY. With
     * maxData 800 and standard 600, progress is 200 / 800 = 0.25; at or below the standard it is
     * 0, and with maxData 0 it stays 0.5.
     */
    public void setStandard(int standard) {
        this.standard = standard;
        float progress = 0.5f;
        if (maxData != 0) {
            if (maxData - standard > 0) {
                progress = (maxData - standard) / maxData;
            } else {
                progress = 0;
            }

        }

        standardHeight = (int) (progress * (mHeight - textOffsetY));
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        DrawDottedLine(canvas);// 画虚线

        // Reads mObj and stepHeight at indexes 0 to 6, so setData must have supplied at least
        // seven records.
        for (int i = 0; i < 7; i++) {
            AllRecordData value = (AllRecordData) mObj[i];
            float cur = value.steps;
            // Colours are bucketed by thirds of the larger of the best day and the standard: with
            // maxData 900 and standard 600, values up to 300 are low, up to 600 mid, and anything
            // above is high.
            float mStandard = maxData > standard ? maxData : standard;

            int xOffset = i * (mWidth + mSpace);
            if (cur <= 0.33333334f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (cur > 0.33333334f * mStandard && cur <= 0.6666667f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }

            int top = stepHeight.get(i);
            if (cur > 0) {
                // A bar taller than the baseline is cut so it ends 2 pixels below the top of the
                // view instead of running off it.
                if (top > marginTop) {
                    top = marginTop - 2;
                }
                canvas.drawRect(xOffset, marginTop - top,
                        xOffset + mWidth, marginTop, mPaint);
            }
            mPaint.setColor(getResources().getColor(R.color.draw_line_color));
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize,
                    marginTop, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize((10) * TabSportsNewCaloriesWeekActivity.scale);
            canvas.drawText(value.date, leftOffset + i * mWidth
                    + i * mSpace, marginTop + textOffsetY, mPaint);
        }
        int textX;
        // For the first four bars the label starts at the cursor and runs right; otherwise it is
        // right-aligned and shifted left by two textOffsetY, so it stays inside the view near
        // either edge.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = mDrawOffset + leftOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = mDrawOffset + leftOffset - 2 * textOffsetY;
        }
        AllRecordData value = (AllRecordData) mObj[selectIndex];
        // The label keeps the 10 * scale text size set inside the loop, and is skipped when the
        // day has zero steps or the last move cleared showDesc.
        if (showDesc && value.steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(value.steps + " " + mContext.getString(R.string.kcal), textX,
                    textOffsetY * 2, mPaint);
        }
    }

    private void DrawDottedLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        Path path = new Path();
        path.moveTo(0, (mContentHeight - textOffsetY) / 2);
        path.lineTo(mContentWidth, (mContentHeight - textOffsetY) / 2);
        PathEffect effects = new DashPathEffect(new float[]{20, 10, 20, 10}, 0);

        paint.setPathEffect(effects);

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();

                mSaveOffset = mDrawOffset;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // 边界判断
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // Both sides match only when the point mDrawOffset + leftOffset lies at least
                // mSpace into its slot of mWidth + mSpace. With mWidth 40 and mSpace 10, a point
                // at 65 gives 55 / 50 = 1 and 65 / 50 = 1, so bar 1 is selected and shown. A point
                // at 50 gives 0 and 1, which hides the label and keeps the old selectIndex.
                if ((mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace) == (mDrawOffset + leftOffset)
                        / (mWidth + mSpace)) {

                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);

                    showDesc = true;
                } else {
                    showDesc = false;
                }
                if (selectIndex > 6) {
                    selectIndex = 6;
                }
                postInvalidate();
                break;

            default:
                break;
        }

        super.onTouchEvent(event);
        return true;
    }

}
