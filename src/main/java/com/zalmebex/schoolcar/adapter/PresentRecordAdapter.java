/*
 * Lists withdrawal records. Each row shows the amount, account, status text and creation time from
 * a PresentRecord. Rows are plain text without click listeners, and the list, footer skipping and
 * item changes come from the shared base adapter.
 */
package com.zalmebex.schoolcar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.PresentRecord;

import java.util.List;

/**
 * 车主的提现记录
 */
public class PresentRecordAdapter extends UltimateListAdapter<PresentRecord, PresentRecordAdapter.ViewHolder>
{
    /**
     * Holds the four text views of item_present_record, found once when the row is inflated.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder
    {
        public TextView tv_money;

        public TextView tv_account;

        public TextView tv_status;

        public TextView tv_time;

        public ViewHolder(View view)
        {
            super(view);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_account = (TextView) view.findViewById(R.id.tv_account);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    public PresentRecordAdapter(List<PresentRecord> mDatas)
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
        return new ViewHolder(inflate(parent, R.layout.item_present_record));
    }

    @Override
    protected void bind(ViewHolder holder, PresentRecord record)
    {
        // The amount is shown as an outgoing sum: a money value of "50" becomes "-50元", joined as
        // text with no numeric parsing or rounding.
        holder.tv_money.setText("-" + record.getMoney() + "元");
        holder.tv_account.setText(record.getAccount());
        // Account and status are shown exactly as received, so their wording comes from the data.
        holder.tv_status.setText(record.getStatus());
        holder.tv_time.setText(record.getCreatetime());
    }
}
