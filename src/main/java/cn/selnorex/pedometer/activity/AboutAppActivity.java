/*
 * A fragment showing the stored firmware version and the installed app version, with a row that
 * opens HelpActivity. The view is inflated and filled once in onCreateView and reused afterwards;
 * btn_return_clicked goes back to MainActivity on its settings entry.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selnorex.pedometer.utils.SharedUtils;
import cn.lbb.w00x.R;

/**
 * 关于界面类
 */
public class AboutAppActivity extends Fragment {

    private static final String TAG = "AboutAppActivity";
    private TextView soft_ware_version, app_version;
    private RelativeLayout faq_help_Btn;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached root: later calls return the same view without inflating or setting it up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.about_app_view, container, false);
            initView();
            getAppVersion();
        }
        return rootView;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        soft_ware_version = (TextView) rootView.findViewById(R.id.soft_ware_version);
        app_version = (TextView) rootView.findViewById(R.id.app_version);
        faq_help_Btn = (RelativeLayout) rootView.findViewById(R.id.faq_help_Btn);
        title.setText(R.string.help);
        faq_help_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });
    }

    private void getAppVersion() {
        String localVer = SharedUtils.getFirmwareVersion(getActivity());
        // "0" is treated as no stored version, leaving the layout's default text.
        if (!localVer.equals("0")) {
            soft_ware_version.setText(localVer);
        }
        try {
            // Only versionName is displayed; if the package lookup fails, the trace is printed and
            // the version field keeps its prior text.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 16384);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            app_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity with a dateType extra naming the settings item, finishes the host
     * activity and applies a slide-out transition.
     */
    public void btn_return_clicked(View view) {
        Intent mIntent = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dateType", "settings_item_key");
        mIntent.putExtras(bundle);
        getActivity().startActivity(mIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
