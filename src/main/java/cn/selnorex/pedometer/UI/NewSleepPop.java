package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.lbb.w00x.R;

/**
 * SleepPopupWindow class
 */
public class NewSleepPop extends PopupWindow {
	private Button sleepWheelStart = null;
	private Button sleepWheelAdd = null;
	private Button sleepWheelCancel = null;
	private View mMenuView;
	private Activity context;

	/**
	 * Panel with three buttons and no wheels. All three share one click listener, which has to
	 * tell them apart by the clicked view.
	 */
	public NewSleepPop(Activity context, View.OnClickListener btnClickListener) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.wheel_sleep_view, null);

		sleepWheelStart = (Button) mMenuView.findViewById(R.id.sleepWheelStart);
		sleepWheelAdd = (Button) mMenuView.findViewById(R.id.sleepWheelAdd);
		sleepWheelCancel = (Button) mMenuView
				.findViewById(R.id.sleepWheelCancel);

		sleepWheelStart.setOnClickListener(btnClickListener);
		sleepWheelAdd.setOnClickListener(btnClickListener);
		sleepWheelCancel.setOnClickListener(btnClickListener);

		// Set the content view
		this.setContentView(mMenuView);
		// Set the width of the popup window
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Set the height of the popup window
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Make the popup window focusable
		this.setFocusable(true);
		// Set the enter and exit animations of the popup window
		this.setAnimationStyle(R.style.AnimBottom);
		// instantiate a ColorDrawable colors for translucent
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Set the popup window background
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the popup layout
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Dismisses only on a release above the top of pop_layout. Returning true keeps the
			// gesture, so the matching UP is delivered here.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
