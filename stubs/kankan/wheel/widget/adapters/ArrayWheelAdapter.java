/*
 * Stand-in for the kankan android-wheel widget (kankan.wheel.widget), not served by any registry.
 * Small own code with only the members the app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array: each item is the item layout (or a plain TextView) showing the item's text.
 */
public class ArrayWheelAdapter<T> {
	protected Context context;
	private T[] items;
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		return items.length;
	}

	public View getItem(int index, ViewGroup parent) {
		View view;
		TextView text;
		if (itemResource != 0) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		} else {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(20);
			text.setPadding(0, 8, 0, 8);
			view = text;
		}
		text.setText(String.valueOf(items[index]));
		return view;
	}
}
