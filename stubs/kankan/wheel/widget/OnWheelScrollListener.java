/*
 * Stand-in for the kankan android-wheel widget (kankan.wheel.widget), not served by any registry.
 * Small own code with only the members the app calls.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts and stops dragging a WheelView.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
