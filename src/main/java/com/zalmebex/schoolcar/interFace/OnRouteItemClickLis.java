/*
 * Callback for clicks and long clicks on RouteAdapter items, passing the view holder, the position
 * and the Route bound there.
 */
package com.zalmebex.schoolcar.interFace;

import com.zalmebex.schoolcar.adapter.RouteAdapter;
import com.zalmebex.schoolcar.model.Route;

public interface OnRouteItemClickLis {
    //item click event
    void OnItemClick(RouteAdapter.RouteAdapterViewHolder holder, int position, Route value);
    //item long click event
    void OnItemLongClick(RouteAdapter.RouteAdapterViewHolder holder, int position, Route value);
}
