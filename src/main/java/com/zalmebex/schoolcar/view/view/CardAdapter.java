/*
 * Adapter base whose getView goes straight to the subclass's getCardView. It reports each position
 * as its own id and returns no item objects. The constructor ignores its Context.
 */
package com.zalmebex.schoolcar.view.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片适配器：子类保存自己的数据和 Context，实现 getCount 与 getCardView
 */
public abstract class CardAdapter<T> extends BaseCardAdapter {

    public CardAdapter(Context context) {
    }

    protected abstract View getCardView(int position, View convertView, ViewGroup parent);

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCardView(position, convertView, parent);
    }
}
