/*
 * Shows a paged list of activity items fetched from a server, with pull-to-refresh and load-more.
 * initActiveData posts the current page number, and its callback does one of three things: it
 * builds the list on the first page-1 success, refills it on a later page-1 success, or appends on
 * later pages. The request callback and the refresh and load-more listeners share isRefresh,
 * isFirst, page and totalPage, and the listeners change page before calling initActiveData again.
 * The list view and adapter exist only after initRecyclerView runs inside the first callback,
 * whether it succeeds or fails.
 */
package com.zalmebex.schoolcar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.adapter.ActiveAdapter;
import com.zalmebex.schoolcar.interFace.OnActiveItemClickLis;
import com.zalmebex.schoolcar.model.AD;
import com.zalmebex.schoolcar.model.response.ActiveResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称：校米
 * 包名：com.zalmebex.schoolcar.ui
 */
public class ActiveActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView topwords; //顶部文字
    private LinearLayout ll_back;//返回布局

    private UltimateRecyclerView ultimateRecyclerView;
    private ActiveAdapter simpleRecyclerViewAdapter = null;//适配器
    private LinearLayoutManager linearLayoutManager;//线性布局管理器

    /**
     * Set while a request is in flight; initActiveData does nothing while it is true.
     */
    private boolean isRefresh;//防止多次抓取数据
    /**
     * False until the first page-1 response builds the list; it decides whether the dialog shows
     * and whether a page-1 success refills the list or builds it.
     */
    private boolean isFirst;//判断是否第一次加载数据

    private List<AD> ads = new ArrayList<AD>();
    /**
     * Starts at 1; refresh resets it to 1, and load-more adds 1 before each request.
     */
    private int page=1;//页码
    private int totalPage;//总页码
    private SpotsDialog dialog;//进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());

        initView();
        initClick();
        createDialog();
        initDatas();
        initActiveData();
    }

    /**
     * 创建dialog
     */
    private void createDialog() {
        dialog=new SpotsDialog(this,R.style.Custom);
        // The user cannot dismiss the dialog; only the request callback closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * 获取活动中心数据
     */
    private void initActiveData() {
        if (!isRefresh) {
            isRefresh=true;

            // Only the very first load shows the dialog; later refreshes rely on the
            // pull-to-refresh spinner instead.
            if (!isFirst) {
                dialog.show();
            }

            RequestParams request = new RequestParams();
            // Builds the JSON body by hand and sends the page as a string, so page 2 gives
            // {"data":{"page":"2"}}.
            String msg="{\"data\":{\"page\":\""+page+"\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.campusride.example/index.php?m=Api&c=Activity&a=index&token=YOUR_API_TOKEN", request,ActiveResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T adsResponse) {
                    if(adsResponse instanceof ActiveResponse) {
                        ActiveResponse adsRep = (ActiveResponse)adsResponse;
                        if(adsRep.getStatus().equals("success")) {

                            if (page==1) {
                                ads=adsRep.getContent();
                                // The message carries paging info separated by a pipe character,
                                // and the second piece is the total page count, so a message of
                                // x|3 gives totalPage 3.
                                String[] pageInfo=adsRep.getMsg().split("\\|");


                                totalPage=Integer.valueOf(pageInfo[1]);


                                // A page-1 success after the list exists is a refresh: the adapter
                                // is emptied and refilled in order, the spinner stops, the list
                                // scrolls to the top and load-more is turned back on with a new
                                // footer.
                                if (isFirst) {
                                    simpleRecyclerViewAdapter.clear();
                                    for (int i=0;i<adsRep.getContent().size();i++) {
                                        simpleRecyclerViewAdapter.insert(adsRep.getContent().get(i),i);
                                    }

                                    ultimateRecyclerView.setRefreshing(false);
                                    linearLayoutManager.scrollToPosition(0);
                                    ultimateRecyclerView.reenableLoadmore(LayoutInflater.from(ActiveActivity.this).inflate(R.layout.custom_bottom_progressbar,null));

                                }

                                // First successful load: the adapter is created here from
                                // ads, so the adapter is null before this point.
                                if (!isFirst) {
                                    initRecyclerView();
                                    isFirst = true;

                                    if (dialog!=null) {
                                        dialog.dismiss();
                                    }
                                }
                            }else {
                                // Later pages are appended one by one at the current item count,
                                // so they follow the rows already shown.
                                for (AD data:adsRep.getContent()) {
                                    simpleRecyclerViewAdapter.insert(data,simpleRecyclerViewAdapter.getAdapterItemCount());
                                }
                            }

                            // With totalPage 3, load-more raises page to 2 and then 3, and this
                            // check turns load-more off after the third page arrives.
                            if (page==totalPage) {
                                ultimateRecyclerView.disableLoadmore();
                            }


                            isRefresh=false;
                        }else {
                            // A non-success status goes through the same failure path, which also
                            // clears isRefresh.
                            onFail(adsRep.getMsg());
                        }
                    }


                }

                @Override
                public void onFail(String error) {
                    isRefresh=false;
                    // A failure on the very first load still builds the list, so the empty view
                    // can be shown and pull-to-refresh stays available.
                    if (page==1) {
                        if (!isFirst) {
                            initRecyclerView();
                            ultimateRecyclerView.showEmptyView();
                            isFirst = true;
                        }

                    }

                    if (dialog!=null) {
                        dialog.dismiss();
                    }
                    ultimateRecyclerView.setRefreshing(false);

                    // Any failure turns load-more off; only a later page-1 refresh success turns
                    // it back on.
                    ultimateRecyclerView.disableLoadmore();
                }
            });
        }

    }

    /**
     * 初始化活动列表
     */
    private void initRecyclerView() {
        // The adapter starts with whatever ads holds at this point: the first page of content, or
        // the empty starting list.
        simpleRecyclerViewAdapter=new ActiveAdapter(ads);

        simpleRecyclerViewAdapter.setClickLis(new OnActiveItemClickLis() {
            @Override
            public void OnItemClick(ActiveAdapter.ActiveAdapterViewHolder v, int position, AD data) {
                Intent intent=new Intent(ActiveActivity.this,AgreementActivity.class);
                intent.putExtra("from",6);
                // Passes the tapped item to the web screen with from set to 6, the activity-centre
                // case there.
                intent.putExtra("ad",simpleRecyclerViewAdapter.getItem(position));
                startActivity(intent);
            }

            @Override
            public void OnItemLongClick(ActiveAdapter.ActiveAdapterViewHolder v, int position, AD data) {

            }
        });
        ultimateRecyclerView=(UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        // 设置线性布局
        linearLayoutManager=new ScrollSmoothLineaerLayoutManager(ActiveActivity.this,LinearLayoutManager.VERTICAL,false,300);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);



        ultimateRecyclerView.enableLoadmore();
        simpleRecyclerViewAdapter.setCustomLoadMoreView(LayoutInflater.from(this)
                .inflate(R.layout.custom_bottom_progressbar, null));
        ultimateRecyclerView.setEmptyView(R.layout.empty_view);

        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts from the first page, so the success path takes the refill
                // branch.
                page=1;
                initActiveData();
            }
        });
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // page is raised before the request, so the callback sees the page that was asked
                // for.
                page++;
                initActiveData();
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void initClick() {
        ll_back.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        topwords.setText("活动中心");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        ScreenManager.getInstance().pushActivity(ActiveActivity.this);
    }


    /**
     * 所有的监听响应器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(ActiveActivity.this);
                break;
            default:
                break;
        }
    }
}
