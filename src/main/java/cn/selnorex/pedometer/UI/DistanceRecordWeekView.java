/*
 * Draws one week of daily distances as seven bars with date labels under them. It adds a red
 * dashed reference line and a cursor the user can drag, with the selected day's distance printed
 * near the top. Distances are cut, not rounded, to two decimals by trimming their decimal string,
 * both in setData for bar heights and in onDraw for colours. Setup follows the same order as the
 * month chart: setContentSize, setSpace, setData, then setStandard. onTouchEvent moves the cursor,
 * sets selectIndex and toggles showDesc, and onDraw uses all three to decide whether and where the
 * distance text appears.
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

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.activity.TabSportsNewDistanceWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceRecordWeekView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mContentWidth;
    private int mContentHeight;
    private int mSpace;
    /**
     * Bar width in pixels; the horizontal pitch of a slot is mWidth + mSpace.
     */
    private int mWidth;
    private int mHeight;

    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int textOffsetY;
    private int lineSize;
    /**
     * Bar heights in pixels, matched to mObj by index; setData appends to it and nothing here
     * clears it.
     */
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private int target;
    private int standardHeight;
    private int marginTop;
    private float maxData;
    private float standard;
    private int mDrawOffset;
    private int mSaveOffset;
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private int distance;
    private int pageCount;
    private int selectIndex;
    private Context context;

    private int lengthunit = 0;
    /**
     * Records copied from the list given to setData; onDraw reads them by index and casts them
     * back to AllRecordData.
     */
    private Object[] mObj;
    private static final String TAG = "StepRecordWeekView";
    private float average;
    private LoadCallBack loadCallBack;
    /**
     * False while the cursor sits in a band between slots, which makes onDraw leave out the
     * distance text.
     */
    private boolean showDesc = true;
    private List<AllRecordData> mList;

    public DistanceRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DistanceRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor styles the paint and stores context, which onDraw uses for unit
     * strings; the text size here comes from TabSportsNewActivity.scale, while setSpace reads
     * TabSportsNewDistanceWeekActivity.scale.
     */
    public DistanceRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public void setMarginTop(int top) {
        marginTop = top;
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);
    }

    public void setSpace(int space) {
        mSpace = space;
        // Eight bar widths and seven gaps share the width. For example, 700 px with space 20 gives
        // (700 - 140) / 8 = 70 px bars, leftOffset 35, and rightOffset 700 - 70 - 20 = 610.
        mWidth = (mContentWidth - mSpace * 7) / 8;
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewDistanceWeekActivity.scale);
        lineSize = (int) (1 * TabSportsNewDistanceWeekActivity.scale);

        Log.d(TAG, "==mSpace:" + mSpace);
        Log.d(TAG, "==textOffsetY:" + textOffsetY);
        Log.d(TAG, "==lineSize:" + lineSize);
        Log.d(TAG, "==mWidth:" + mWidth);
        Log.d(TAG, "==mHeight:" + mHeight);
        Log.d(TAG, "==leftOffset:" + leftOffset);
        Log.d(TAG, "==rightOffset:" + rightOffset);
        Log.d(TAG, "==topOffset:" + topOffset);
    }

    public void setData(List<AllRecordData> data, int targetDrawLine) {
        target = targetDrawLine;

        String sunit = (String) ConfigHelper.getSharePref(
                PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
        // A missing preference keeps the previous lengthunit; "0" selects miles and anything else
        // selects kilometres.
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }

        // Only this array copy is kept, not the list passed in.
        Object[] lists = new Object[data.size()];
        for (int i = 0; i < data.size(); i++) {
            lists[i] = data.get(i);
        }

        mObj = lists;

        float  sum = 0.0f;
        float distance;

        for (int i = 0; i < mObj.length; i++) {
            AllRecordData recordData = (AllRecordData) mObj[i];
            distance = (float) recordData.dist / 1000.f;
            // Cuts to at most two decimals through the string form: "1.2345" keeps up to the dot
            // plus two digits, giving 1.23, while "0.5" is shorter than ix + 3, so Math.min keeps
            // it whole; zero skips the trim.
            if (distance > 0) {
                String strDist = Float.toString(distance);
                Log.d(">>>>>", "----------strDist:"+strDist);
                int ix = strDist.indexOf(".");
                // keep at most two decimals
                String showDayDistance = strDist.substring(0, Math.min(ix + 3, strDist.length()));
                distance = Float.parseFloat(showDayDistance);
            }
            // maxData is not reset, so the largest value from any earlier setData call remains.
            if (distance > maxData) {
                maxData = distance;
            }
            sum = sum + distance;
        }

        // Always averages over seven days, whatever the list length.
        average = sum / 7.0f;
        for (int i = 0; i < mObj.length; i++) {
            AllRecordData recordData = (AllRecordData) mObj[i];
            distance = (float) recordData.dist / 1000.f;
            if (distance > 0) {
                String strDist = Float.toString(distance);
                Log.d(">>>>>", "----------strDist:"+strDist);
                int ix = strDist.indexOf(".");
                String showDayDistance = strDist.substring(0, Math.min(ix + 3, strDist.length()));
                distance = Float.parseFloat(showDayDistance);
            }
            // Same scale as the month chart: a day equal to targetDrawLine reaches mContentHeight
            // / 2 - textOffsetY pixels.
            int height =
                    (int) (distance / targetDrawLine * (mContentHeight / 2 - textOffsetY));
            stepHeight.add(height);
        }

    }

    public void setStandard(int standard) {
        this.standard = standard;
        // Same rule as the month chart; for example, maxData 8 with standard 10 gives rate 0, so
        // standardHeight is 0.
        float rate = 0.5f;
        if (maxData != 0) {
            if (maxData - standard > 0) {
                rate = (maxData - standard) / maxData;
            } else {
                rate = 0f;
            }
        }

        int h = (int) ((mHeight - textOffsetY) * rate);
        standardHeight = h;
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        DrawDottedLine(canvas);

        // Runs a fixed seven times, so mObj and stepHeight need at least seven entries or indexing
        // throws.
        for (int i = 0; i < 7; i++) {
            AllRecordData recordData = (AllRecordData) mObj[i];
            double cur = recordData.dist / 1000.0;
            String strDist = Double.toString(cur);
            Log.d(">>>>>", "----------strDist:"+strDist);
            int ix = strDist.indexOf(".");

            // Trims to two decimals, so 1.2345 becomes 1.23; a string such as "2.0" is shorter
            // than ix + 3 and is parsed whole.
            if ((ix + 3) <= strDist.length()) {
                String showDayDistance = strDist.substring(0, ix + 3);
                cur = Double.parseDouble(showDayDistance);
            } else {
                String showDayDistance = strDist;
                cur = Double.parseDouble(showDayDistance);
            }

            // Colour bands are thirds of the larger of maxData and standard, compared against the
            // trimmed value.
            float mStandard = maxData > standard ? maxData : standard;
            int left = i * (mWidth + mSpace);
            int top = stepHeight.get(i);
            if (cur <= 1.0f / 3 * mStandard) {
                mPaint.setColor(this.getResources().getColor(R.color.draw_low_color));
            } else if (cur > 1.0f / 3 * mStandard && cur <= 2.0f / 3 * mStandard) {
                mPaint.setColor(this.getResources().getColor(R.color.draw_mid_color));
            } else {
                mPaint.setColor(this.getResources().getColor(R.color.draw_hight_color));
            }

            if (cur > 0) {
                // Bars stand on the baseline marginTop, and any height above it is capped so the
                // top stays at y 2; zero days get no bar.
                if (top > marginTop) top = marginTop - 2;
                canvas.drawRect(left, marginTop - top, left + mWidth, marginTop, mPaint);
            }

            mPaint.setColor(this.getResources().getColor(R.color.draw_line_color));
            // Redrawn after every bar at the same place, so bars later in the loop paint over it
            // where they overlap.
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewDistanceWeekActivity.scale);
            // Centres the date under bar i at leftOffset + i * (mWidth + mSpace).
            canvas.drawText(recordData.date, leftOffset + i * mWidth + i * mSpace, marginTop + textOffsetY, mPaint);
        }

        int left = 0;
        // For the first four days the text is left-aligned at the bar's half-width right of the
        // cursor; from the fifth on it is right-aligned, ending 2 * textOffsetY left of that
        // point.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            left = mDrawOffset + leftOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            left = mDrawOffset + leftOffset - textOffsetY * 2;
        }

        AllRecordData recordData = (AllRecordData) mObj[selectIndex];
        // The printed value uses the raw dist / 1000, without the two-decimal cut.
        double cur = recordData.dist / 1000.0;
        if (showDesc) {
            // Shown only while showDesc is set and the selected day has a non-zero distance.
            if (recordData.dist != 0) {
                mPaint.setColor(Color.parseColor("#000000"));

                // lengthunit 0 converts kilometres to miles with CommonUtil.KM2Mile before
                // formatting.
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

        final Path path = new Path();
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
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event.getX()  " + event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int startX = leftOffset + lineSize + mDrawOffset;
                // Stores the start of the drag and the cursor offset that later moves are added
                // to.
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:

                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // An offset below leftOffset snaps to 0, and one past rightOffset stops at
                // rightOffset.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }

                // Updates the selection only when x = mDrawOffset + leftOffset and x - mSpace fall
                // in the same slot. With 70 px bars, 20 px gaps and leftOffset 35, offset 100
                // gives 115 / 90 = 1 and 135 / 90 = 1, so index 1 is selected and shown. Offset 60
                // gives 75 / 90 = 0 against 95 / 90 = 1, so the text hides and selectIndex keeps
                // its last value.
                if ((mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace)
                        == (mDrawOffset + leftOffset) / (mWidth + mSpace)) {
                    selectIndex = (mDrawOffset + leftOffset - mSpace) / (mWidth + mSpace);
                    showDesc = true;
                } else {
                    showDesc = false;
                }

                // Caps the index at the seventh day.
                if (selectIndex > 6) {
                    selectIndex = 6;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true claims the gesture, so move events keep arriving after the down.
        return true;
    }

    /**
     * Single-method callback that setLoadCallBack stores in loadCallBack.
     */
    public interface LoadCallBack {
        public void load();
    }
}
