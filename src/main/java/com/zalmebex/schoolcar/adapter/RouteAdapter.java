/*
 * Lists the user's trips from Route items, showing address, creation time, fee and status, and
 * reports taps to an optional OnRouteItemClickLis. Every bind writes every text view, including an
 * empty fee, so a recycled row never keeps values from an earlier route. The base adapter finds
 * the position when the gesture happens, so the listener gets the route that is in that row now.
 */
package com.zalmebex.schoolcar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.interFace.OnRouteItemClickLis;
import com.zalmebex.schoolcar.model.Route;

import java.util.List;

/**
 * 我的行程列表
 */
public class RouteAdapter extends UltimateListAdapter<Route, RouteAdapter.RouteAdapterViewHolder>
{
    /**
     * Stays null until setClickLis is called; while it is null, row gestures are ignored.
     */
    private OnRouteItemClickLis clickLis;

    public static class RouteAdapterViewHolder extends UltimateRecyclerviewViewHolder
    {
        public TextView tv_address;

        public TextView tv_time;

        public TextView tv_money;

        public TextView tv_status;

        public RouteAdapterViewHolder(View view)
        {
            super(view);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
        }
    }

    public RouteAdapter(List<Route> mDatas)
    {
        super(mDatas);
    }

    /**
     * Can be called before or after the list is shown, because each click reads this field at that
     * moment.
     */
    public void setClickLis(OnRouteItemClickLis clickLis)
    {
        this.clickLis = clickLis;
    }

    @Override
    public RouteAdapterViewHolder getViewHolder(View view)
    {
        return new RouteAdapterViewHolder(view);
    }

    @Override
    public RouteAdapterViewHolder onCreateViewHolder(ViewGroup parent)
    {
        return new RouteAdapterViewHolder(inflate(parent, R.layout.item_route));
    }

    @Override
    protected void bind(RouteAdapterViewHolder holder, Route route)
    {
        holder.tv_address.setText(route.getAdd());
        holder.tv_time.setText(route.getCreatetime());
        // A null feiyong blanks the fee line; otherwise a value of "12.5" is shown as "费用 :
        // 12.5元".
        holder.tv_money.setText(route.getFeiyong() == null ? "" : "费用 : " + route.getFeiyong() + "元");
        holder.tv_status.setText(route.getZhuangtai());
        setRowClicks(holder, new RowClicks<RouteAdapterViewHolder, Route>()
        {
            @Override
            public void click(RouteAdapterViewHolder holder, int position, Route data, boolean longClick)
            {
                // A long press reaches only OnItemLongClick, and a plain tap reaches only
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
