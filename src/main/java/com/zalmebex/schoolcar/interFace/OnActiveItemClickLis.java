/*
 * Callback for clicks and long clicks on ActiveAdapter items, passing the view holder, the
 * position and the AD bound there.
 */
package com.zalmebex.schoolcar.interFace;

import com.zalmebex.schoolcar.adapter.ActiveAdapter;
import com.zalmebex.schoolcar.model.AD;

public interface OnActiveItemClickLis {
    //item click event
    void OnItemClick(ActiveAdapter.ActiveAdapterViewHolder holder, int position, AD value);
    //item long click event
    void OnItemLongClick(ActiveAdapter.ActiveAdapterViewHolder holder, int position, AD value);
}
