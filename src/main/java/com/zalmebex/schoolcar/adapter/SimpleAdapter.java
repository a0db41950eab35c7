/*
 * Lists an owner's order history from SingleHistory items, with address, creation time, user name,
 * status and an optional haoshi line, and forwards taps to an OnSingleHistoryItemClickLis. Each
 * bind sets every view, visibility and listener of the row, so rows recycled by the RecyclerView
 * show only the current item. The base adapter finds the tapped position when the gesture happens,
 * which keeps callbacks correct after inserts or removals.
 */
package com.zalmebex.schoolcar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.interFace.OnSingleHistoryItemClickLis;
import com.zalmebex.schoolcar.model.SingleHistory;

import java.util.List;

/**
 * 车主的订单记录
 */
public class SimpleAdapter extends UltimateListAdapter<SingleHistory, SimpleAdapter.SimpleAdapterViewHolder>
{
    /**
     * Stays null until setClickLis is called; taps and long presses are dropped while no listener
     * is set.
     */
    private OnSingleHistoryItemClickLis clickLis;

    public static class SimpleAdapterViewHolder extends UltimateRecyclerviewViewHolder
    {
        public TextView tv_address;

        public TextView tv_time;

        public TextView tv_nickname;

        public TextView tv_status;

        public TextView tv_info;

        /**
         * Finds the five text views once, when the item_singlehistory row is inflated.
         */
        public SimpleAdapterViewHolder(View view)
        {
            super(view);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
        }
    }

    public SimpleAdapter(List<SingleHistory> mDatas)
    {
        super(mDatas);
    }

    public void setClickLis(OnSingleHistoryItemClickLis clickLis)
    {
        this.clickLis = clickLis;
    }

    @Override
    public SimpleAdapterViewHolder getViewHolder(View view)
    {
        return new SimpleAdapterViewHolder(view);
    }

    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent)
    {
        return new SimpleAdapterViewHolder(inflate(parent, R.layout.item_singlehistory));
    }

    @Override
    protected void bind(SimpleAdapterViewHolder holder, SingleHistory single)
    {
        holder.tv_address.setText(single.getAdd());
        holder.tv_time.setText(single.getCreatetime());
        // The nickname view shows getUname exactly as received; there is no fallback text for
        // null.
        holder.tv_nickname.setText(single.getUname());
        holder.tv_status.setText(single.getZhuangtai());
        // 耗时为空时隐藏，复用的行不留上一行的内容
        if (single.getHaoshi() != null)
        {
            holder.tv_info.setVisibility(View.VISIBLE);
            holder.tv_info.setText(single.getHaoshi());
        }
        else
        {
            holder.tv_info.setVisibility(View.GONE);
        }
        // Replaces the listeners that were set for this row's previous item.
        setRowClicks(holder, new RowClicks<SimpleAdapterViewHolder, SingleHistory>()
        {
            @Override
            public void click(SimpleAdapterViewHolder holder, int position, SingleHistory data, boolean longClick)
            {
                // A long press calls OnItemLongClick only and never falls through to OnItemClick.
                if (clickLis != null && longClick)
                {
                    clickLis.OnItemLongClick(holder, position, data);
                }
                else if (clickLis != null)
                {
                    clickLis.OnItemClick(holder, position, data);
                }
            }
        });
    }
}
