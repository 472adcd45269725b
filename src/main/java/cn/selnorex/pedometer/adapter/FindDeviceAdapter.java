/*
 * Backs a pull-to-refresh device list where each row shows a DeviceInfo's name, a one-to-three bar
 * signal icon picked from its RSSI, and a check mark when the device is checked. Callers pass a
 * new list through updataChange, which redraws the rows. Rows are recycled through a holder kept
 * in the view's tag. The list is re-sorted strongest signal first each time a row is drawn.
 */
package cn.selnorex.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.pedometer.model.DeviceInfo;
import cn.lbb.w00x.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.List;

public class FindDeviceAdapter extends BaseAdapter {
	private List<DeviceInfo> list;
	private Context context;
	PullToRefreshListView dev_listView;

	public FindDeviceAdapter(Context context, List<DeviceInfo> list, PullToRefreshListView dev_listView) {
		this.context = context;
		this.list = list;
		this.dev_listView = dev_listView;
	}

	/**
	 * Keeps the given list by reference without copying it, so the sort in getView reorders the
	 * caller's own list.
	 */
	public void updataChange(List<DeviceInfo> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}




	@Override
	public int getCount() {
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (converView == null) {
			hodler = new ViewHodler();
			converView = LayoutInflater.from(context).inflate(R.layout.find_dev_item_view, null);

			hodler.dev_itemName = (TextView) converView.findViewById(R.id.dev_itemName);
			hodler.dev_itemRssi = (ImageView) converView.findViewById(R.id.dev_itemRssi);
			hodler.iv_select = (ImageView) converView.findViewById(R.id.iv_select);

			converView.setTag(hodler);

		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		// Sorts in place on each row bind, descending by DeviceInfo.compareTo, so position 0 has
		// the strongest RSSI; for example, -80, -45, -60 becomes -45, -60, -80 before the lookups
		// below.
		Collections.sort(list, Collections.reverseOrder());
		hodler.dev_itemName.setText(list.get(position).getDeviceName());
		// The bands are -50 and above for three bars, -69 to -51 for two, and -70 and below for
		// one; for example, -60 shows two bars and -70 shows one.
		if (list.get(position).getDeviceRssi() >= -50) {
			hodler.dev_itemRssi.setImageResource(R.drawable.ic_rssi_3_bar);
		} else if (list.get(position).getDeviceRssi() > -70 && list.get(position).getDeviceRssi() < -50) {
			hodler.dev_itemRssi.setImageResource(R.drawable.ic_rssi_2_bar);
		} else {
			hodler.dev_itemRssi.setImageResource(R.drawable.ic_rssi_1_bar);
		}

		if(list.get(position).getCheckStatus()){
			hodler.iv_select.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows lay
			// out alike.
			hodler.iv_select.setVisibility(View.INVISIBLE);

		}

		return converView;
	}

	/**
	 * Holds the three child views found on first inflate, stored with setTag, so recycled rows
	 * skip findViewById.
	 */
	private class ViewHodler {
		TextView dev_itemName;
		ImageView dev_itemRssi;
		ImageView iv_select;

	}

}
