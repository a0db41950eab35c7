/*
 * Binds a list of LeaseCar items to RecyclerView rows inflated from item_feed, showing each item's
 * sid and a fixed grab label. The list is held by reference, so addDatas, delDatas and clearDatas
 * change it in place and then send the matching RecyclerView notification. When a listener is set,
 * taps and long taps on the grab label report the holder, its current adapter position and that
 * item.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.interFace.OnItemClickLis;
import com.zalmebex.schoolcar.model.LeaseCar;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.LeaseViewHolder>
{
    private List<LeaseCar> mDatas;

    private Context mContext;

    private OnItemClickLis clickLis;

    public static class LeaseViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tv_grab;

        public RelativeLayout llcontent;

        public TextView tv_address;

        public LeaseViewHolder(View view)
        {
            super(view);

            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_grab = (TextView) view.findViewById(R.id.tv_grab);
            llcontent = (RelativeLayout) view.findViewById(R.id.llcontent);
        }
    }

    public FeedAdapter(Context context, List<LeaseCar> mDatas)
    {
        this.mContext = context;
        this.mDatas = mDatas;
    }

    public List<LeaseCar> getmDatas()
    {
        return mDatas;
    }

    /**
     * Swaps the list reference without any notification, so the caller has to call a notify method
     * afterwards for the rows to refresh.
     */
    public void setmDatas(List<LeaseCar> mDatas)
    {
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    public void setClickLis(OnItemClickLis clickLis)
    {
        this.clickLis = clickLis;
    }

    @Override
    public void onBindViewHolder(final LeaseViewHolder holder, final int position)
    {
        holder.tv_address.setText(mDatas.get(position).getSid());
        holder.tv_grab.setText("抢单");

        // Listeners are attached only if clickLis is already set at bind time; a listener set
        // later reaches a row only when that row is bound again.
        if (clickLis != null)
        {
            holder.tv_grab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read at click time instead of using the bound position
                    // because addDatas and delDatas send item-level notifications that do not
                    // rebind the other rows. For example, after an insert at 0, the row bound at 2
                    // sits at 3, and only the holder's position reflects that.
                    int pos = holder.getPosition();
                    clickLis.OnItemClick(holder, pos, mDatas.get(pos));
                }
            });

            holder.tv_grab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getPosition();
                    clickLis.OnItemLongClick(holder, pos, mDatas.get(pos));
                    // Returning true consumes the long tap, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }
    }

    @Override
    public LeaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed, parent, false);
        return new LeaseViewHolder(view);
    }

    /**
     * The position must lie within 0 to size, as List.add requires; for example, 0 puts the item
     * at the top.
     */
    public void addDatas(int position, LeaseCar leaseCar)
    {
        mDatas.add(position, leaseCar);
        notifyItemInserted(position);
    }

    public void delDatas(int position)
    {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    public void clearDatas()
    {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
