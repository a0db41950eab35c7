/*
 * Lists Time entries as rows with a name and a checkbox. The checked row is whichever index the
 * static CONST.Time_Check holds, not anything stored in the adapter. Row taps go to the onClickLis
 * with the item and its position, and the listener decides the selection. For example, TimeAdapter
 * writes the index into CONST.Time_Check and refreshes.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Time;

import java.util.List;

public class RentTimeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<Time> datas;
	private onClickLis lis;
	
	public void setDatas(List<Time> datas) {
		// Resets the shared selection to -1, which matches no row, so a new list starts with
		// nothing checked.
		CONST.Time_Check = -1;
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setLis(onClickLis lis) {
		this.lis = lis;
	}

	public RentTimeAdapter(List<Time> datas) {
		this.datas = datas;
		// The inflater comes from the application context held by BaseApplication, so the adapter
		// needs no Context argument.
		mInflater = (LayoutInflater) BaseApplication.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = mInflater.inflate(R.layout.layout_time, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.view_top = convertView.findViewById(R.id.view_top);
			holder.time_view = (RelativeLayout) convertView.findViewById(R.id.time_view);
			holder.cb_time = (CheckBox) convertView.findViewById(R.id.cb_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_time.setText(datas.get(position).getName());
		// The top view shows only on the first row, and a recycled row reused at another position
		// must hide it again.
		if (position == 0) {
			holder.view_top.setVisibility(View.VISIBLE);
		} else {
			holder.view_top.setVisibility(View.GONE);
		}
		
		// The checkbox is display-only, so taps fall through to time_view's listener. Its state is
		// recomputed on each bind from CONST.Time_Check; for example, a value of 2 checks only row
		// 2.
		holder.cb_time.setClickable(false);
		if(CONST.Time_Check == position){
			holder.cb_time.setChecked(true);
		} else {
			holder.cb_time.setChecked(false);
		}
		
		if (lis != null) {
			holder.time_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bind-time position stays current because selection changes and setDatas
					// both trigger notifyDataSetChanged, which rebinds every row.
					lis.Click(v, datas.get(position), position);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_time;
		CheckBox cb_time;
		View view_top;
		RelativeLayout time_view;
	}
	
}
