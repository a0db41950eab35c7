/*
 * Shows the signed-in user's or car owner's messages as a paged list, and lets each row be swiped
 * away to delete it on the server. onCreate reads the role from the intent to pick the list and
 * delete endpoints, then sets up the views and spinner and asks for page 1. Every request posts
 * one "msg" parameter holding a hand-built JSON string, and the callback updates the adapter on
 * the result. The shared isRefresh flag keeps one request in flight at a time: loads and deletions
 * that arrive while it is set are dropped. The isFirst flag tells the first page-1 load, which
 * builds the list, from later refreshes, which refill the existing adapter.
 */
package com.zalmebex.schoolcar.ui;

import android.app.Activity;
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
import com.zalmebex.schoolcar.adapter.MessageAdapter;
import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Message;
import com.zalmebex.schoolcar.model.response.DelMessageResponse;
import com.zalmebex.schoolcar.model.response.MessageResponse;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.http.IRequestCallback;
import com.zalmebex.schoolcar.utils.http.XFKJRequestClient;
import com.zalmebex.schoolcar.view.MyToast;

import dmax.dialog.SpotsDialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 *
 */
public class MessageActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView topwords;

    private UltimateRecyclerView ultimateRecyclerView;
    private MessageAdapter simpleRecyclerViewAdapter = null;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Handed to the adapter when the list is first built; a page-1 response replaces this
     * reference with its content.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * One-based page to request next. Load-more increments it, and pull-to-refresh and a
     * successful deletion reset it to 1.
     */
    private int page = 1;
    /**
     * Parsed from the second "|"-separated segment of a page-1 response msg, and compared with
     * page to stop load-more.
     */
    private int totalPage;

    private SpotsDialog dialog;

    private String url;
    private String delUrl;
    /**
     * Busy flag, set just before a request is posted and cleared in its callbacks.
     */
    private boolean isRefresh;
    /**
     * Stays false until the first page-1 response has built the list. It also decides whether the
     * blocking spinner is shown.
     */
    private boolean isFirst;
    //1, 用户;2, 车主;
    private int from = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        SwitchLayout.getSlideFromLeft(MessageActivity.this,false, BaseEffects.getLinearInterEffect());
        getIntentData();
        initView();
        initClick();
        createDialog();
        initDatas();
        initMessageData();
    }

    /**
     * A "from" of 2 selects the owner endpoints and any other value selects the user endpoints.
     * With no extras, url and delUrl stay null and from stays -1.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("from");
            if (from == 2) {
                url = "https://api.schoolcar.example/index.php?m=Api&c=Owner&a=msg&token=YOUR_API_TOKEN";
                delUrl = "https://api.schoolcar.example/index.php?m=Api&c=Owner&a=del_msg&token=YOUR_API_TOKEN";
            } else {
                url = "https://api.schoolcar.example/index.php?m=Api&c=User&a=msg&token=YOUR_API_TOKEN";
                delUrl = "https://api.schoolcar.example/index.php?m=Api&c=User&a=del_msg&token=YOUR_API_TOKEN";
            }
        }
    }

    private void createDialog() {
        dialog = new SpotsDialog(this, R.style.Custom);
    }

    /**
     * For from == 1 the body carries the user id, and for any other value it carries the owner id.
     * For example, uid 7 on page 2 gives {"data":{"uid":"7", "page":"2"}}. If the matching profile
     * is absent, it returns before setting isRefresh, so nothing is marked busy.
     */
    private void initMessageData() {
        if(!isRefresh){
            RequestParams request = new RequestParams();
            String msg = "";
            if(from == 1) {
                if(CONST.getUserInfo() == null){
                    return;
                }
                msg = "{\"data\":{\"uid\":\"" + CONST.getUserInfo().getId() + "\", \"page\":\""
                        + page + "\"}}";
            } else {
                if(CONST.getOwnerInfo() == null){
                    return;
                }
                msg = "{\"data\":{\"oid\":\"" + CONST.getOwnerInfo().getId() + "\", \"page\":\""
                        + page + "\"}}";
            }
            isRefresh = true;
            // Only the very first load blocks with the spinner; later loads rely on the
            // swipe-refresh and load-more indicators.
            if(!isFirst) {
                dialog.show();
            }
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost(url, request, MessageResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response){
                    if (response instanceof MessageResponse) {
                        MessageResponse messagesRep = (MessageResponse)response;
                        if (messagesRep.getStatus().equals("success")) {
                            // Page 1 replaces the list. A msg of "x|3" gives totalPage 3, and any
                            // later segments are ignored.
                            if (page == 1) {
                                messages = messagesRep.getContent();
                                String[] result = messagesRep.getMsg().split("\\|");
                                totalPage = Integer.valueOf(result[1]);
                                // This branch runs for a refresh after the list exists. It clears
                                // the adapter and reinserts items in order, stops the refresh
                                // animation, scrolls to the top and re-enables load-more, which an
                                // earlier last page may have turned off.
                                if(isFirst) {
                                    simpleRecyclerViewAdapter.clear();
                                    for(int i = 0; i< messagesRep.getContent().size(); i++) {
                                        simpleRecyclerViewAdapter.insert(messagesRep.getContent().get(i), i);
                                    }
                                    ultimateRecyclerView.setRefreshing(false);
                                    linearLayoutManager.scrollToPosition(0);
                                    ultimateRecyclerView.reenableLoadmore(LayoutInflater.from(MessageActivity.this).inflate(R.layout.custom_bottom_progressbar, null));
                                }
                                // This check comes after the refresh branch, so on the first load
                                // the refresh block is skipped and the list is built from
                                // messages. isFirst is then set and the spinner dismissed.
                                if(!isFirst) {
                                    initRecyclerView();
                                    isFirst = true;
                                    if(dialog != null){
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                // Later pages are appended after the current last item.
                                for (Message message: messagesRep.getContent()) {
                                    simpleRecyclerViewAdapter.insert(message, simpleRecyclerViewAdapter.getAdapterItemCount());
                                }
                            }
                            // With totalPage 3, loading page 3 turns load-more off.
                            if(page == totalPage){
                                ultimateRecyclerView.disableLoadmore();
                            }
                            isRefresh = false;
                        } else {
                            // A non-success status takes the same cleanup path as a transport
                            // failure, using the server's msg.
                            onFail(messagesRep.getMsg());
                        }
                    }
                }
                @Override
                public void onFail(String error){
                    isRefresh = false;
                    if(page == 1) {
                        if(!isFirst) {
                            initRecyclerView();
                            ultimateRecyclerView.showEmptyView();
                            isFirst = true;
                        }
                    }
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    ultimateRecyclerView.setRefreshing(false);
                    ultimateRecyclerView.disableLoadmore();
                }
            });
        }
    }

    /**
     * Posts the message id as {"data":{"id":"..."}}. The position is captured when the swipe
     * happens and used to remove that row once the server confirms.
     */
    private void DelMessageData(Message message, final int position) {
        if(!isRefresh) {
            isRefresh = true;
            dialog.show();
            RequestParams request = new RequestParams();
            String msg = "{\"data\":{\"id\":\"" + message.getId() + "\"}}";
            request.put("msg", msg);
            XFKJRequestClient.xfkjPost(delUrl, request, DelMessageResponse.class, new IRequestCallback() {
                @Override
                public <T> void onSuccess(T response){
                    if (response instanceof DelMessageResponse) {
                        DelMessageResponse delMessagesRep = (DelMessageResponse)response;
                        if (delMessagesRep.getStatus().equals("success")) {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            simpleRecyclerViewAdapter.remove(position);
                            // isRefresh is cleared before the reload below, otherwise the page-1
                            // request would be ignored as busy.
                            isRefresh = false;
                            if(simpleRecyclerViewAdapter.getAdapterItemCount() == 0) {
                                ultimateRecyclerView.showEmptyView();
                            }
                            // When more than one page exists, paging restarts from page 1 and that
                            // response replaces the list.
                            if(totalPage > 1) {
                                page = 1;
                                initMessageData();
                            }
                            simpleRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            onFail(delMessagesRep.getMsg());
                        }
                    }
                }
                @Override
                public void onFail(String error){
                    isRefresh = false;
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // A failed deletion leaves the row in the adapter and only shows the error.
                    MyToast.makeTextToast(BaseApplication.mContext, error, CONST.Toast_Show_Time).show();
                }
            });
        }
    }

    /**
     * Called once, from whichever callback handles the first page-1 load. It wraps messages in the
     * adapter and wires pull-to-refresh, load-more and swipe-to-delete, all of which go through
     * the busy gate.
     */
    private void initRecyclerView() {
        simpleRecyclerViewAdapter = new MessageAdapter(messages);
        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        linearLayoutManager = new ScrollSmoothLineaerLayoutManager(MessageActivity.this, LinearLayoutManager.VERTICAL, false, 300);
        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(simpleRecyclerViewAdapter);
        //load more
        ultimateRecyclerView.enableLoadmore();
        simpleRecyclerViewAdapter.setCustomLoadMoreView(LayoutInflater.from(MessageActivity.this).inflate(R.layout.custom_bottom_progressbar, null));

        //show empty view when loading no data

        ultimateRecyclerView.setEmptyView(R.layout.empty_view);
        //refresh
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from the first page.
                page = 1;
                initMessageData();
            }
        });


        //load next page
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The page is advanced before the request, so the callback sees the page it is
                // loading.
                page++;
                initMessageData();
            }
        });

        //on swipe to dismiss
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(ultimateRecyclerView.mRecyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipe(int position) {
                                // Every non-negative adapter position can be swiped.
                                return position >= 0;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Each dismissed position is resolved to its Message through the
                                // adapter and sent for deletion.
                                for (int position : reverseSortedPositions) {
                                    DelMessageData(((MessageAdapter)recyclerView.getAdapter()).getItem(position), position);
                                }

                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // A right swipe deletes exactly like a left swipe.
                                for (int position : reverseSortedPositions) {
                                    DelMessageData(((MessageAdapter)recyclerView.getAdapter()).getItem(position), position);
                                }
                            }
                        }
                );


        ultimateRecyclerView.addOnItemTouchListener(swipeTouchListener);


    }

    private void initClick(){
        ll_back.setOnClickListener(MessageActivity.this);
    }

    private void initDatas(){
        topwords.setText("消息中心");
    }

    /**
     * Registers this activity with ScreenManager, which onClick later uses to close it.
     */
    private void initView(){
        topwords = (TextView) findViewById(R.id.top_tv);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ScreenManager.getInstance().pushActivity(MessageActivity.this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                ScreenManager.getInstance().endActivity(MessageActivity.this);
                break;
        }
    }
}
