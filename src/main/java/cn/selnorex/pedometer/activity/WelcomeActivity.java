/*
 * Start screen offering register and login buttons, which forwards straight to LoginActivity when
 * a username and password are saved. onCreate adds the activity to AppManager.activityStack and
 * onDestroy removes it. In between it sets the current language, prepares drag-list data and reads
 * the noautologin extra. It then builds the view, whose last step may start LoginActivity and
 * finish this screen. The screen metrics are only logged.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.selnorex.pedometer.utils.AESEncrypty;
import cn.selnorex.pedometer.utils.AppManager;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

public class WelcomeActivity extends Activity {
    private final static String TAG = "WelcomeActivity";
    private Button btn_reg, btn_login;
    private Intent mIntent;
    /**
     * Hex key handed to AESEncrypty in initView.
     */
    private static String KEY_HEX = "YOUR_AES_KEY_HEX";
    /**
     * A value of 1 disables auto login; it comes from the launching intent's noautologin extra.
     */
    private int noautoLogin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.activityStack.add(this);
        PublicData.setCurrentLang(this);
        PublicData.InitDragListData(getApplicationContext());
        setContentView(R.layout.welcome);
        try {
            if (getIntent() != null) {
                // An intent without extras makes getExtras() return null; the exception is caught
                // and noautoLogin stays 0.
                noautoLogin = getIntent().getExtras().getInt("noautologin", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        float densty = dm.density;// 当前设备的密度
        int densydpi = dm.densityDpi;// 当前设备的dpi
        float scal = dm.scaledDensity;// 当前设备字体的缩放效果
        Log.d(TAG, "h=" + h + "  width=" + w + " density:" + densty + " densty dpi:" + densydpi + " densty scale :"
                + scal);
    }

    private void initView() {
        // Encrypts two fixed sample strings and only logs the results.
        AESEncrypty mAES = new AESEncrypty(KEY_HEX);
        String test;

        test = mAES.encrypt("123456");
        Log.d(TAG, "AES:" + test);

        test = mAES.encrypt("654321");
        Log.d(TAG, "AES:" + test);

        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_reg.setOnClickListener(new ClickListener());
        btn_login.setOnClickListener(new ClickListener());

        // Picks the font size in sp from the label length: over 16 characters gives 14, 13 to 16
        // gives 17, otherwise 20; a 14-character label gets 17.
        if (btn_reg.length() > 16) {
            btn_reg.setTextSize(14);
        } else if (btn_reg.length() > 12) {
            btn_reg.setTextSize(17);
        } else {
            btn_reg.setTextSize(20);
        }

        if (btn_login.length() > 16) {
            btn_login.setTextSize(14);
        } else if (btn_login.length() > 12) {
            btn_login.setTextSize(17);
        } else {
            btn_login.setTextSize(20);
        }

        String login_username = (String) ConfigHelper.getSharePref(this, "setting", "login_username_key", ConfigHelper.DATA_STRING);
        String login_password = (String) ConfigHelper.getSharePref(this, "setting",
                "login_password_key", ConfigHelper.DATA_STRING);
        // Credentials count as saved when neither value is the empty string, and noautologin 1
        // keeps the user here; finish() keeps this screen off the back stack.
        if (!"".equals(login_username) && !"".equals(login_password) && noautoLogin != 1) {
            Intent mIntent = new Intent();
            mIntent.setClass(this, LoginActivity.class);
            startActivity(mIntent);
            finish();
        }

    }

    public void btn_return_clicked(View v) {
        this.finish();
    }

    /**
     * Register opens RegActivity and leaves this screen underneath; login opens LoginActivity and
     * finishes this one.
     */
    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reg:
                    mIntent = new Intent(WelcomeActivity.this, RegActivity.class);
                    WelcomeActivity.this.startActivity(mIntent);
                    break;
                case R.id.btn_login:
                    mIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    WelcomeActivity.this.startActivity(mIntent);
                    WelcomeActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the add in onCreate.
        AppManager.activityStack.remove(this);
        super.onDestroy();
    }

}
