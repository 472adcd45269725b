/*
 * Shows a popup that slides in from the bottom with three wheels for picking a weight: a whole
 * part, a tenths part and a unit, either pounds or kilograms. Wheel positions are copied into
 * static PublicData fields as the user scrolls. The two value wheels share one scroll listener
 * that remembers their positions. When the unit wheel settles, SetUnit reloads the whole-number
 * list for the chosen unit and, on a real switch, converts the remembered positions between
 * kilograms and pounds. Save and Cancel clicks go to the caller's listener, and releasing a touch
 * above the panel dismisses the popup.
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
 * Weight PopupWindow class
 */
public class NewWeightPop extends PopupWindow {
    /**
     * Root of the inflated layout; all view lookups go through it, and it becomes the popup
     * content.
     */
    private View mMenuView;

    private WheelView wheelWeightIntView;
    private WheelView wheelWeightDecView;
    private WheelView wheelWeightUnitView;

    private Button btn_save = null;
    private Button btn_Cancel = null;
    private Activity context;
    private OnWheelScrollListener wheelScrollListener;
    /**
     * Whole-number wheel index, updated on every settled scroll so a unit switch converts the
     * latest pick.
     */
    private int mCurrentIntValItem = 0;
    private int mCurrentDecValItem = 0;
    /**
     * Unit last applied by SetUnit; -1 means none yet, so the first call does not convert.
     */
    private int mBeforeUnit = -1;

    public NewWeightPop(Activity context, String[] Arrweeight_Intval, int currentIntValItem, String[] arrHeight_decVal,
                        int currentDecValItem, String[] arrUnit, int currentUnitItem, int visibleItems, View.OnClickListener btnClickListener) {
        super(context);
        this.context = context;

        // Stored first because SetUnit moves the wheels to these indices.
        this.mCurrentIntValItem = currentIntValItem;
        this.mCurrentDecValItem = currentDecValItem;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_weight_view, null);


        wheelScrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            // Writes all three positions to PublicData and keeps the value positions for SetUnit.
            public void onScrollingFinished(WheelView wheel) {
                PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
                PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
                PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();
                mCurrentIntValItem = wheelWeightIntView.getCurrentItem();
                mCurrentDecValItem = wheelWeightDecView.getCurrentItem();

            }
        };
        wheelWeightIntView = (WheelView) mMenuView.findViewById(R.id.Weight_Int);
        wheelWeightDecView = (WheelView) mMenuView.findViewById(R.id.Weight_Dec);
        wheelWeightUnitView = (WheelView) mMenuView.findViewById(R.id.Weight_Unit);
        btn_save = (Button) mMenuView.findViewById(R.id.WeightWheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.WeightWheelCancel);

        btn_save.setOnClickListener(btnClickListener);
        btn_Cancel.setOnClickListener(btnClickListener);

        wheelWeightIntView.setVisibleItems(visibleItems); // Number of items
        wheelWeightIntView.addScrollingListener(wheelScrollListener);
        wheelWeightIntView.setId(1);

        wheelWeightDecView.setVisibleItems(visibleItems); // Number of items
        wheelWeightDecView.addScrollingListener(wheelScrollListener);
        wheelWeightDecView.setId(2);

        // Index 0 is pounds and 1 is kilograms, matching the AUnit values SetUnit branches on.
        ArrayWheelAdapter<String> WeightUnitAdapter = new ArrayWheelAdapter<String>(context, new String[]{"lbs", "kg"});
        WeightUnitAdapter.setItemResource(R.layout.wheel_text_item);
        WeightUnitAdapter.setItemTextResource(R.id.text);
        wheelWeightUnitView.setViewAdapter(WeightUnitAdapter);
        wheelWeightUnitView.setVisibleItems(visibleItems); // Number of items
        // Selected before the initial SetUnit call so that the wheel and the loaded lists agree.
        wheelWeightUnitView.setCurrentItem(currentUnitItem);
        wheelWeightUnitView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Saves the current positions before SetUnit converts them and saves again.
                SaveWheelWeightData();
                SetUnit(wheel.getCurrentItem());
            }
        });
        wheelWeightUnitView.setId(3);
        // Runs after all three wheels are configured; with mBeforeUnit at -1 it only loads the
        // lists and applies the starting items.
        SetUnit(currentUnitItem);
        PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
        PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
        PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();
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

                // Top of the visible panel within the root; a release above it is treated as a tap
                // on the backdrop.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, whether or not it dismisses.
                return true;
            }
        });

    }

    /**
     * save wheel data
     */
    private void SaveWheelWeightData() {
        PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
        PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
        PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();
    }

    /**
     * Fill the wheels for the given unit and convert the current value when the unit changes
     *
     * @param AUnit 0: lbs; 1:kg
     */
    private void SetUnit(int AUnit) {
        ArrayWheelAdapter<String> WeightIntAdapter;
        ArrayWheelAdapter<String> WeightDecAdapter;

        boolean mUntiIsChange = false;
        // The first call and re-selecting the same unit both keep the indices; only a switch from
        // a unit already applied triggers conversion.
        if (mBeforeUnit == -1 || AUnit == mBeforeUnit) {
            mUntiIsChange = false;
        } else {
            mUntiIsChange = true;
        }

        mBeforeUnit = AUnit;
        // Only the whole-number list differs per unit; both units share arrWeight_Dec for the
        // tenths wheel.
        if (AUnit == 0) //lb
        {
            WeightIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeightlbs_Int);
            WeightDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeight_Dec);
        } else { // kg
            WeightIntAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeight_Int);
            WeightDecAdapter = new ArrayWheelAdapter<String>(context, PublicData.arrWeight_Dec);
        }
        WeightIntAdapter.setItemResource(R.layout.wheel_text_item);
        WeightIntAdapter.setItemTextResource(R.id.text);
        wheelWeightIntView.setViewAdapter(WeightIntAdapter);
        wheelWeightIntView.invalidate();

        WeightDecAdapter.setItemResource(R.layout.wheel_text_item);
        WeightDecAdapter.setItemTextResource(R.id.text);
        wheelWeightDecView.setViewAdapter(WeightDecAdapter);
        wheelWeightDecView.invalidate();
        if (mUntiIsChange) {
            if (AUnit == 0) // kg to lb
            {

                // Joins the kilogram whole and tenths texts and parses them; for example, text
                // reading 70.5 becomes 70.5, and times 2.2046226 that is about 155.43.
                String mCurKgValue = PublicData.arrWeight_Int[mCurrentIntValItem] + PublicData.arrWeight_Dec[mCurrentDecValItem];

                float tmp = Float.valueOf(mCurKgValue).floatValue();

                float f1 = (float) (tmp * 2.2046226);

                // The float is printed via Double.toString and split at the decimal point: the
                // digits before it become whole pounds, and the single digit after it becomes the
                // tenths item, so 155.43 gives 155 and 4.
                String AmountInLbs = Double.toString(f1);
                int index = AmountInLbs.indexOf(".");
                int val_int = Integer.parseInt(AmountInLbs.substring(0, index));
                int val_dec = Integer.parseInt(AmountInLbs.substring(index + 1, index + 2));
                // Pound items are offset by 70 and held at 0 from below, so 155 pounds lands on
                // item 85.
                mCurrentIntValItem = val_int - 70 < 0 ? 0 : val_int - 70;
                mCurrentDecValItem = val_dec;
            } else if (AUnit == 1)// lb to kg
            {
                // Rebuilds a pound value from the whole entry and the tenths index; an entry of
                // 155 with item 4 gives 155.4.
                String mCurLbValue = PublicData.arrWeightlbs_Int[mCurrentIntValItem] + "." + mCurrentDecValItem;
                float tmp = Float.valueOf(mCurLbValue).floatValue();
                // Pounds times 0.4535924, truncated, minus 30 and held at 0 gives the kilogram
                // item; 155.4 becomes 70.49, then 70, then item 40, and the tenths wheel resets to
                // 0.
                mCurrentIntValItem = (int) (tmp * 0.4535924) - 30 < 0 ? 0 : (int) (tmp * 0.4535924) - 30;
                mCurrentDecValItem = 0;
            }
        }
        // Moves both value wheels to the kept or converted indices, then publishes all three
        // positions so PublicData matches the display.
        wheelWeightIntView.setCurrentItem(mCurrentIntValItem);
        wheelWeightDecView.setCurrentItem(mCurrentDecValItem);
        SaveWheelWeightData();
    }
}
