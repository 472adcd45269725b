/*
 * Draws one night's sleep as a horizontal strip of coloured bars for awake, light and deep
 * segments, with clock labels for the start and end of the span beneath it. Each bar is placed by
 * its start and sized by its length relative to the span from the earliest awake start to the
 * latest awake end. setContentSize must run before setData, because setData divides by the content
 * width and converts every segment to pixel ranges that onDraw and the cursor label read. A
 * vertical cursor line follows horizontal drags, and it is labelled with the clock time under it
 * and the deepest sleep type covering that pixel.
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

import cn.selnorex.pedometer.activity.TabSportsNewSleepDayActivity;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SleepTypeData;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SleepRecordView extends View {

    private static final String TAG = "SleepRecordView";

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Drawing width in pixels; every bar's x position and width is scaled against it.
     */
    private int mContentWidth;

    private int mContentHeight;

    /**
     * A tenth of the content height; deep bars start here, which leaves room above them for the
     * cursor label.
     */
    private int topOffset;

    /**
     * Ten scaled units, reserved under the bars for the start and end labels and also used as the
     * baseline of the cursor label at the top.
     */
    private int textHeight;

    /**
     * Bottom edge shared by every bar and by the cursor line.
     */
    private int mDeepHeight;

    /**
     * Offset below topOffset where light bars begin; awake bars begin lower, at mAwakeHeight, so
     * deeper sleep draws taller.
     */
    private int mLightHeight;

    private int mAwakeHeight;

    /**
     * X of the cursor line, kept between 0 and mContentWidth - lineSize by onTouchEvent.
     */
    private int mDrawOffset;

    private int downX;

    private int downY;

    /**
     * Cursor position when the finger went down; moves are added to it so the line shifts by the
     * finger's travel instead of jumping to the finger.
     */
    private int mSaveOffset;

    private int moveX;

    /**
     * Travel of the latest move; onTouchEvent consumes the event whenever it is non-zero.
     */
    private int distance;

    private String startTime;

    private String endTime;

    /**
     * Epoch milliseconds of the earliest awake start; segment positions are measured from here.
     */
    private long startTimel;

    private long endTimel;

    /**
     * Span length in whole minutes, the denominator for every bar position and width.
     */
    private float totalTime;

    /**
     * Milliseconds per pixel, used by covertTime to turn the cursor x back into a clock time.
     */
    private float pTime;

    private List<SleepTime> awakeData;

    private List<SleepTime> lightData;

    private List<SleepTime> deepData;

    private Map<String, List<SleepTime>> data;

    /**
     * Pixel ranges of all segments, tagged 1 for awake, 2 for light and 3 for deep, so a higher
     * number means deeper sleep.
     */
    private ArrayList<SleepTypeData> typeData;

    private int lineSize;

    private ClickCallBack callBack;

    private boolean isCheck;

    private Context mContext;

    /**
     * Sets up the text paint at 12 scaled units and keeps the context that getSleepType reads its
     * strings from.
     */
    public SleepRecordView(Context context) {
        super(context);
        mContext = context;
        mPaint.setTextSize(12 * TabSportsNewSleepDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);

    }

    public SleepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Derives the vertical layout; for height 300 and scale 2: topOffset 30, textHeight 20,
     * mDeepHeight 250, mLightHeight 83 and mAwakeHeight 124. Light bars therefore run from y 113
     * and awake bars from y 154, both down to y 250.
     */
    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        topOffset = mContentHeight / 10;
        textHeight = (int) (10 * TabSportsNewSleepDayActivity.scale);
        mDeepHeight = mContentHeight - topOffset - textHeight;
        mLightHeight = 1 * mDeepHeight / 3;
        mAwakeHeight = 3 * mLightHeight / 2;
        lineSize = (int) (1 * TabSportsNewSleepDayActivity.scale);
    }

    /**
     * Expects lists under the keys AWAKE, LIGHT and DEEP. It computes the span, the labels and the
     * scale factors, then builds the pixel ranges, so setContentSize must already have run.
     */
    public void setData(Map<String, java.util.List<SleepTime>> data) {
        this.data = data;
        awakeData = data.get("AWAKE");
        lightData = data.get("LIGHT");
        deepData = data.get("DEEP");

        Log.d(TAG, "==>>awakeData.size():" + awakeData.size());
        Log.d(TAG, "==>>lightData.size():" + lightData.size());
        Log.d(TAG, "==>>deepData.size():" + deepData.size());

        // Cleared so that values from an earlier call do not carry over into the span.
        startTimel = 0;
        endTimel = 0;

        // The overall time span is taken from the awake segments
        for (int i = 0; i < awakeData.size(); i++) {
            if (i == 0) {
                startTimel = awakeData.get(i).startTime;
                endTimel = awakeData.get(i).endTime;
            } else {
                if (awakeData.get(i).startTime < startTimel) {
                    startTimel = awakeData.get(i).startTime;
                }
                if (awakeData.get(i).endTime > endTimel) {
                    endTimel = awakeData.get(i).endTime;
                }
            }
        }

        // Labels are always formatted in GMT+8 regardless of the device zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        startTime = format.format(new Date(startTimel));
        endTime = format.format(new Date(endTimel));

        Log.d(TAG, "==startTime1:" + startTime);
        Log.d(TAG, "==endTime1:" + endTime);

        // The millisecond difference is divided as a long before it is stored, so partial minutes
        // are dropped. For example, 23:00 to 07:00 gives 480.
        totalTime = (endTimel - startTimel) / 1000 / 60;
        // The cast comes before the division, so this keeps fractions; 480 minutes over width 402
        // gives 28,800,000 / 400 = 72,000 ms per pixel.
        pTime = (float) (endTimel - startTimel) / (mContentWidth - 2);
        // Must follow the assignments above, since the pixel ranges use startTimel, totalTime and
        // the width.
        coverToSleepType();
    }

    public void setClickCallBacke(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The three passes run awake, light, deep, so taller deeper bars paint over shallower ones
     * where segments overlap. With a 480-minute span and width 400, a 60-minute segment starting
     * 120 minutes in is drawn 50 px wide at x 100.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mWidth;
        int mX;
        for (int i = 0; i < awakeData.size(); i++) {
            mWidth = (int) ((getTime(awakeData.get(i).startTime, awakeData.get(i).endTime) / totalTime) * mContentWidth);
            mX = (int) ((getTime(startTimel, awakeData.get(i).startTime) / totalTime) * mContentWidth);
            mPaint.setColor(getResources().getColor(R.color.sleep_awake_bg));
            canvas.drawRect(mX, topOffset + mAwakeHeight, mX + mWidth, mDeepHeight, mPaint);
        }

        for (int i = 0; i < lightData.size(); i++) {
            mWidth = (int) ((getTime(lightData.get(i).startTime, lightData.get(i).endTime) / totalTime) * mContentWidth);
            mX = (int) ((getTime(startTimel, lightData.get(i).startTime) / totalTime) * mContentWidth);
            mPaint.setColor(getResources().getColor(R.color.sleep_light_bg));
            canvas.drawRect(mX, topOffset + mLightHeight, mX + mWidth, mDeepHeight, mPaint);
        }

        for (int i = 0; i < deepData.size(); i++) {
            mWidth = (int) ((getTime(deepData.get(i).startTime, deepData.get(i).endTime) / totalTime) * mContentWidth);
            mX = (int) ((getTime(startTimel, deepData.get(i).startTime) / totalTime) * mContentWidth);
            mPaint.setColor(getResources().getColor(R.color.sleep_deep_bg));
            canvas.drawRect(mX, topOffset, mX + mWidth, mDeepHeight, mPaint);
        }

        // The labels and the cursor line below all share this black paint.
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startTime, 0, mDeepHeight + textHeight, mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endTime, mContentWidth, mDeepHeight + textHeight, mPaint);
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, mDeepHeight, mPaint);
        int textX = 0;
        // The label flips to the other side of the line past mid-width so it stays inside the
        // view.
        if (mDrawOffset < mContentWidth / 2) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = (int) (5 * TabSportsNewSleepDayActivity.scale);
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textX = (int) (-5 * TabSportsNewSleepDayActivity.scale);
        }

        String tmp = getSleepType(mDrawOffset);
        // An empty type means no segment covers the cursor, so no label is drawn there.
        if (!"".equals(tmp)) {
            canvas.drawText(covertTime(mDrawOffset) + " " + tmp, mDrawOffset + textX, textHeight, mPaint);
        }


    }

    /**
     * Only horizontal motion is used; the cursor moves with the finger and redraws on each move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                if (mDrawOffset < 0) {
                    mDrawOffset = 0;
                }

                if (mDrawOffset > mContentWidth-lineSize) {
                    mDrawOffset = mContentWidth - lineSize;
                }

                postInvalidate();

                break;
            default:
                break;
        }
        return distance!=0?true:super.onTouchEvent(event);
    }

    /**
     * Each timestamp is cut to whole minutes before subtracting, so 23:00:59 to 23:02:00 gives 2.
     * Callers divide this long by the float totalTime, so the ratio keeps its fraction.
     */
    private long getTime(long sTime, long eTime) {
        long totalTime = 0;
        totalTime = (eTime / 1000 / 60) - (sTime / 1000 / 60);
        return totalTime;
    }

    /**
     * Inverse of the bar placement: at 72,000 ms per pixel, px 100 is 7,200,000 ms, or two hours,
     * after the start, so a 23:00 start shows 01:00.
     */
    private String covertTime(int px) {
        long time = (long) (px * pTime + startTimel);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timeStr = format.format(new Date(time));
        return timeStr;
    }

    public interface ClickCallBack {
        void click();
    }

    /**
     * Converts every segment to a start and end pixel with the same scaling onDraw uses for bars.
     */
    private void coverToSleepType() {
        typeData = new ArrayList<>();
        for (Map.Entry<String, List<SleepTime>> dataMap : data.entrySet()) {
            if (dataMap.getKey() == "AWAKE") {
                List<SleepTime> awakeTimes = dataMap.getValue();
                for (int i = 0; i < awakeTimes.size(); i++) {
                    SleepTypeData awakeType = new SleepTypeData();
                    awakeType.startTimePx = (int) ((getTime(startTimel, awakeTimes.get(i).startTime) / totalTime) * mContentWidth);
                    awakeType.endTimePx = (int) ((getTime(startTimel, awakeTimes.get(i).endTime) / totalTime) * mContentWidth);
                    awakeType.type = 1;
                    typeData.add(awakeType);
                }
            }
            if (dataMap.getKey() == "LIGHT") {
                List<SleepTime> lightTimes = dataMap.getValue();
                for (int i = 0; i < lightTimes.size(); i++) {
                    SleepTypeData lightType = new SleepTypeData();
                    lightType.startTimePx = (int) ((getTime(startTimel, lightTimes.get(i).startTime) / totalTime) * mContentWidth);
                    lightType.endTimePx = (int) ((getTime(startTimel, lightTimes.get(i).endTime) / totalTime) * mContentWidth);
                    lightType.type = 2;
                    typeData.add(lightType);
                }
            }
            if (dataMap.getKey() == "DEEP") {
                List<SleepTime> deepTimes = dataMap.getValue();
                for (int i = 0; i < deepTimes.size(); i++) {
                    SleepTypeData deepType = new SleepTypeData();
                    deepType.startTimePx = (int) ((getTime(startTimel, deepTimes.get(i).startTime) / totalTime) * mContentWidth);
                    deepType.endTimePx = (int) ((getTime(startTimel, deepTimes.get(i).endTime) / totalTime) * mContentWidth);
                    deepType.type = 3;
                    typeData.add(deepType);
                }
            }
        }
    }

    /**
     * Bounds are inclusive, so a pixel shared by two adjacent segments matches both. The returned
     * name is lower-cased, and it is empty when nothing covers the pixel.
     */
    private String getSleepType(int px) {
        String typeStr = "";
        int type = 0;
        // Where segments overlap, the deeper sleep type wins
        for (int i = 0; i < typeData.size(); i++) {
            if (px >= typeData.get(i).startTimePx && px <= typeData.get(i).endTimePx) {
                if (typeData.get(i).type > type) {
                    type = typeData.get(i).type;
                }
            }
        }

        if (type == 0) {
            typeStr = "";
        } else if (type == 1) {
            typeStr = mContext.getString(R.string.awake_times).toLowerCase();
        } else if (type == 2) {
            typeStr = mContext.getString(R.string.light_sleep).toLowerCase();
        } else if (type == 3) {
            typeStr = mContext.getString(R.string.deep_sleep).toLowerCase();
        }

        return typeStr;
    }
}
