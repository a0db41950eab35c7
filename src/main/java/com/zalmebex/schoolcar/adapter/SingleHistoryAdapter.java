/*
 * Binds SingleHistory records to RecyclerView rows from item_singlehistory, showing the address,
 * creation time, user name and status text, plus an extra info line when there is one. The list is
 * held by reference. addDatas and delDatas change one position, add appends a batch, and
 * clearDatas empties it. Each is followed by the matching RecyclerView notification, so only the
 * affected rows animate or rebind.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.interFace.OnSingleHistoryItemClickLis;
import com.zalmebex.schoolcar.model.SingleHistory;

import java.util.List;

public class SingleHistoryAdapter extends RecyclerView.Adapter<SingleHistoryAdapter.SingleViewHolder>
{
    private List<SingleHistory> mDatas;

    private Context mContext;

    private OnSingleHistoryItemClickLis clickLis;

    /**
     * The holder extends the UltimateRecyclerView library's view holder and looks up every row
     * view once, when it is created.
     */
    public static class SingleViewHolder extends UltimateRecyclerviewViewHolder
    {

        public TextView tv_address;

        public TextView tv_time;

        public TextView tv_nickname;

        public TextView tv_status;

        public TextView tv_info;

        public ImageView dd_phone;

        public ImageView dd_message;

        public SingleViewHolder(View view)
        {
            super(view);

            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
            dd_phone = (ImageView) view.findViewById(R.id.dd_phone);
            dd_message = (ImageView) view.findViewById(R.id.dd_message);
        }
    }

    public SingleHistoryAdapter(Context context, List<SingleHistory> mDatas)
    {
        this.mContext = context;
        this.mDatas = mDatas;
    }

    public List<SingleHistory> getmDatas()
    {
        return mDatas;
    }

    /**
     * Replaces the list reference without notifying, so the caller has to notify for the rows to
     * refresh.
     */
    public void setmDatas(List<SingleHistory> mDatas)
    {
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    public void setClickLis(OnSingleHistoryItemClickLis clickLis)
    {
        this.clickLis = clickLis;
    }

    @Override
    public void onBindViewHolder(final SingleViewHolder holder, final int position)
    {
        holder.tv_address.setText(mDatas.get(position).getAdd());
        holder.tv_time.setText(mDatas.get(position).getCreatetime());
        holder.tv_nickname.setText(mDatas.get(position).getUname());
        holder.tv_status.setText(mDatas.get(position).getZhuangtai());

        // The info line shows only when haoshi is non-null. Hiding it otherwise matters because a
        // recycled holder may still carry a previous record's text. An empty string still counts
        // as present and shows an empty line.
        if(mDatas.get(position).getHaoshi() != null)
        {
            holder.tv_info.setVisibility(View.VISIBLE);
            holder.tv_info.setText(mDatas.get(position).getHaoshi());
        }
        else
        {
            holder.tv_info.setVisibility(View.GONE);
        }
    }

    @Override
    public SingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_singlehistory, parent, false);
        return new SingleViewHolder(view);
    }

    public void addDatas(int position, SingleHistory single)
    {
        // position must lie within 0 to size, and the item-level notification animates just the
        // inserted row.
        mDatas.add(position, single);
        notifyItemInserted(position);
    }

    public void delDatas(int position)
    {
        // The item-level removal notification shifts the later rows up without rebinding them.
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    public void add(List<SingleHistory> items) {
        // The old size is taken before addAll so the notified range starts at the first new item.
        // For example, with 10 rows and 5 new items, rows 10 to 14 are announced as inserted.
        int previousDataSize = this.mDatas.size();
        this.mDatas.addAll(items);
        notifyItemRangeInserted(previousDataSize, items.size());
    }

    public void clearDatas()
    {
        mDatas.clear();
        // A full refresh is used here because every row is gone at once.
        notifyDataSetChanged();
    }

}
