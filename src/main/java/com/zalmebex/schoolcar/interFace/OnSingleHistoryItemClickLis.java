/*
 * Callback for clicks and long clicks on SimpleAdapter items, passing the view holder, the
 * position and the SingleHistory record shown in that row.
 */
package com.zalmebex.schoolcar.interFace;

import com.zalmebex.schoolcar.adapter.SimpleAdapter;
import com.zalmebex.schoolcar.model.SingleHistory;

public interface OnSingleHistoryItemClickLis {
    //item click event
    void OnItemClick(SimpleAdapter.SimpleAdapterViewHolder holder, int position, SingleHistory value);
    //item long click event
    void OnItemLongClick(SimpleAdapter.SimpleAdapterViewHolder holder, int position, SingleHistory value);
}
