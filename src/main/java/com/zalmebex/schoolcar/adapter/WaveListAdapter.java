/*
 * Shows LeaseCar orders in a ListView using item_feed rows with an address, an expected time and a
 * grab label, reusing recycled rows through a ViewHolder kept in the tag. Listeners on the grab
 * label report the holder, the position and the order. deletePattern removes an order with an
 * animation: collapse shrinks the row's height to nothing over 300 ms, and the item is removed
 * from the list and the list refreshed only when that animation ends. Because collapsed rows can
 * be recycled, getView restores their visibility and height before binding.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.LeaseCar;

import java.util.List;

/**
 * 租车订单列表
 * 
 */
public class WaveListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;

    private Context mContext;

    private List<LeaseCar> listdatas;

    private OnItemClickLis clickLis;

    public WaveListAdapter(Context mContext, List<LeaseCar> listdatas)
    {
        this.listdatas = listdatas;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<LeaseCar> datas)
    {
        listdatas = datas;
        notifyDataSetChanged();
    }

    public void setClickLis(OnItemClickLis clickLis)
    {
        this.clickLis = clickLis;
    }

    @Override
    public int getCount()
    {
        return listdatas.size();
    }

    @Override
    public LeaseCar getItem(int position)
    {
        return listdatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_feed, parent, false);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_grab = (TextView) convertView.findViewById(R.id.tv_grab);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.llcontent = (RelativeLayout) convertView.findViewById(R.id.llcontent);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            // A row that deletePattern collapsed may come back here for another item, its
            // collapse still set to apply its last frame once more.
            convertView.clearAnimation();
            // Undoes the GONE set by the final frame of collapse.
            convertView.setVisibility(View.VISIBLE);
            // Undoes the shrunken height left by collapse, without which a reused row would be
            // drawn at its collapsed height.
            convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // A null or empty address falls back to placeholder text.
        if(listdatas.get(position).getAdd() != null && !"".equals(listdatas.get(position).getAdd()))
        {
            holder.tv_address.setText(listdatas.get(position).getAdd());
        }
        else
        {
            holder.tv_address.setText("地址为空");
        }

        holder.tv_grab.setText("抢单");
        holder.tv_time.setText("预计用时 :" + listdatas.get(position).getTime());

        if (clickLis != null)
        {
            final ViewHolder clickHolder = holder;
            holder.tv_grab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The bind-time position stays correct because setDatas, delData, clearDatas
                    // and deletePattern all end with notifyDataSetChanged, which rebinds the
                    // visible rows.
                    clickLis.OnItemClick(clickHolder, position, listdatas.get(position));
                }
            });

            holder.tv_grab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickLis.OnItemLongClick(clickHolder, position, listdatas.get(position));
                    return true;
                }
            });
        }

        return convertView;
    }

    public void clearDatas()
    {
        listdatas.clear();
        notifyDataSetChanged();
    }

    public void delData(int pos)
    {
        listdatas.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * 收缩删除
     * @param view
     * @param position
     */
    public void deletePattern(View view, final int position)
    {
        // Removal waits for onAnimationEnd, so the row keeps its data on screen while it shrinks.
        // position must still index the same order when the animation ends 300 ms later.
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                listdatas.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        collapse(view, al);

    }

    private void collapse(final View view, Animation.AnimationListener al) {
        // The height is measured once before animating, and each frame scales from this fixed
        // value.
        final int originHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view rather than setting its height to 0. Earlier
                // frames scale the height down: for example, an originHeight of 120 at
                // interpolatedTime 0.25 gives 120 - 30 = 90 px, and at 0.5 it gives 60.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = originHeight - (int) (originHeight * interpolatedTime);
                    // requestLayout makes each new height take effect on that frame, and
                    // willChangeBounds returning true tells the framework that this animation
                    // changes the view's layout bounds.
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (al != null) {
            // With a null listener the row still collapses, but nothing removes its item
            // afterwards.
            animation.setAnimationListener(al);
        }

        animation.setDuration(300);
        view.startAnimation(animation);
    }

    public class ViewHolder
    {
        public TextView tv_grab;

        public TextView tv_time;

        public RelativeLayout llcontent;

        public TextView tv_address;
    }

    public interface OnItemClickLis
    {
        public void OnItemClick(ViewHolder holder, int position, LeaseCar leaseCar);
        public void OnItemLongClick(ViewHolder holder, int position, LeaseCar leaseCar);
    }
}
