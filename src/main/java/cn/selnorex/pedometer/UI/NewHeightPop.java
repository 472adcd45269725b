/*
 * Shows a popup that slides in from the bottom with three wheels for picking a height: a whole
 * part, a fraction part and a unit. Wheel positions are copied into static PublicData fields as
 * the user scrolls. The two value wheels share one scroll listener that records their positions.
 * The unit wheel's listener instead calls SetUnit, which swaps both value lists between
 * feet/inches and centimetres and, on a real unit switch, converts the remembered positions into
 * the new unit. Save and Cancel clicks go to the listener the caller passes in, and releasing a
 * touch above the panel dismisses the popup.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Height PopupWindow class
 */
public class NewHeightPop extends PopupWindow {
    /**
     * Root of the inflated layout; every view lookup goes through it, and it becomes the popup's
     * content.
     */
    private View mMenuView;

    private WheelView wheelHeightIntView;
    private WheelView wheelHeightDecView;
    private WheelView wheelHeightUnitView;

    private Button btn_save = null;
    private Button btn_Cancel = null;
    private Activity context;
    private OnWheelScrollListener wheelScrollListener;
    private ArrayWheelAdapter<String> dayAdapter;
    /**
     * Item index of the whole-number wheel, kept current by the scroll listener so SetUnit
     * converts from the latest pick rather than the starting value.
     */
    private int mCurrentIntValItem = 0;
    private int mCurrentDecValItem = 0;
    /**
     * Unit last applied by SetUnit; it stays -1 until the first call, so the constructor's call
     * fills the wheels without converting anything.
     */
    private int mBeforeUnit = -1;

    public NewHeightPop(Activity context, String[] ArrHeight_Intval, int currentIntValItem, String[] arrHeight_decVal,
                        int currentDecValItem, String[] arrUnit, int currentUnitItem, final int visibleItems, View.OnClickListener btnClickListener) {
        super(context);
        this.context = context;

        // Stored before SetUnit runs, because SetUnit places the wheels at these indices.
        this.mCurrentIntValItem = currentIntValItem;
        this.mCurrentDecValItem = currentDecValItem;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_height_view, null);

