/*
 * Lists top-up records as plain text rows of amount, type and creation time from Record items,
 * with no click handling. It relies on the shared base adapter for the data list and the load-more
 * footer.
 */
package com.zalmebex.schoolcar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.Record;

import java.util.List;

/**
 * 充值记录
 */
public class RecordAdapter extends UltimateListAdapter<Record, RecordAdapter.ViewHolder>
{
    public static class ViewHolder extends UltimateRecyclerviewViewHolder
    {
        public TextView tv_money;

        public TextView tv_type;

        public TextView tv_time;

        public ViewHolder(View view)
        {
            super(view);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    public RecordAdapter(List<Record> mDatas)
    {
        super(mDatas);
    }

    @Override
    public ViewHolder getViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        return new ViewHolder(inflate(parent, R.layout.item_record));
    }

    @Override
    protected void bind(ViewHolder holder, Record record)
    {
        // The amount is marked as incoming: a money value of "20" is shown as "+20元", joined as
        // text without parsing.
        holder.tv_money.setText("+" + record.getMoney() + "元");
        // The type is displayed as received; nothing here maps codes to labels.
        holder.tv_type.setText(record.getType());
        holder.tv_time.setText(record.getCreatetime());
    }
}
