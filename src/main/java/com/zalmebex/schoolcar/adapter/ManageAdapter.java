/*
 * Feeds a ListView with Car rows from item_manage, each showing the car model and plate number
 * after fixed labels. getView reuses recycled rows through a ViewHolder kept in the view's tag.
 * When a listener is set, taps and long taps on the delete label pass the holder, the row position
 * and that Car to the nested OnItemClickLis. setDatas swaps the list, while clearDatas and delData
 * change the shared list in place, and all three end with a full refresh.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.Car;

import java.util.List;

/**
 * 车辆管理适配器
 * 
 */
public class ManageAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;

    private Context mContext;

    private List<Car> listdatas;

    private OnItemClickLis clickLis;

    public ManageAdapter(Context mContext, List<Car> listdatas)
    {
        this.listdatas = listdatas;
        this.mContext = mContext;
        // The inflater is created once from the constructor's context and reused for every new
        // row.
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<Car> datas)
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
    public Car getItem(int position)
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
        // Only a new row inflates the layout and looks up its views; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_manage, parent, false);
            holder.tv_carModel = (TextView) convertView.findViewById(R.id.tv_carModel);
            holder.tv_carNumber = (TextView) convertView.findViewById(R.id.tv_carNumber);
            holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            holder.llcontent = (RelativeLayout) convertView.findViewById(R.id.llcontent);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_carModel.setText("车型 : " + listdatas.get(position).getCar_name());
        holder.tv_carNumber.setText("车牌号 : " + listdatas.get(position).getNumber());

        if (clickLis != null)
        {
            // The holder is copied into a final local so the anonymous listeners below can capture
            // it.
            final ViewHolder clickHolder = holder;
            holder.tv_del.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is captured at bind time. It stays correct because delData,
                    // clearDatas and setDatas all call notifyDataSetChanged, which rebinds every
                    // visible row with its new position.
                    clickLis.OnItemClick(clickHolder, position, listdatas.get(position));
                }
            });

            holder.tv_del.setOnLongClickListener(new View.OnLongClickListener() {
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

    /**
     * pos must be a valid index, otherwise List.remove throws IndexOutOfBoundsException.
     */
    public void delData(int pos)
    {
        listdatas.remove(pos);
        notifyDataSetChanged();
    }

    public class ViewHolder
    {
        public TextView tv_carModel;

        public TextView tv_carNumber;

        public TextView tv_del;

        public RelativeLayout llcontent;
    }

    /**
     * Callback for the delete label; the holder is passed so the receiver can reach the row's
     * views.
     */
    public interface OnItemClickLis
    {
        public void OnItemClick(ViewHolder holder, int position, Car car);
        public void OnItemLongClick(ViewHolder holder, int position, Car car);
    }
}
