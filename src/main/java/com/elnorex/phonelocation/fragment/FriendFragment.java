/*
 * Shows the user's paged friend list with pull-to-refresh and load-more, plus a phone-number query
 * and an add-friend entry, both of which require VIP status and otherwise route through
 * PayActivity first. Requests go out through FriendInterface and their answers come back as
 * EventBus events on the main thread. A PagedList of users fills the adapter, an
 * ApiQueryIsFriendResponse answers the query, and a RequestFriendEvent triggers a reload.
 * pageIndex and LOAD_TYPE are set before each request and read when its page arrives, to decide
 * whether that page replaces or extends the list.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.AppValidationMgr;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 定位朋友
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Request codes that tell onActivityResult which blocked action to retry once PayActivity
     * returns RESULT_OK.
     */
    private static final int REQUEST_PAY = 2003;
    private static final int REQUEST_PAY_ADD_FRIEND = 2005;
    private FriendAdapter adapter;
    private RecyclerView recycler;
    private SmartRefreshLayout swipeToLoadLayout;
    /**
     * Zero-based page requested next; reset to 0 on refresh and incremented by onLoadMore, then
     * compared with the total page count when a page arrives.
     */
    private int pageIndex = 0;
    private int REFRESH = 0;
    private int LOADMORE = 1;
    /**
     * Whether the next arriving page replaces the list (REFRESH) or is appended to it (LOADMORE);
     * set before every request.
     */
    private int LOAD_TYPE = REFRESH;
    //查询手机号
    private String mPhoneNumber;
    /**
     * Set while this fragment waits for the answer to its own query, so HomeFragment's (the same
     * event type) are left alone.
     */
    private boolean waitingQuery;
    private LinearLayout addContainer;
    private EditText etPhone;
    private View add_friend;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Registered here and unregistered in onDestroyView; the list, query-result and refresh
        // events all reach this fragment through this registration.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        initView(view);
        // The first page is requested as soon as the view exists, using pageIndex 0 and LOAD_TYPE
        // REFRESH from the field defaults.
        getData();
        return view;
    }


    public void initView(View view) {
        TextView toolbar_title = view.findViewById(R.id.toolbar_title);
        toolbar_title.setText("定位朋友");
        view.findViewById(R.id.addFriend).setOnClickListener(this);

        recycler = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        view.findViewById(R.id.tvQuery).setOnClickListener(this);
        etPhone = view.findViewById(R.id.etPhone);
        adapter = new FriendAdapter(context);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
        add_friend = view.findViewById(R.id.add_friend);
        add_friend.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

    }

    /**
     * Shows progress and requests page pageIndex; the matching hideProgress happens in
     * friendEventBus when the page arrives.
     */
    private void getData() {
        showProgress();
        FriendInterface.friendList(new FriendListDto().setPageIndex(pageIndex));
    }

    public void refresh() {
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        getData();
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

        LOAD_TYPE = LOADMORE;
        // Advancing before the request makes getData ask for the next page, and friendEventBus
        // then compares this new index with the page total.
        pageIndex++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

        refresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQuery:
                mPhoneNumber = etPhone.getText().toString();
                // The query runs only if the typed number passes validation; the number stays in
                // mPhoneNumber, so the answer handler and a retry after payment use the same
                // value.
                if (AppValidationMgr.isInputPhoneSucceed(context, mPhoneNumber)) {
                    locationQuery();
                }
                break;
            case R.id.addFriend:
                openAddFriend();
                break;
            case R.id.add_friend:
                openAddFriend();
                break;

        }

    }

    private void locationQuery() {
        // Non-VIP users are sent to PayActivity; on RESULT_OK, onActivityResult calls this method
        // again, and it re-checks VIP status before querying.
        if (!AppValidationMgr.isVIP()) {
            Intent intent = new Intent(context, PayActivity.class);
            startActivityForResult(intent, REQUEST_PAY);
        } else {
            // Set before sending, so requestFriend accepts the response to this call.
            waitingQuery = true;
            FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(mPhoneNumber));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse event) {
        if (!waitingQuery) {
            return;
        }
        // Cleared before handling, so only the first response after each query is shown.
        waitingQuery = false;
        showFriendQueryAnswer(event, mPhoneNumber);
    }


    private void openAddFriend() {
        if (!AppValidationMgr.isVIP()) {
            Intent intent = new Intent(context, PayActivity.class);
            startActivityForResult(intent, REQUEST_PAY_ADD_FRIEND);
        } else {
            AddFriendActivity.startIntent(context, "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        // Any RequestFriendEvent reloads the list from page 0 with replace semantics.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> pagedList) {
        hideProgress();
        if (pagedList != null) {
            // Load-more stays enabled while pages remain: with 3 total pages it is on at pageIndex
            // 0 and 1 and off at 2; with 0 pages the check 0 < -1 is false.
            swipeToLoadLayout.setEnableLoadMore(pageIndex < pagedList.getTotalPages() - 1);
            if (LOAD_TYPE == REFRESH) {
                adapter.setDatas(pagedList.getContent());
                swipeToLoadLayout.finishRefresh();
            } else {
                // Appends in place and notifies only the inserted range; for example, 10 existing
                // rows plus 10 new ones gives notifyItemRangeInserted(10, 10).
                int startPos = adapter.getDatas().size();
                adapter.getDatas().addAll(pagedList.getContent());
                int endPos = adapter.getDatas().size();
                adapter.notifyItemRangeInserted(startPos, endPos - startPos);
                swipeToLoadLayout.finishLoadMore();
            }
            // With no friends, the list is hidden and the add-friend container and button are
            // shown instead; otherwise it is the reverse.
            addContainer.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            add_friend.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            swipeToLoadLayout.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from PayActivity retries the blocked action; any other result leaves it
        // undone.
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                locationQuery();
            }
        } else if (requestCode == REQUEST_PAY_ADD_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                openAddFriend();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, events posted while the view is gone are no longer delivered to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
