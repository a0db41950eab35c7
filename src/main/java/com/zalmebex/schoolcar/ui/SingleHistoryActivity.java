/*
 * Shows the owner's order history as a paged, swipeable list where a tap can call the renter and a
 * swipe can delete a finished order. onCreate finds the views, builds a blocking progress dialog
 * and then calls initSingleData, which posts the owner id and page number. The first successful
 * page-1 reply builds the list through initRecyclerView; later page-1 replies from pull-to-refresh
 * refill the adapter, and other pages are appended. The isRefresh flag is shared by the list fetch
 * and DelSingleData, so only one request of either kind runs at a time. After a delete, if the
 * list has more than one page, it is reloaded from page 1.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.zalmebex.schoolcar.adapter.SimpleAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.interFace.OnSingleHistoryItemClickLis;
import com.zalmebex.schoolcar.model.SingleHistory;
import com.zalmebex.schoolcar.model.response.DelSingleResponse;
import com.zalmebex.schoolcar.model.response.SingleHistoryResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.colordialog.PromptDialog;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SingleHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private UltimateRecyclerView ultimateRecyclerView;//列表
    private SimpleAdapter simpleRecyclerViewAdapter = null;
    private LinearLayoutManager linearLayoutManager;//线性管理器
    /**
     * Data handed to the adapter when the list is built; it starts empty and the first successful
     * page-1 reply replaces it.
     */
    private List<SingleHistory> singles = new ArrayList<>();
    /**
     * Starts at 1; pull-to-refresh and a successful delete reset it to 1, and load-more increments
     * it.
     */
    private int page = 1;//分页页数
    /**
     * Read from the page-1 reply and compared with page to decide when load-more stops.
     */
    private int totalPage;//订单总页数
    private TextView topwords;
    private LinearLayout ll_back;
    /**
     * True while a list fetch or a delete request is in flight; initSingleData, DelSingleData and
     * load-more all skip their work while it is set.
     */
    private boolean isRefresh;
    /**
     * False until the list has been built once; it then decides whether the progress dialog shows
     * and whether a page-1 reply builds the list or refills it.
     */
    private boolean isFirst;
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_history);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        // initView must run first because initClick and initDatas use the views it finds, and
        // createDialog must run before initSingleData calls dialog.show().
        initView();
        createDialog();
        initClick();
        initDatas();
        initSingleData();

    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until a request callback
     * dismisses it.
     */
    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    //初始化
    private void initSingleData() {
        //请求网络数据
        if (!isRefresh) {
            RequestParams request = new RequestParams();

            // Without owner info no request is sent and isRefresh stays false.
            if (CONST.getOwnerInfo() != null) {
                isRefresh = true;
                // The dialog appears only on the first load; refresh and load-more use the list's
                // own spinner and footer instead.
                if (!isFirst)
                    dialog.show();
                // JSON built by string concatenation; for example, owner id 12 and page 2 give
                // {"data":{"oid":"12", "page":"2"}}, sent as the form field msg.
                String msg = "{" +
                        "\"data\":{" +
                        "\"oid\":" +
                        "\"" + CONST.getOwnerInfo().getId() + "\", " +
                        "\"page\":" + "\"" + page + "\"" +
                        "}" +
                        "}";
                request.put("msg", msg);
                XFKJRequestClient.xfkjPost("https://api.carhire.example/index.php?m=Api&c=Owner&a=complaint&token=YOUR_API_TOKEN",
                        request, SingleHistoryResponse.class, new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof SingleHistoryResponse) {
                            SingleHistoryResponse singlesRep = (SingleHistoryResponse) response;
                            if (singlesRep.getStatus().equals("success")) {
                                if (page == 1) {
                                    // The reply's msg is split on "|" and its second part is taken
                                    // as the page count, so "ok|3" sets totalPage to 3.
                                    String[] orders = singlesRep.getMsg().split("\\|");
                                    totalPage = Integer.valueOf(orders[1]);
                                    // The list already exists here, so this is a pull-to-refresh:
                                    // rows are cleared and reinserted in reply order, the spinner
                                    // stops, the view scrolls to the top, and the load-more footer
                                    // is restored because reaching the last page may have disabled
                                    // it.
                                    if (isFirst) {//刷新
                                        simpleRecyclerViewAdapter.clear();
                                        for (int i = 0; i < singlesRep.getContent().size(); i++) {
                                            simpleRecyclerViewAdapter.insert(singlesRep.getContent().get(i), i);
                                        }
                                        ultimateRecyclerView.setRefreshing(false);
                                        linearLayoutManager.scrollToPosition(0);
                                        ultimateRecyclerView.reenableLoadmore(LayoutInflater.from(SingleHistoryActivity.this).inflate(R.layout.custom_bottom_progressbar, null));
                                    }
                                    // First load: the reply becomes the data source and the list
                                    // is built around it.
                                    if (!isFirst) {//第一次进来
                                        singles = singlesRep.getContent();
                                        initRecyclerView();
                                        isFirst = true;
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                } else {
                                    // Pages after the first are appended after the existing rows.
                                    for (SingleHistory single : singlesRep.getContent()) {
                                        simpleRecyclerViewAdapter.insert(single, singles.size());
                                    }
                                }

                                // Once the current page reaches the reported total, load-more is
                                // turned off until a refresh turns it back on.
                                if (page == totalPage)
                                    ultimateRecyclerView.disableLoadmore();

                                // Cleared only after all list updates, so the next load-more or
                                // delete cannot start in the middle of them.
                                isRefresh = false;

                            } else {
                                // A non-success status goes through the same failure path, with
                                // the server's message as the error.
                                onFail(singlesRep.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isRefresh = false;
                        // If the very first load fails, the list is still built with the empty
                        // data and shows its empty view, so the refresh listener exists for a
                        // retry.
                        if (page == 1) {
                            if (!isFirst) {
                                initRecyclerView();
                                ultimateRecyclerView.showEmptyView();
                                isFirst = true;
                            }
                        }
                        if (dialog != null)
                            dialog.dismiss();

                        // On every failure the spinner stops and load-more is turned off.
                        ultimateRecyclerView.setRefreshing(false);
                        ultimateRecyclerView.disableLoadmore();
                    }
                });
            }
        }
    }

    //不能拨打租客电话的提示
    private void showPromptDlg() {
        // Modal dialog with a single close button; touches outside and the back key cannot dismiss
        // it.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(4).setAnimationEnable(true)
                .setTitleText("不能拨打租客电话了")
                .setContentText("订单已结束多时,如需联系租客,可联系客服帮忙~")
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

    //不能删除
    private void showDelDlg() {
        // Same modal pattern as showPromptDlg, used when a swiped order cannot be deleted.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(2).setAnimationEnable(true)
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

    //初始化UltimateRecyclerView
    private void initRecyclerView() {
        //初始化数据源
        simpleRecyclerViewAdapter = new SimpleAdapter(singles);
        simpleRecyclerViewAdapter.setClickLis(new OnSingleHistoryItemClickLis() {
            @Override
            public void OnItemClick(SimpleAdapter.SimpleAdapterViewHolder v, int position, SingleHistory single) {
                //显示拨打电话
                if ("0".equals(single.getXianshi())) {
                    String renterPhone = "tel:" + single.getPhone();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(renterPhone));
                    startActivity(intent);
                } else {
                    showPromptDlg();
                }
            }

            @Override
            public void OnItemLongClick(SimpleAdapter.SimpleAdapterViewHolder v, int position, SingleHistory single) {

            }
        });
        // The list view is looked up here rather than in initView, so nothing may touch
        // ultimateRecyclerView before this method has run.
        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        //ScrollSmoothLineaerLayoutManager  滑动改版linearLayoutManager
        linearLayoutManager = new ScrollSmoothLineaerLayoutManager(this, LinearLayoutManager.VERTICAL, false, 300);
        //设置线性管理器
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        //设置适配器
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        //可加载更多
        ultimateRecyclerView.enableLoadmore();
        //设置底部加载样式
        simpleRecyclerViewAdapter.setCustomLoadMoreView(LayoutInflater.from(this).inflate(R.layout.custom_bottom_progressbar, null));
        //设置EmptyView
        ultimateRecyclerView.setEmptyView(R.layout.empty_view);

        // Refresh resets page to 1; because the list already exists, the page-1 reply takes the
        // refill branch.
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initSingleData();
            }
        });

        //设置监听器
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Without this guard, page would advance while initSingleData skips the request,
                // and that page would never be loaded.
                if (!isRefresh) {
                    page += 1;
                    initSingleData();
                }
            }
        });

        //左右滑动功能
        //设置左滑 或右滑时回调事件
        ultimateRecyclerView.addOnItemTouchListener(new SwipeableRecyclerViewTouchListener(ultimateRecyclerView.mRecyclerView,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // Every valid row position can be swiped.
                        return position >= 0;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Both swipe directions behave the same: a row whose status is neither
                        // "已完结" nor "已取消" gets the failure dialog, and any other row is sent for
                        // deletion with its position.
                        for (int position : reverseSortedPositions) {
                            if (!"已完结".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai()) && !"已取消".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai())) {
                                showDelDlg();
                            } else {
                                DelSingleData(((SimpleAdapter) recyclerView.getAdapter()).getItem(position), position);
                            }
                        }
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        for (int position : reverseSortedPositions) {
                            if (!"已完结".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai()) && !"已取消".equals(simpleRecyclerViewAdapter.getItem(position).getZhuangtai())) {
                                showDelDlg();
                            } else {
                                DelSingleData(((SimpleAdapter) recyclerView.getAdapter()).getItem(position), position);
                            }
                        }
                    }
                }));
    }

    //删除订单
    private void DelSingleData(SingleHistory singleHistory, final int position) {
        //请求网络数据
        if (!isRefresh) {
            // Set before the request so that a second swipe or a load-more cannot overlap the
            // delete.
            isRefresh = true;
            dialog.show();
            RequestParams request = new RequestParams();
            if (CONST.getOwnerInfo() != null) {
                // For example, order id 57 gives {"data":{"order_id":"57"}}.
                String msg = "{" +
                        "\"data\":{" +
                        "\"order_id\":" +
                        "\"" + singleHistory.getOrder_id() + "\"" +
                        "}" +
                        "}";
                request.put("msg", msg);
                XFKJRequestClient.xfkjPost("https://api.carhire.example/index.php?m=Api&c=Owner&a=complaint_del&token=YOUR_API_TOKEN",
                        request, DelSingleResponse.class, new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response instanceof DelSingleResponse) {
                            DelSingleResponse delSinglesRep = (DelSingleResponse) response;
                            if (delSinglesRep.getStatus().equals("success")) {
                                // Removes the row at the position captured when it was swiped.
                                simpleRecyclerViewAdapter.remove(position);

                                isRefresh = false;
                                // When the last row is removed, the empty view replaces the list.
                                if (simpleRecyclerViewAdapter.getAdapterItemCount() == 0) {
                                    ultimateRecyclerView.showEmptyView();
                                }
                                // isRefresh was cleared just above, so this reload is not skipped;
                                // it takes the refill branch and repopulates from page 1.
                                if (totalPage > 1) {
                                    page = 1;
                                    initSingleData();
                                }
                                if (dialog != null)
                                    dialog.dismiss();
                                simpleRecyclerViewAdapter.notifyDataSetChanged();
                            } else {
                                onFail(delSinglesRep.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {

                        isRefresh = false;
                        if (dialog != null)
                            dialog.dismiss();
                        // The server or network error is shown as a toast through the application
                        // context.
                        MyToast.makeTextToast(BaseApplication.mContext, error, CONST.Toast_Show_Time).show();
                    }
                });
            }
        }
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
    }

    //初始化数据
    private void initDatas() {
        topwords.setText("接单历史");
    }

    //初始化控件
    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // Registers the activity with ScreenManager; the back button finishes it through the same
        // manager.
        ScreenManager.getInstance().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(this);
                break;
            default:
                break;
        }
    }
}
