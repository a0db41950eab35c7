/*
 * ListView adapter that shows vouchers from a list supplied by the caller. It writes amount, name
 * and expiry into item_voucher rows and tints amount and name by whether used is "0". Subclasses
 * can reuse getView by passing in a row they inflated themselves, because inflation only happens
 * here when no convertView is given.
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
import com.zalmebex.schoolcar.model.Voucher;

import java.util.List;

/**
 * 代金券列表（可用与过期的共用）
 */
public class VoucherListAdapter extends BaseAdapter
{
    /**
     * Obtained from BaseApplication.mContext, so that field must already be set by
     * BaseApplication.onCreate before any construction.
     */
    protected LayoutInflater mInflater;

    protected List<Voucher> datas;

    public VoucherListAdapter(List<Voucher> datas)
    {
        this.datas = datas;
        mInflater = (LayoutInflater) BaseApplication.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return datas.size();
    }

    @Override
    public Voucher getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index doubles as the id, so ids shift when items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_voucher, parent, false);
        }
        Voucher voucher = datas.get(position);
        TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        // Values are joined as text: a money value of "10" shows as "10元", and the expiry shows
        // "有效期至 : " followed by the raw time string.
        tv_money.setText(voucher.getMoney() + "元");
        tv_name.setText(voucher.getName());
        tv_time.setText("有效期至 : " + voucher.getTime());
        // used 为"0"的券正常显示，已用的券灰显
        int color = BaseApplication.mContext.getResources().getColor("0".equals(voucher.getUsed()) ? R.color.colorAccent : R.color.hint_color);
        tv_money.setTextColor(color);
        tv_name.setTextColor(color);
        return convertView;
    }
}
