/*
 * Settings tab as a fragment whose items lead to other screens. Six items restart MainActivity
 * with a "dateType" extra naming the item and close the current activity. Binding opens
 * TurnOnZefit and firmware opens UpdateFirmware2. Logout marks the account as logged out and
 * returns to WelcomeActivity.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

/**
 * 设置页：各设置项通过MainActivity的dateType打开
 */
public class TabSettingActivity extends Fragment {
	/**
	 * Inflated once and then kept, so later onCreateView calls return the same view and its
	 * listeners.
	 */
	private View rootView;

	private static final int[] ITEM_IDS = { R.id.settings_my_profile, R.id.settings_goals, R.id.settings_advanced,
			R.id.settings_timeformat, R.id.settings_notifi, R.id.settings_about_us, R.id.settings_bind,
			R.id.settings_firmware, R.id.settings_logout };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Listeners are attached only on the first inflation; a reused rootView already has them.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_setting_view, container, false);
			for (int id : ITEM_IDS) {
				rootView.findViewById(id).setOnClickListener(clickListener);
			}
		}
		return rootView;
	}

	/**
	 * Restarts MainActivity with the chosen item's key under "dateType", then finishes the hosting
	 * activity so only the new instance stays open.
	 */
	private void openSettingItem(String dateType) {
		Intent mIntent = new Intent(getActivity(), MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", dateType);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		getActivity().finish();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.settings_my_profile:
					openSettingItem("settings_my_profile_item_key");
					break;
				case R.id.settings_goals:
					openSettingItem("settings_goals_item_key");
					break;
				case R.id.settings_advanced:
					openSettingItem("settings_advanced_settings_item_key");
					break;
				case R.id.settings_timeformat:
					openSettingItem("settings_timeformat_item_key");
					break;
				case R.id.settings_notifi:
					openSettingItem("settings_notifi_item_key");
					break;
				case R.id.settings_about_us:
					openSettingItem("settings_about_us_item_key");
					break;
				case R.id.settings_bind:// 绑定手环，返回设置页
					// A value of 3 tells TurnOnZefit to return to the settings tab when it is
					// done.
					PublicData.Is2ActivityIndex = 3;
					startActivity(new Intent(getActivity(), TurnOnZefit.class));
					getActivity().finish();
					break;
				case R.id.settings_firmware:
					// This is the only item that leaves the hosting activity running, so Back
					// returns here.
					startActivity(new Intent(getActivity(), UpdateFirmware2.class));
					break;
				case R.id.settings_logout:// 退出登录，下次不自动登录
					// The logout_key flag of 1 is stored first, so it is already saved when
					// WelcomeActivity starts with noautologin set.
					ConfigHelper.setSharePref(getActivity(), "setting", "logout_key", 1);
					Intent mIntent = new Intent(getActivity(), WelcomeActivity.class);
					mIntent.putExtra("noautologin", 1);
					startActivity(mIntent);
					getActivity().finish();
					break;
			}
		}
	};
}
