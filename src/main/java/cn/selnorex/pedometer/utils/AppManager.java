package cn.selnorex.pedometer.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The activities that are open, pushed in onCreate and removed in onDestroy.
 */
public class AppManager {

	public static Stack<Activity> activityStack = new Stack<Activity>();
}
