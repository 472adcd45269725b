/*
 * Draws one day of distance values as 24 hourly bars on a baseline at marginTop. Hour labels 0, 6,
 * 12, 18 and 23 sit beneath, and a draggable vertical cursor picks an hour whose value is printed
 * in miles or kilometres. setContentSize must precede setSpace, and setMarginTop must precede
 * setData, because bar heights are scaled against marginTop. onTouchEvent updates mDrawOffset,
 * selectIndex and showDesc, and onDraw reads them after postInvalidate.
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
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.lbb.w00x.R;

public class DistanceRecordDayView extends View {
    private static final String TAG = "DistanceRecordDayView";
    private float[] mData;
    private int mWidth;
    private int mHeight;
    private int lineSize;
    private int textOffsetY;
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    private int mDrawOffset;
    private int mSaveOffset;
    private float average;
    private float maxData;
    private int distance;
    private int downX;
    private int downY;
    private int moveY;
    private int moveX;
    private int selectIndex;
    private int leftOffset;
    private int rightOffset;
    private int marginTop;
    private int topOffset;
    private int[] stepHeight = new int[24];
    /**
     * 0 shows distances converted to miles and 1 shows kilometres; setData sets it from the stored
     * height-unit setting.
     */
    private int lengthunit = 0;
    private boolean showDesc = true;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;


    public DistanceRecordDayView(Context context) {
        super(context);
        mPaint.setTextSize((12) * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.mContext = context;
    }

    public DistanceRecordDayView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DistanceRecordDayView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
    }

    public void setMarginTop(int value) {
        this.marginTop = value;
    }

    public void setSpace(int space) {
        this.mSpace = space;
        // 24 bars and 23 gaps fill the content width: a width of 720 and a space of 6 give mWidth
        // (720 - 138) / 24 = 24, rounded down.
        this.mWidth = (mContentWidth - 23 * mSpace) / 24;
        this.mHeight = mContentHeight;
        this.leftOffset = mWidth / 2;
        this.rightOffset = mContentWidth - mWidth - mSpace;
        this.topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);
        lineSize = (int) (1 * TabSportsNewActivity.scale);
    }

    public void setData(float[] data) {
        String sunit = (String) ConfigHelper
                .getSharePref(PublicData.appContext2, "setting", "heightunit",
                        ConfigHelper.DATA_STRING);
        // A missing setting leaves lengthunit at its previous value, which is 0 at first; "0"
        // selects miles and any other string selects kilometres.
        if (sunit != null) {
            if (sunit.equals("0")) {//英寸

                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        this.mData = data;
        float total = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            total += mData[i];

        }
        average = total / 24;
        for (int i = 0; i < stepHeight.length; i++) {
            float stand;
            // Small days are scaled against a fixed ceiling: a maximum of 0.5 uses 1, so 0.5 draws
            // at half of marginTop; a maximum of 2 uses 3, so 2 draws at two thirds; above 3, the
            // largest hour reaches the full marginTop.
            if (maxData <= 1) {
                stand = 1;
            } else if (maxData > 1 && maxData <= 3) {
                stand = 3;
            } else {
                stand = maxData;
            }
            float hh = maxData / stand * (marginTop);
            // mHeight is replaced here by the tallest bar's pixel height, overriding the value
            // from setSpace.
            mHeight = (int) (hh);
            float result = mData[i] / stand * (marginTop);
            stepHeight[i] = (int) (result);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs setData first with at least 24 values, since mData and stepHeight are read for
        // every hour.
        for (int i = 0; i < 24; i++) {
            float cur = mData[i];
            float mStandard;
            if (maxData <= 1) {
                mStandard = 1;
            } else if (maxData > 1 && maxData <= 3) {
                mStandard = 3;
            } else {
                mStandard = maxData;
            }

            // Uses the same thirds as the height ceiling: with mStandard 3, 0.8 is low, 1.5 mid
            // and 2.5 high.
            if (cur <= 0.33333334f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_low_color));
            } else if (cur > 0.33333334f * mStandard && cur <= 0.6666667f * mStandard) {
                mPaint.setColor(getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(getResources().getColor(R.color.draw_hight_color));
            }
            int xOffset = i * (mWidth + mSpace);
            if (cur > 0) {
                int top = marginTop - stepHeight[i];
                if (top > marginTop) {
                    top = marginTop;
                }
                canvas.drawRect(xOffset, top, xOffset + mWidth, marginTop, mPaint);
            }
            Log.d(TAG, "hour:" + i + "pos :" + xOffset + " ," + (mContentHeight - stepHeight[i]) + "," + xOffset + "," + (mWidth + marginTop));
        }
        mPaint.setColor(getResources().getColor(R.color.draw_line_color));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize,
                marginTop, mPaint);
        int textX;
        // Hours 0 to 11 place the text right of the cursor and later hours right-align it to the
        // cursor's left, each shifted by two textOffsetY, so the label stays inside the view.
        if (selectIndex < 12) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = mDrawOffset + leftOffset + 2 * textOffsetY;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = mDrawOffset + leftOffset - 2 * textOffsetY;
        }
        if (showDesc && mData[selectIndex] > 0) {


            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(
                    selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours), textX,
                    textOffsetY, mPaint);

            // Values are taken as kilometres: unit 0 passes them through CommonUtil.KM2Mile before
            // formatting, and unit 1 prints them as they are.
            if (lengthunit == 0) {
                String formatData = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(mData[selectIndex])));
                canvas.drawText(formatData + " " + mContext.getString(R.string.feetmiles), textX,
                        textOffsetY * 2, mPaint);

            } else {
                String formatData = TimesrUtils.getFormatData(String.valueOf(mData[selectIndex]));
                canvas.drawText(formatData + " " + mContext.getString(R.string.km), textX,
                        textOffsetY * 2, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));

        // Hour labels sit at quarter widths plus half a bar, and "23" is placed about one bar
        // width in from the right edge.
        canvas.drawText(
                "0", leftOffset, marginTop + textOffsetY, mPaint);
        canvas.drawText(
                "6", leftOffset + mContentWidth * 1 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText(
                "12", leftOffset + mContentWidth * 2 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText(
                "18", leftOffset + mContentWidth * 3 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText(
                "23", mContentWidth - leftOffset * 2, marginTop + textOffsetY, mPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event.getX()  " + event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();

                mSaveOffset = mDrawOffset;
                break;
            }

            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);
                break;

            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // 边界判断
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset + mWidth) {
                    mDrawOffset = rightOffset + mWidth;
                }
                // This test only decides showDesc, which is true when mDrawOffset + leftOffset
                // lies at least mSpace into its slot of mWidth + mSpace.
                if ((mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace) == (mDrawOffset + leftOffset)
                        / (mWidth + mSpace)) {
                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);

                    showDesc = true;
                } else {
                    showDesc = false;
                }
                // selectIndex is recomputed whatever the test found, so it follows the cursor even
                // while the label is hidden. With mWidth 10, mSpace 5 and leftOffset 5, an offset
                // of 100 gives 105 / 15 = 7 against 100 / 15 = 6, so hour 7 is selected but
                // showDesc is false.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 23) {
                    selectIndex = 23;
                }
                postInvalidate();
                break;

            default:
                break;
        }

        super.onTouchEvent(event);
        // Returning true claims the gesture, so the drag's ACTION_MOVE events keep coming to this
        // view.
        return true;
    }
}
