/*
 * Bottom popup with three wheels for picking a sleep time, a day wheel (yesterday or today), an
 * hour wheel from 00 to 23 and a minute wheel from 00 to 59, plus save and cancel buttons. The
 * caller passes the starting positions and a single scroll listener and click listener, which are
 * shared by all three wheels and both buttons. The wheels get ids 1, 2 and 3 so the shared
 * listener can tell them apart, while the buttons keep their layout ids.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.lbb.w00x.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * <p>
 *     描述：
 *              日期滚轮
 * </p>
 */
public class SleepTimeWheelPopupWindow extends PopupWindow {
	private Button btn_save = null;
	private Button btn_Cancel = null;
	private View mMenuView;
	private WheelView wheel_day;
	private WheelView wheel_hour;
	private WheelView wheel_minute;
	
	/**
	 * Each current-item argument is a wheel index; visibleItems sets how many rows each wheel
	 * shows.
	 */
	public SleepTimeWheelPopupWindow(Activity context, int visibleItems, int currentDayItem, int currentHourItem, int currentMinuteItem,
									 OnWheelScrollListener wheelScrollListener, View.OnClickListener btnClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.wheel_time_sleep_view, null);

		// Day index 0 is yesterday and 1 is today.
		String[] arrDay = new String[]{context.getString(R.string.Yesterday), context.getString(R.string.today1)};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,arrDay);

		wheel_day = (WheelView) mMenuView.findViewById(R.id.wheel_sleep_day);
		wheel_day.setViewAdapter(adapter);
		// Replaces the layout id so a shared scroll listener can use getId to tell the day wheel
		// from the others.
		wheel_day.setId(1);

		wheel_hour = (WheelView) mMenuView.findViewById(R.id.wheel_sleep_hour);
		// Starting at 0 with "%02d" makes each item's index equal its hour and shows it with two
		// digits, such as 07.
		wheel_hour.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
		wheel_hour.setId(2);

		wheel_minute = (WheelView) mMenuView.findViewById(R.id.wheel_sleep_minute);
		wheel_minute.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		wheel_minute.setId(3);

		wheel_day.setVisibleItems(visibleItems);
		wheel_hour.setVisibleItems(visibleItems);
		wheel_minute.setVisibleItems(visibleItems);
		wheel_day.setCurrentItem(currentDayItem);
		wheel_hour.setCurrentItem(currentHourItem);
		wheel_minute.setCurrentItem(currentMinuteItem);

		wheel_day.addScrollingListener(wheelScrollListener);
		wheel_hour.addScrollingListener(wheelScrollListener);
		wheel_minute.addScrollingListener(wheelScrollListener);

		btn_save = (Button) mMenuView.findViewById(R.id.WheelSave);
		btn_Cancel = (Button) mMenuView.findViewById(R.id.WheelCancel);

		btn_save.setOnClickListener(btnClickListener);
		btn_Cancel.setOnClickListener(btnClickListener);

		// 导入布局
		this.setContentView(mMenuView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置可获取焦点
		this.setFocusable(true);  
		// 设置弹入弹出动画
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个颜色对象作为弹出的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The alpha byte 0xb0 (176 of 255) gives a mostly opaque black backdrop.
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Takes an index, not a label: 0 is yesterday and 1 is today.
	 */
	public void setWheelDayCurrentItem(int current){
		wheel_day.setCurrentItem(current);
	}

	/**
	 * For the hour and minute wheels, the index equals the number shown.
	 */
	public void setWheelHourCurrentItem(int current){
		wheel_hour.setCurrentItem(current);
	}

	public void setWheelMinuteCurrentItem(int current){
		wheel_minute.setCurrentItem(current);
	}

}
