/*
 * Loads a remote list of records for the current owner one page at a time and shows them in an
 * UltimateRecyclerView with pull-to-refresh and load-more. initRecordData posts the owner id and
 * page number. Its callback builds the list on the first page-1 result, rebuilds it on later
 * page-1 refreshes, and appends every other page. The request callback and the refresh and
 * load-more listeners share page, isFirst, isRefresh and totalPage. isRefresh blocks overlapping
 * requests, isFirst records that the recycler view is set up, and totalPage, read from the
 * response message, decides when load-more is switched off.
 */
package com.zalmebex.schoolcar.ui;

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
import com.zalmebex.schoolcar.adapter.PresentRecordAdapter;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.PresentRecord;
import com.zalmebex.schoolcar.model.response.PresentRecordResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 */
public class PresentRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView topwords;
    private LinearLayout ll_back;
    private LinearLayoutManager linearLayoutManager;
    private UltimateRecyclerView ultimateRecyclerView;
    private PresentRecordAdapter simpleRecyclerViewAdapter = null;
    private List<PresentRecord> records = new ArrayList<>();
    /**
     * One-based; refresh resets it to 1 and load-more increments it before each request.
     */
    private int page = 1;
    /**
     * isFirst stays false until the recycler view is built, on the first page-1 success or
     * failure; isRefresh is true while a request is in flight, so calls to initRecordData during
     * that time are ignored.
     */
    private boolean isFirst, isRefresh;
    /**
     * Set only from page-1 responses and compared against page to stop load-more.
     */
    private int totalPage;
    private SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_record);
        SwitchLayout.getSlideFromLeft(this, false, BaseEffects.getLinearInterEffect());
        initView();
        initClick();
        // The dialog must exist before initRecordData, because the first load shows it.
        createDialog();
        initDatas();

        initRecordData();
    }

    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
    }

    private void initRecordData() {
        if (!isRefresh) {
            isRefresh = true;
            // The blocking spinner appears only on the very first load; later refreshes rely on
            // the swipe indicator.
            if (!isFirst) {
                dialog.show();
            }
            RequestParams request = new RequestParams();
            // The JSON is built by concatenation, so owner id 7 on page 2 gives
            // {"data":{"oid":"7", "page":"2"}}.
            String msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"page\":\"" + page + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost("https://api.campus-ride.example/index.php?m=Api&c=Owner&a=de_records&token=YOUR_API_TOKEN", request, PresentRecordResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    if (response instanceof PresentRecordResponse) {
                        PresentRecordResponse recordRep = (PresentRecordResponse) response;
                        if (recordRep.getStatus().equals("success")) {
                            // Page 1 covers both the initial load and every pull-to-refresh.
                            if (page == 1) {
                                records = recordRep.getContent();
                                // The page count is the second "|"-separated field of msg, so a
                                // msg of the form "…|3" gives totalPage 3.
                                String[] parts = recordRep.getMsg().split("\\|");
                                totalPage = Integer.valueOf(parts[1]);
                                // On a refresh the adapter is cleared and refilled item by item,
                                // then scrolled to the top. Load-more is re-enabled with a new
                                // footer, because an earlier last page or failure may have
                                // disabled it.
                                if (isFirst) {
                                    simpleRecyclerViewAdapter.clear();
                                    for (int i = 0; i < recordRep.getContent().size(); i++) {
                                        simpleRecyclerViewAdapter.insert(recordRep.getContent().get(i), i);
                                    }
                                    ultimateRecyclerView.setRefreshing(false);
                                    linearLayoutManager.scrollToPosition(0);
                                    View view = LayoutInflater.from(PresentRecordActivity.this).inflate(R.layout.custom_bottom_progressbar, null);
                                    ultimateRecyclerView.reenableLoadmore(view);
                                }
                                // On the first load isFirst is still false, so the refresh branch
                                // above is skipped and the adapter is instead built from records.
                                if (!isFirst) {
                                    initRecyclerView();
                                    isFirst = true;
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                // Later pages are appended one at a time at the current end of the
                                // adapter.
                                for (PresentRecord record : recordRep.getContent()) {
                                    simpleRecyclerViewAdapter.insert(record, simpleRecyclerViewAdapter.getAdapterItemCount());
                                }
                            }
                            // With totalPage 3, load-more turns off once page 3 arrives; a
                            // single-page result turns it off right after page 1.
                            if (page == totalPage) {
                                ultimateRecyclerView.disableLoadmore();
                            }
                            isRefresh = false;
                        } else {
                            // A non-"success" status takes the same path as a network failure,
                            // passing the server message along.
                            onFail(recordRep.getMsg());
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    // On a page-1 failure before setup, the views are built just to show the empty
                    // view. Every failure dismisses the dialog, stops the refresh spinner and
                    // disables load-more.
                    isRefresh = false;
                    if (page == 1) {
                        if (!isFirst) {
                            initRecyclerView();
                            ultimateRecyclerView.showEmptyView();
                            isFirst = true;
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ultimateRecyclerView.setRefreshing(false);
                    ultimateRecyclerView.disableLoadmore();
                }
            });
        }
    }

    private void initRecyclerView() {
        // Called once, guarded by isFirst; the adapter starts with the records list taken from the
        // first page.
        simpleRecyclerViewAdapter = new PresentRecordAdapter(records);
        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        linearLayoutManager = new ScrollSmoothLineaerLayoutManager(this, LinearLayoutManager.VERTICAL, false, 300);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        ultimateRecyclerView.enableLoadmore();
        View view = LayoutInflater.from(this).inflate(R.layout.custom_bottom_progressbar, null);
        simpleRecyclerViewAdapter.setCustomLoadMoreView(view);
        ultimateRecyclerView.setEmptyView(R.layout.empty_view);
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 1 sends the next response down the replace path instead of the
                // append path.
                page = 1;
                initRecordData();
            }
        });
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The page is advanced before the request, so the callback treats the response as
                // the next page and appends it.
                page++;
                initRecordData();
            }
        });
    }

    private void initClick() {
        ll_back.setOnClickListener(this);
    }

    private void initDatas() {
        topwords.setText("提现记录");
    }

    private void initView() {
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // Registering here lets endActivity in onClick close this screen.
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
