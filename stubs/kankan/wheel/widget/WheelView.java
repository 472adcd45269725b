/*
 * Stand-in for the kankan android-wheel widget (kankan.wheel.widget), not served by any registry.
 * Small own code with only the members the app calls.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Vertical picker: shows visibleItems rows of the adapter's items with the current item in the middle row.
 * Dragging moves the items; releasing snaps to the item nearest the middle.
 */
public class WheelView extends LinearLayout {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private boolean scrolling;
	private float lastY;
	private int offset;
	private int itemHeight;
	private Paint centerPaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setWillNotDraw(false);
		centerPaint.setColor(0x22000000);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * In this stub an index past the last item is lowered to the last one by rebuild, and a
	 * negative index is kept. kankan's WheelView ignores an out-of-range index on a non-cyclic
	 * wheel.
	 */
	public void setCurrentItem(int index) {
		currentItem = index;
		offset = 0;
		scrollTo(0, 0);
		rebuild();
	}

	/**
	 * The animated flag is ignored in this stub, which always jumps at once. kankan's WheelView
	 * scrolls to the item with animation when the flag is true.
	 */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Fills the rows: current item in the middle, rows outside the items kept blank.
	 */
	private void rebuild() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		currentItem = Math.min(currentItem, count - 1);
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View item = adapter.getItem(i >= 0 && i < count ? i : 0, this);
			if (i < 0 || i >= count) {
				item.setVisibility(View.INVISIBLE);
			}
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			offset += (int) (event.getY() - lastY);
			lastY = event.getY();
			moveItems();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				offset = 0;
				scrollTo(0, 0);
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Applies the drag: every half row passed makes the next item the current one.
	 */
	private void moveItems() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int item = currentItem;
		if (itemHeight > 0) {
			while (offset > itemHeight / 2 && item > 0) {
				item--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && item < count - 1) {
				item++;
				offset += itemHeight;
			}
		}
		if ((item == 0 && offset > 0) || (item >= count - 1 && offset < 0)) {
			offset = 0;
		}
		if (item != currentItem) {
			currentItem = item;
			rebuild();
		}
		scrollTo(0, -offset);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			itemHeight = getChildAt(0).getHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int top = getScrollY() + visibleItems / 2 * itemHeight;
		canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
	}
}
