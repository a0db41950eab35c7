/*
 * Single-method callback interface whose implementers are handed a SwipeMenu.
 */
package com.zalmebex.schoolcar.view.swipemenuview;

/**
 * 创建侧滑菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
