/*
 * Shows the signed-in user's trips in a list that supports pull-to-refresh and load-more, fetching
 * them page by page from a server endpoint, and lets the user swipe an entry away to delete it on
 * the server. onCreate binds the views, creates the blocking progress dialog and wires the back
 * button, then initRouteData fetches page 1. The first response, success or failure, builds the
 * list through initRecyclerView, whose refresh and load-more listeners call initRouteData again
 * with page reset or advanced. The fetch, the delete and the listeners share page, totalPage,
 * isRefresh and isFirst. Tapping an entry opens a detail screen, and its result updates that
 * entry's status in place.
 */
package com.zalmebex.schoolcar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.SwipeableRecyclerViewTouchListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.RouteAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.interFace.OnRouteItemClickLis;
import com.zalmebex.schoolcar.model.Route;
import com.zalmebex.schoolcar.model.response.DelRouteResponse;
import com.zalmebex.schoolcar.model.response.RouteResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends Activity implements View.OnClickListener {

    private TextView topwords;
    private LinearLayout ll_back;
    /**
     * Stays null until the first fetch response reaches initRecyclerView, so callbacks that touch
     * it rely on isFirst being true by then.
     */
    private RouteAdapter simpleRecyclerViewAdapter = null;
    private UltimateRecyclerView ultimateRecyclerView;
    /**
     * Backing list for the first adapter build; it is replaced by the page-1 content before
     * initRecyclerView wraps it.
     */
    private List<Route> singles = new ArrayList<Route>();
    private boolean isRefresh; //解决刷新加载同时进行
    private LinearLayoutManager linearLayoutManager;

    private SpotsDialog dialog;
    /**
     * Next page to request, starting at 1; refresh resets it to 1 and load-more increments it
     * before fetching.
     */
    private int page = 1;
    /**
     * Page count parsed from the page-1 response; load-more is disabled once page reaches it.
     */
    private int totalPage;
    /**
     * False until the first response has created the adapter; after that, page-1 results are
     * refilled into the existing adapter instead of building a new one.
     */
    private boolean isFirst; //列表是否已初始化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        SwitchLayout.getSlideFromLeft(this, false,
                BaseEffects.getLinearInterEffect());
        initView();
        createDialog();
        initClick();
        initDatas();
        // Must run after createDialog, because the first call shows the dialog before isFirst is
        // set.
        initRouteData();
    }

    private void createDialog(){
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Requests one page of trips for the current user and either builds the list, refills it on
     * page 1, or appends on later pages. isRefresh blocks a second fetch or a delete while this
     * one is pending.
     */
    private void initRouteData(){
        if (!isRefresh) {
            isRefresh = true;
            // The blocking dialog only covers the initial load; later refreshes use the swipe
            // indicator instead.
            if (!isFirst) {
                dialog.show();
            }

            RequestParams request = new RequestParams();
            if(CONST.getUserInfo() != null) {
                // The request body is a hand-built JSON string carrying the user id and page
                // number, sent as the form field msg.
                String msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\", \"page\":\"" + page + "\"}}" ;
                request.put("msg",msg);
                XFKJRequestClient.xfkjPost("https://api.service.example/index.php?m=Api&c=User&a=complaint&token=YOUR_API_TOKEN", request, RouteResponse.class, new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof RouteResponse) {
                            RouteResponse routesRep = (RouteResponse) response;
                            if (routesRep.getStatus().equals("success")) {
                                // Page 1 comes from initial load, pull-to-refresh or the reload
                                // after a delete, and replaces everything shown.
                                if (page == 1) {
                                    singles = routesRep.getContent();
                                    // The status message carries the page count after a pipe; a
                                    // msg of the form X|3 sets totalPage to 3. A message without a
                                    // pipe would throw here.
                                    String[] str = routesRep.getMsg().split("\\|");
                                    totalPage = Integer.valueOf(str[1]);
                                    // On a refresh, the adapter is emptied and refilled item by
                                    // item, scrolled to the top, and load-more is re-enabled in
                                    // case the last page had disabled it.
                                    if (isFirst) {
                                        simpleRecyclerViewAdapter.clear();
                                        for (int i = 0; i < routesRep.getContent().size(); i++) {
                                            simpleRecyclerViewAdapter.insert(routesRep.getContent().get(i), i);
                                        }
                                        ultimateRecyclerView.setRefreshing(false);
                                        linearLayoutManager.scrollToPosition(0);
                                        ultimateRecyclerView.reenableLoadmore(LayoutInflater.from(RouteActivity.this).inflate(R.layout.custom_bottom_progressbar, null));
                                    }
                                    // First response only: builds the list around singles, which
                                    // already holds this page's content, so no insert loop is
                                    // needed.
                                    if(!isFirst) {
                                        initRecyclerView();
                                        isFirst = true;

                                        if(dialog != null)
                                            dialog.dismiss();
                                    }
                                } else {
                                    // Later pages are appended after the current last item, so
                                    // page 2 items follow the page 1 items in server order.
                                    for (Route route : routesRep.getContent()) {
                                        simpleRecyclerViewAdapter.insert(route, simpleRecyclerViewAdapter.getAdapterItemCount());
                                    }
                                }
                                // With totalPage 3, load-more switches off once the third page has
                                // arrived; it is turned back on only by a page-1 refresh.
                                if (page == totalPage) {
                                    ultimateRecyclerView.disableLoadmore();
                                }
                                isRefresh = false;
                            } else {
                                // A non-success status is routed through the same failure handling
                                // as a network error.
                                onFail(routesRep.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isRefresh = false;
                        // If the very first load fails, the list is still created so that it can
                        // show the empty view and accept a pull-to-refresh.
                        if(page == 1 && !isFirst){
                            initRecyclerView();
                            ultimateRecyclerView.showEmptyView();
                            isFirst = true;
                        }
                        if(dialog != null)
                            dialog.dismiss();
                        ultimateRecyclerView.setRefreshing(false);
                        // Load-more stays off after any failure until a successful page-1 reload
                        // re-enables it.
                        ultimateRecyclerView.disableLoadmore();
                    }
                });
            }
        }
    }

    /**
     * Modal prompt shown when a swiped trip is not in a deletable state; it has a single close
     * button.
     */
    private void showDelDlg(){
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(2)
                .setAnimationEnable(true)
                .setTitleText("删除失败")
                .setContentText("订单未完结或未支付,无法删除~")
                .setPositiveListener("关闭", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Asks the server to delete the trip by its order id and, on success, removes the row at
     * position. It shares the isRefresh guard with fetching, so a delete is ignored while a fetch
     * is pending and vice versa.
     */
    private void DelRouteData(final Route route, final int position){
        if(!isRefresh) {
            isRefresh = true;

            dialog.show();
            RequestParams request = new RequestParams();
            if(CONST.getUserInfo() != null) {
                String msg = "{\"data\":{\"order_id\":\"" + route.getOrder_id() + "\"}}" ;
                request.put("msg",msg);
                XFKJRequestClient.xfkjPost("https://api.service.example/index.php?m=Api&c=User&a=complaint_del&token=YOUR_API_TOKEN", request, DelRouteResponse.class, new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof DelRouteResponse) {
                            DelRouteResponse delRouteRep = (DelRouteResponse) response;
                            if (delRouteRep.getStatus().equals("success")) {

                                // The flag is cleared before the reload below, because
                                // initRouteData does nothing while isRefresh is true.
                                simpleRecyclerViewAdapter.remove(position);
                                isRefresh = false;
                                if (simpleRecyclerViewAdapter.getAdapterItemCount() == 0)
                                    ultimateRecyclerView.showEmptyView();
                                // With more than one page, positions on the server shift after a
                                // delete, so the list is reloaded from page 1 rather than kept as
                                // is.
                                if (totalPage > 1) {
                                    page = 1;
                                    initRouteData();
                                }
                                if(dialog != null)
                                    dialog.dismiss();

                                simpleRecyclerViewAdapter.notifyDataSetChanged();

                            } else {
                                isRefresh = false;
                                if(dialog != null)
                                    dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isRefresh = false;
                        if(dialog != null)
                            dialog.dismiss();
                        try {
                            // The error text is expected to be JSON with a msg field; anything
                            // else is only logged and no toast is shown.
                            String message = new JSONObject(error).getString("msg");
                            MyToast.makeTextToast(BaseApplication.mContext, message, CONST.Toast_Show_Time).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the adapter over singles, attaches it to the recycler view, and installs the tap,
     * refresh, load-more and swipe-to-delete handlers. It is called once, from whichever fetch
     * callback arrives first.
     */
    private void initRecyclerView(){
        simpleRecyclerViewAdapter =  new RouteAdapter(singles);
        simpleRecyclerViewAdapter.setClickLis(new OnRouteItemClickLis() {
                                                                        @Override
                                                                        public void OnItemClick(RouteAdapter.RouteAdapterViewHolder v, int position, Route person) {
                                                                            Intent intent = new Intent(RouteActivity.this, RouteDetailsActivity.class);
                                                                            // The item is read from the adapter at click time,
                                                                            // and position is passed along so the result can
                                                                            // find the same row.
                                                                            intent.putExtra("route",simpleRecyclerViewAdapter.getItem(position));
                                                                            intent.putExtra("position",position);
                                                                            startActivityForResult(intent,2358);
                                                                        }

                                                                        @Override
                                                                        public void OnItemLongClick(RouteAdapter.RouteAdapterViewHolder v, int position, Route person) {

                                                                        }
                                                                    }
        );

        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // Vertical list; the trailing 300 is passed to the library's smooth-scroll layout manager
        // as given.
        linearLayoutManager = new ScrollSmoothLineaerLayoutManager(this,LinearLayoutManager.VERTICAL,false,300);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        // Load-more starts enabled; the load-more view is set on the adapter, and a disabled state
        // is lifted only by a page-1 reload.
        ultimateRecyclerView.enableLoadmore();
        simpleRecyclerViewAdapter.setCustomLoadMoreView(LayoutInflater.from(this).inflate(R.layout.custom_bottom_progressbar, null));
        ultimateRecyclerView.setEmptyView(R.layout.empty_view);
        // A pull resets to page 1; if another request is still pending, the fetch is skipped
        // because of isRefresh.
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                                     @Override
                                                                     public void onRefresh() {
                                                                         page = 1;
                                                                         initRouteData();
                                                                     }
                                                                 }
        );
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The page number is advanced before the guard in initRouteData is checked.
                page++;
                initRouteData();
            }
        });

        ultimateRecyclerView.addOnItemTouchListener(new SwipeableRecyclerViewTouchListener(ultimateRecyclerView.mRecyclerView,
                new com.marshalchen.ultimaterecyclerview.SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // Any valid adapter position may be swiped; the deletability check happens
                        // after the dismiss.
                        return position >= 0;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        //定点删除，删除数据提交服务器
                        for (int position : reverseSortedPositions) {
                            // Only trips whose status equals 已完结 or 已取消 are sent for deletion; any
                            // other status shows the prompt instead, and the row is kept in the
                            // adapter.
                            if(!"已完结".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai())
                                    && !"已取消".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai()))
                                showDelDlg();
                            else
                                DelRouteData(((RouteAdapter) recyclerView.getAdapter()).getItem(position), position);
                        }
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        for (int position : reverseSortedPositions) {
                            // Same rule as a left swipe, so either direction deletes a finished or
                            // cancelled trip.
                            if(!"已完结".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai())
                                    && !"已取消".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai()))
                                showDelDlg();
                            else
                                DelRouteData(((RouteAdapter) recyclerView.getAdapter()).getItem(position), position);
                        }
                    }
                }));
    }

    private void initClick(){
        ll_back.setOnClickListener(this);
    }

    private void initDatas(){
        topwords.setText("我的行程");
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        // Registers this screen with the app-wide screen stack that onClick later ends it through.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code; 2222 carries the position and new
        // status of the trip edited in the detail screen.
        switch (resultCode) {
            case 2222:  //更新行程状态
                Bundle bundle = data.getExtras();
                if(bundle != null) {
                    int position =  bundle.getInt("position");
                    String zhuangtai =  bundle.getString("zhuangtai");
                    Route route = simpleRecyclerViewAdapter.getItem(position);
                    route.setZhuangtai(zhuangtai);
                    // Removing and re-inserting the same item at its position makes the adapter
                    // redraw that row with the updated status.
                    simpleRecyclerViewAdapter.remove(position);
                    simpleRecyclerViewAdapter.insert(route, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Closes through the screen stack so that the entry pushed in initView is removed
                // along with the activity.
                ScreenManager.getInstance().endActivity(RouteActivity.this);
                break;
        }
    }

}
