/*
 * Callback for clicks and long clicks on FeedAdapter lease rows, passing the view holder, the
 * position and the LeaseCar shown.
 */
package com.zalmebex.schoolcar.interFace;

import com.zalmebex.schoolcar.adapter.FeedAdapter;
import com.zalmebex.schoolcar.model.LeaseCar;

public interface OnItemClickLis {
    //item click event
    void OnItemClick(FeedAdapter.LeaseViewHolder holder, int position, LeaseCar value);
    //item long click event
    void OnItemLongClick(FeedAdapter.LeaseViewHolder holder, int position, LeaseCar value);
}
