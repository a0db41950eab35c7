/*
 * Shows AD items as rows with a title and an image taken from the item's pic, and forwards taps to
 * an optional OnActiveItemClickLis. The base adapter calls bind only for real data positions and
 * finds the tapped position when the gesture happens. The listener may be set or replaced at any
 * time, because each click reads the current field value.
 */
package com.zalmebex.schoolcar.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.interFace.OnActiveItemClickLis;
import com.zalmebex.schoolcar.model.AD;

import java.util.List;

/**
 * 活动列表
 */
public class ActiveAdapter extends UltimateListAdapter<AD, ActiveAdapter.ActiveAdapterViewHolder>
{
    /**
     * Stays null until setClickLis is called; while it is null, taps and long presses on rows do
     * nothing.
     */
    private OnActiveItemClickLis clickLis;

    public static class ActiveAdapterViewHolder extends UltimateRecyclerviewViewHolder
    {
        public SimpleDraweeView img_active;

        public TextView tv_title;

        public ActiveAdapterViewHolder(View view)
        {
            super(view);
            img_active = (SimpleDraweeView) view.findViewById(R.id.img_active);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    public ActiveAdapter(List<AD> mDatas)
    {
        super(mDatas);
    }

    public void setClickLis(OnActiveItemClickLis clickLis)
    {
        this.clickLis = clickLis;
    }

    @Override
    public ActiveAdapterViewHolder getViewHolder(View view)
    {
        return new ActiveAdapterViewHolder(view);
    }

    @Override
    public ActiveAdapterViewHolder onCreateViewHolder(ViewGroup parent)
    {
        return new ActiveAdapterViewHolder(inflate(parent, R.layout.item_active));
    }

    @Override
    protected void bind(ActiveAdapterViewHolder holder, AD ad)
    {
        holder.tv_title.setText(ad.getTitle());
        // A null pic skips setImageURI, because Uri.parse does not accept null.
        if (ad.getPic() != null)
        {
            holder.img_active.setImageURI(Uri.parse(ad.getPic()));
        }
        // Each bind installs the listeners again, replacing the ones set for the row's previous
        // item.
        setRowClicks(holder, new RowClicks<ActiveAdapterViewHolder, AD>()
        {
            @Override
            public void click(ActiveAdapterViewHolder holder, int position, AD data, boolean longClick)
            {
                // Each gesture fires exactly one callback, so a long press never also reaches
                // OnItemClick.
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
