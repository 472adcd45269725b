package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.lbb.w00x.R;

/**
 * 选择国家，保存到country_code_key（与登录返回的countryId相同位置）
 */
public class CountryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_view);
		((TextView) findViewById(R.id.title)).setText(R.string.country);
		final int[] codes = getResources().getIntArray(R.array.country_codes);
		ListView country_list = (ListView) findViewById(R.id.country_list);
		country_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		country_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.country_names)));
		int cur = (Integer) ConfigHelper.getSharePref(this, "setting", "country_code_key", ConfigHelper.DATA_INT);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == cur) {
				country_list.setItemChecked(i, true);
			}
		}
		country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConfigHelper.setSharePref(CountryActivity.this, "setting", "country_code_key", codes[position]);
				finish();
			}
		});
	}

	public void btn_return_clicked(View view) {
		finish();
	}
}
