/*
 * Shared RecyclerView adapter over a List that the caller owns. Subclasses supply the row layout
 * and the bind of one item. This class maps positions to list elements, leaves the footer position
 * unbound, and wires the row click and long-press listeners. The header hooks return a fixed id
 * and an empty View.
 */
package com.zalmebex.schoolcar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

/**
 * UltimateRecyclerView 列表适配器的公共部分
 * 保留调用者传入的列表引用，insert/remove/clear 直接改动该列表
 * 加载更多的底部视图占最后一个位置，不绑定数据
 */
public abstract class UltimateListAdapter<T, VH extends UltimateRecyclerviewViewHolder> extends UltimateViewAdapter<VH>
{
    protected List<T> mDatas;

    public UltimateListAdapter(List<T> mDatas)
    {
        this.mDatas = mDatas;
    }

    /**
     * 绑定一行数据
     */
    protected abstract void bind(VH holder, T data);

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        // Positions at or beyond the list size belong to the footer, so bind is never called for
        // them and get never goes out of range.
        if (position < mDatas.size())
        {
            bind(holder, mDatas.get(position));
        }
    }

    /**
     * 行的点击与长按，交给各列表自己的监听
     */
    protected interface RowClicks<VH, T>
    {
        void click(VH holder, int position, T data, boolean longClick);
    }

    /**
     * 点击时再取位置，删除或插入后仍对应当前这一行
     */
    protected void setRowClicks(final VH holder, final RowClicks<VH, T> clicks)
    {
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getAdapterPosition returns NO_POSITION (-1) when the holder is no longer bound,
                // for example during a removal. The range check drops such taps, and also taps
                // made after the list shrank.
                int position = holder.getAdapterPosition();
                if (position >= 0 && position < mDatas.size())
                {
                    clicks.click(holder, position, mDatas.get(position), false);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                int position = holder.getAdapterPosition();
                if (position >= 0 && position < mDatas.size())
                {
                    clicks.click(holder, position, mDatas.get(position), true);
                }
                // Returning true consumes the long press, so the view does not also deliver a
                // click for the same gesture.
                return true;
            }
        });
    }

    protected View inflate(ViewGroup parent, int layout)
    {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public int getAdapterItemCount()
    {
        return mDatas.size();
    }

    public T getItem(int position)
    {
        // Throws IndexOutOfBoundsException for the footer position or any index outside 0 to
        // size-1.
        return mDatas.get(position);
    }

    public void insert(T data, int position)
    {
        insert(mDatas, data, position);
    }

    public void remove(int position)
    {
        remove(mDatas, position);
    }

    public void clear()
    {
        clear(mDatas);
    }

    @Override
    public long generateHeaderId(int position)
    {
        // The same -1 is returned for every position, so no row gets an id of its own.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        // A bare View serves as the header holder, and onBindHeaderViewHolder leaves it untouched.
        return new UltimateRecyclerviewViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
    {
    }
}
