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

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 单列滚轮选择(性别) PopupWindow
 */
public class SelectWheelPopupWindow2 extends PopupWindow {
    private View mMenuView;
    private WheelView wheelView;
    private Button btn_save = null;
    private Button btn_Cancel = null;

    public SelectWheelPopupWindow2(Activity context, String[] arrItems, int visibleItems, int currentItem,
                                   OnWheelScrollListener wheelScrollListener, View.OnTouchListener touchInterceptor,
                                   View.OnClickListener btnClickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_gender_view, null);

        wheelView = (WheelView) mMenuView.findViewById(R.id.wheel_gender);
        btn_save = (Button) mMenuView.findViewById(R.id.WheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.WheelCancel);
        btn_save.setOnClickListener(btnClickListener);
        btn_Cancel.setOnClickListener(btnClickListener);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, arrItems);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.text);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(visibleItems); // Number of items
        wheelView.setCurrentItem(currentItem);
        wheelView.addScrollingListener(wheelScrollListener);

        // Set the content view
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // translucent background
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setTouchInterceptor(touchInterceptor);
        // Dismiss when the touch is released above the popup layout
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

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

    public void setWheelCurrentItem(int item) {
        wheelView.setCurrentItem(item);
    }
}
