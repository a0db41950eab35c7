/*
 * Lists Time headers, each row holding a nested CustomListView. Every row is given the same
 * RentTimeAdapter instance, so all of them show one shared list of rent times. setRentTimes
 * replaces that list and resets the selection. A tap on a nested row calls this adapter's listener
 * with the rent time, stores its index in CONST.Time_Check, and redraws the nested list so the
 * checkbox moves.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<Time> datas;
	private List<Time> rents;
	private onClickLis lis;
	private RentTimeAdapter adapter;
	
	public void setDatas(List<Time> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setLis(onClickLis lis) {
		this.lis = lis;
	}

	public TimeAdapter(List<Time> datas) {
		this.datas = datas;
		rents = new ArrayList<Time>();
		// The inner adapter is created once over an empty list and is filled later by
		// setRentTimes.
		adapter = new RentTimeAdapter(rents);
		mInflater = (LayoutInflater) BaseApplication.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRentTimes(List<Time> datas) {
		// rents is kept in step with the inner adapter's list because the click handler below
		// looks up the tapped item in rents by its position.
		rents = datas;
		adapter.setDatas(datas);
		adapter.notifyDataSetChanged();
	}
	
	public interface onClickLis {
		void Click(View v, Time time, int pos);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Time getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_row, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.header_text);
			holder.item_list = (CustomListView) convertView.findViewById(R.id.item_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_time.setText(datas.get(position).getName());
		// The same adapter instance is set on every row's list, so the content and the checked
		// entry are identical across rows.
		holder.item_list.setAdapter(adapter);

		if (lis != null) {
			final ViewHolder clickHolder = holder;
			((RentTimeAdapter)clickHolder.item_list.getAdapter()).setLis(new RentTimeAdapter.onClickLis() {
				@Override
				public void Click(View v, Time time, int pos) {
					// The outer listener runs before Time_Check is updated, so it still sees the
					// previous selection there. The notify call then redraws the checkboxes from
					// the new value.
					lis.Click(v, rents.get(pos), pos);
					CONST.Time_Check = pos;
					((RentTimeAdapter)clickHolder.item_list.getAdapter()).notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView tv_time;
		CustomListView item_list;
	}
	
}
