package com.zalmebex.schoolcar.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.interFace.OnRouteItemClickLis;
import com.zalmebex.schoolcar.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程：滑动删除一行后，列表、显示和点击都对应剩下的行程
 */
@RunWith(RobolectricTestRunner.class)
public class RouteAdapterTest {

    private static Route route(String add) {
        Route route = new Route();
        route.setAdd(add);
        route.setZhuangtai("已完结");
        return route;
    }

    @Test
    public void removeAfterASwipeKeepsTheOtherRoutesInOrder() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Route> routes = new ArrayList<Route>();
        final RouteAdapter adapter = new RouteAdapter(routes);
        // 界面在第一页之后按自己列表的长度往后插
        for (String add : new String[]{"一号楼", "二号楼", "三号楼"}) {
            adapter.insert(route(add), routes.size());
        }
        final List<Route> clicked = new ArrayList<Route>();
        adapter.setClickLis(new OnRouteItemClickLis() {
            @Override
            public void OnItemClick(RouteAdapter.RouteAdapterViewHolder holder, int position, Route value) {
                assertSame(adapter.getItem(position), value);
                clicked.add(value);
            }

            @Override
            public void OnItemLongClick(RouteAdapter.RouteAdapterViewHolder holder, int position, Route value) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setCustomLoadMoreView(new View(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, adapter.getItemCount()); // 三条行程和加载更多

        adapter.remove(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getAdapterItemCount());
        assertEquals(3, list.getChildCount()); // 加载更多这一行也已绑定
        assertEquals("三号楼", adapter.getItem(1).getAdd());
        assertEquals("三号楼", ((TextView) list.getChildAt(1).findViewById(R.id.tv_address)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("三号楼", clicked.get(0).getAdd());

        adapter.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, routes.size());
    }
}
