/*
 * A dialog that lists rental-duration choices in an ExpandableLayoutListView, filled by a
 * TimeAdapter over the given list, under a fixed title and above one confirm button. The list is
 * built once in the constructor and set as the dialog body. getListView exposes it so callers can
 * attach item listeners.
 */
package com.zalmebex.schoolcar.view.colordialog;

import android.content.Context;
import android.view.View;

import com.zalmebex.schoolcar.adapter.TimeAdapter;
import com.zalmebex.schoolcar.model.Time;
import com.zalmebex.schoolcar.view.library.ExpandableLayoutListView;

import java.util.List;

/**
 * 选择租车时长: 点开一项后列出它的具体时长
 */
public class TimeListDialog extends BaseDialog<TimeListDialog> {

    private final ExpandableLayoutListView mListView;

    public TimeListDialog(Context context, List<Time> list) {
        super(context);
        mTitleTv.setText("请选择租车时长");
        mListView = new ExpandableLayoutListView(context);
        mListView.setAdapter(new TimeAdapter(list));
        setBody(mListView);
    }

    /**
     * Returns the same list instance on every call, the one set as the body in the constructor.
     */
    public ExpandableLayoutListView getListView() {
        return mListView;
    }

    public TimeListDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        setButton(mPositiveBtn, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(TimeListDialog.this);
            }
        });
        return this;
    }

    public interface OnPositiveListener {
        void onClick(TimeListDialog dialog);
    }
}