        // Used by both value wheels; once scrolling settles it writes all three positions to
        // PublicData and keeps the two value positions for a later unit conversion.
        wheelScrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
                PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
                PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
                mCurrentIntValItem = wheelHeightIntView.getCurrentItem();
                mCurrentDecValItem = wheelHeightDecView.getCurrentItem();
            }
        };

        wheelHeightIntView = (WheelView) mMenuView.findViewById(R.id.Height_Int);
        wheelHeightDecView = (WheelView) mMenuView.findViewById(R.id.Height_Dec);
        wheelHeightUnitView = (WheelView) mMenuView.findViewById(R.id.Height_Unit);
        btn_save = (Button) mMenuView.findViewById(R.id.HeightWheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.HeightWheelCancel);

        btn_save.setOnClickListener(btnClickListener);
        btn_Cancel.setOnClickListener(btnClickListener);
        wheelHeightIntView.setVisibleItems(visibleItems); // Number of items
        wheelHeightIntView.addScrollingListener(wheelScrollListener);
        wheelHeightIntView.setId(1);
        wheelHeightDecView.setVisibleItems(visibleItems); // Number of items
        wheelHeightDecView.addScrollingListener(wheelScrollListener);
        wheelHeightDecView.setId(2);

        // The unit wheel has two fixed entries whose indices are the values SetUnit expects: 0 for
        // feet and inches, 1 for centimetres.
        ArrayWheelAdapter<String> HeightUnitAdapter = new ArrayWheelAdapter<String>(context, new String[]{"ft in", "cm"});
        HeightUnitAdapter.setItemResource(R.layout.wheel_text_item);
        HeightUnitAdapter.setItemTextResource(R.id.text);
        wheelHeightUnitView.setViewAdapter(HeightUnitAdapter);
        wheelHeightUnitView.setVisibleItems(visibleItems); // Number of items
        // Set before SetUnit(currentUnitItem) runs, so the unit wheel and the value lists match
        // from the start.
        wheelHeightUnitView.setCurrentItem(currentUnitItem);
        wheelHeightUnitView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Records the positions as they stand; SetUnit then replaces them with the
                // converted ones and saves again.
                SaveWheelHeightData();

                SetUnit(wheel.getCurrentItem());
            }
        });
        wheelHeightUnitView.setId(3);
        // Runs only after all three wheels are looked up and set up; because mBeforeUnit is still
        // -1, this call just loads the lists and places the wheels at the given starting items.
        SetUnit(currentUnitItem);
        PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
        PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
        PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();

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

            public boolean onTouch(View v, MotionEvent event) {

                // Top edge of the visible panel inside the root view; a release above it lands on
                // the translucent backdrop.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root, including touches inside the panel that do not
                // dismiss it.
                return true;
            }
        });

    }

    /**
     * save wheel data
     */
    private void SaveWheelHeightData() {
        PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
        PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
        PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
    }

    /**
     * Fill the wheels for the given unit and convert the current value when the unit changes
     *
     * @param AUnit 0: ft in; 1:cm
     */
    private void SetUnit(int AUnit) {
        ArrayWheelAdapter<String> HeightIntAdapter;
        ArrayWheelAdapter<String> HeightDecAdapter;
        boolean mUntiIsChange = false;
        // A unit change counts only when a unit was already applied and the new one differs; the
        // first call and picking the same unit again leave the indices as they are.
        if (mBeforeUnit == -1 || AUnit == mBeforeUnit) {
            mUntiIsChange = false;
        } else {
            mUntiIsChange = true;
        }

        mBeforeUnit = AUnit;
        // Both value wheels get fresh adapters on every call, even without a unit change, so the
        // lists always match AUnit.
        if (AUnit == 0) //ft in
        {
            HeightIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeightFt_Int);
            HeightDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeightFt_Dec);
        } else { // cm
            HeightIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeight_Int);
            HeightDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrHeight_Dec);
        }
        HeightIntAdapter.setItemResource(R.layout.wheel_text_item);
        HeightIntAdapter.setItemTextResource(R.id.text);
        wheelHeightIntView.setViewAdapter(HeightIntAdapter);
        wheelHeightIntView.invalidate();

        HeightDecAdapter.setItemResource(R.layout.wheel_text_item);
        HeightDecAdapter.setItemTextResource(R.id.text);
        wheelHeightDecView.setViewAdapter(HeightDecAdapter);
        wheelHeightDecView.invalidate();

        if (mUntiIsChange) {
            if (AUnit == 0) //ft in
            {

                // Joins the centimetre whole and fraction texts and parses the result. For
                // example, if they read 170, the value is 170; times 0.3937008 that is 66.93,
                // truncated to 66 inches, which gives 5 feet 6 inches.
                String mCurCmValue = PublicData.arrHeight_Int[mCurrentIntValItem] + PublicData.arrHeight_Dec[mCurrentDecValItem];
                int tmp = (int) Float.valueOf(mCurCmValue).floatValue();
                tmp = (int) (tmp * 0.3937008);
                int feet = tmp / 12;
                int inches = tmp % 12;
                // Feet are clamped to 3..7 and then shifted so that 3 feet is item 0; the 5-foot
                // example lands on item 2, with inches item 6.
                if (feet > 7) {
                    feet = 7;
                } else if (feet < 3) {
                    feet = 3;
                }
                mCurrentIntValItem = feet - 3;
                mCurrentDecValItem = inches;

            } else if (AUnit == 1)// cm
            {
                // Reads only the first character of the feet entry as a digit and adds the inch
                // wheel's index as inches; a feet entry starting with 5 and inch item 6 gives 66.
                String mCurFtValue = String.valueOf(Integer.parseInt(PublicData.arrHeightFt_Int[mCurrentIntValItem].substring(0, 1)) * 12 + mCurrentDecValItem);

                int tmp = (int) Float.valueOf(mCurFtValue).floatValue();
                // Inches times 2.54, truncated, minus 90 gives the centimetre item, so the 66-inch
                // example becomes 167 and item 77; the fraction wheel resets to 0.
                mCurrentIntValItem = (int) (tmp * 2.54) - 90;
                mCurrentDecValItem = 0;
            }
        }
        // Applies either the unchanged or the converted indices, then publishes them so PublicData
        // matches what the wheels show.
        wheelHeightIntView.setCurrentItem(mCurrentIntValItem);
        wheelHeightDecView.setCurrentItem(mCurrentDecValItem);
        SaveWheelHeightData();
    }
}
