/*
 * Binds Message items into item_message rows that show the title, content and creation time as
 * plain text, with no click handling. The shared base adapter supplies the list, the footer
 * handling and insert, remove and clear.
 */
package com.zalmebex.schoolcar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.Message;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends UltimateListAdapter<Message, MessageAdapter.ViewHolder>
{
    /**
     * Looks up the three text views once per inflated row, so bind can reuse them when rows are
     * recycled.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder
    {
        public TextView tv_title;

        public TextView tv_content;

        public TextView tv_time;

        public ViewHolder(View view)
        {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    public MessageAdapter(List<Message> mDatas)
    {
        super(mDatas);
    }

    @Override
    public ViewHolder getViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        return new ViewHolder(inflate(parent, R.layout.item_message));
    }

    @Override
    protected void bind(ViewHolder holder, Message message)
    {
        // Values are shown as given, with no formatting; TextView shows a null field as empty
        // text.
        holder.tv_title.setText(message.getTitle());
        holder.tv_content.setText(message.getContent());
        holder.tv_time.setText(message.getCreatetime());
    }
}
