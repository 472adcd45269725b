/*
 * Stand-in for the kankan android-wheel widget (kankan.wheel.widget), not served by any registry.
 * Small own code with only the members the app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items minValue..maxValue, each shown through a String.format pattern.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, numbers(minValue, maxValue, format));
	}

	private static String[] numbers(int minValue, int maxValue, String format) {
		String[] items = new String[maxValue - minValue + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format(format, minValue + i);
		}
		return items;
	}
}
