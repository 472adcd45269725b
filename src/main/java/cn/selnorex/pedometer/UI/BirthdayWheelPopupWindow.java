/*
 * Shows a bottom popup with year, month and day wheels for picking a date. The year and month
 * adapters are built once from the caller's arrays. updateDays rebuilds the day adapter from the
 * first N entries of arrDay, where N is the length of the selected month. One scroll listener is
 * attached to all three wheels, which carry ids 1, 2 and 3, and releasing a touch above pop_layout
 * dismisses the popup.
 */
package cn.selnorex.pedometer.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.lbb.w00x.R;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class BirthdayWheelPopupWindow extends PopupWindow {

    private Activity context;

    private View mMenuView;

    private WheelView wheelYearView;

    private WheelView wheelMonthView;

    private WheelView wheelDayView;

    private ArrayWheelAdapter<String> dayAdapter;

    private String[] arrDay;

    public BirthdayWheelPopupWindow(Activity context, String[] arrYear, int currentYearItem,
            String[] arrMonth, int currentMonthItem, String[] arrDay, int currentDayItem,
            int visibleItems, OnWheelScrollListener wheelScrollListener) {
        super(context);

        this.context = context;
        this.arrDay = arrDay;

        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_birthday_view, null);
        wheelYearView = (WheelView)mMenuView.findViewById(R.id.year);
        wheelMonthView = (WheelView)mMenuView.findViewById(R.id.month);
        wheelDayView = (WheelView)mMenuView.findViewById(R.id.day);

        // Year wheel
        ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(context, arrYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);
        wheelYearView.setViewAdapter(yearAdapter);
        wheelYearView.setVisibleItems(visibleItems);
        wheelYearView.setCurrentItem(currentYearItem);
        wheelYearView.addScrollingListener(wheelScrollListener);
        wheelYearView.setId(1);

        // Month wheel
        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(context, arrMonth);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);
        wheelMonthView.setViewAdapter(monthAdapter);
        wheelMonthView.setVisibleItems(visibleItems);
        wheelMonthView.setCurrentItem(currentMonthItem);
        wheelMonthView.addScrollingListener(wheelScrollListener);
        wheelMonthView.setId(2);

        // Day wheel
        updateDays();
        wheelDayView.setVisibleItems(visibleItems);
        wheelDayView.setCurrentItem(currentDayItem);
        wheelDayView.addScrollingListener(wheelScrollListener);
        wheelDayView.setId(3);

        // 设置弹出窗体的View
        this.setContentView(this.mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 点击弹出布局上方的区域时关闭窗口
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // This is the top of the inner layout within the popup view. A touch released
                // above it dismisses the window, and every event is consumed.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * 根据当前的年、月，来更新日期
     */
    @SuppressLint("NewApi")
    public void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Day is reset to 1 before year and month change, so a current day such as the 31st cannot
        // roll the date into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Year index 0 is taken as 1990, so arrYear must start at 1990 for the day count to match.
        // Month index 0 is January, as in Calendar.
        calendar.set(Calendar.YEAR, 1990 + wheelYearView.getCurrentItem());
        calendar.set(Calendar.MONTH, wheelMonthView.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // February 1992 gives 29, so the first 29 entries of arrDay are kept. arrDay needs at
        // least 31 entries, since copyOf pads a shorter array with nulls.
        dayAdapter = new ArrayWheelAdapter<String>(context, Arrays.copyOf(arrDay, maxDays));
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        wheelDayView.setViewAdapter(dayAdapter);
        // Keeps the chosen day in range: day index 30 (the 31st) in a 30-day month becomes index
        // 29, scrolled to with animation.
        int curDay = Math.min(maxDays, wheelDayView.getCurrentItem() + 1);
        wheelDayView.setCurrentItem(curDay - 1, true);
    }
}
