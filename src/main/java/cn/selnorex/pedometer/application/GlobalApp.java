/*
 * Application subclass that publishes the application context through a static field and holds the
 * current calendar and date shared between screens.
 */
package cn.selnorex.pedometer.application;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 全局应用程序类：保存应用上下文，以及各运动/睡眠页面之间共享的当前日期
 */
public class GlobalApp extends Application {

	/**
	 * Set in onCreate, so it stays null until the application object has been created.
	 */
	public static Context mContext;

	private Calendar calendar;
	private Date curDate;
	private String curDateStr;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public Date getCurDate() {
		return curDate;
	}

	public void setCurDate(Date curDate) {
		this.curDate = curDate;
	}

	public void setCurDateStr(String curDateStr) {
		this.curDateStr = curDateStr;
	}
}
