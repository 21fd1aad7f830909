package com.elnorex.phonelocation.activity;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * The friend, track and last-location calls. Each runs on one worker thread and posts its reply
 * on EventBus as the type its screen subscribes to; a failed call that a screen waits for posts
 * the empty answer (a null request list, an empty page or list, an empty LocationHistory) or the
 * ApiResponse with the error's message, so no screen waits for ever.
 */
public class InterfaceManager {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "InterfaceManager");
        thread.setDaemon(true);
        return thread;
    });

    private static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static class FriendInterface {

        /** Pending incoming requests → GetRequestAddFriendListEvent. */
        public static void requestGetAddFriendList(FriendListDto dto) {
            EXECUTOR.execute(() -> {
                DataResponse<PagedList<JPushBean>> response = api().requestList(dto);
                post(response.success() ? new GetRequestAddFriendListEvent(response.getData().getContent(), response.getData().getTotalPages())
                        : new GetRequestAddFriendListEvent(null, 0));
            });
        }

        /** Accepts or declines a request; a successful accept → RequestFriendEvent, so friend lists refresh. */
        public static void processRequest(ProcessRequestFriendDto dto) {
            EXECUTOR.execute(() -> {
                if (api().processRequest(dto).success() && dto.isAccept()) {
                    post(new RequestFriendEvent());
                }
            });
        }

        /** → ApiResponse (101: the number has no account). */
        public static void requestFriend(RequestFriendDto dto) {
            EXECUTOR.execute(() -> post(api().requestFriend(dto)));
        }

        /** → PagedList&lt;UserVO&gt;. */
        public static void friendList(FriendListDto dto) {
            EXECUTOR.execute(() -> {
                DataResponse<PagedList<UserVO>> response = api().friendList(dto);
                post(response.success() ? response.getData() : new PagedList<UserVO>());
            });
        }

        /** → ApiQueryIsFriendResponse (101: no account, 102: a friend already). */
        public static void isNotFriend(RequestFriendDto dto) {
            EXECUTOR.execute(() -> post(api().isNotFriend(dto)));
        }
    }

    public static class HistoryInterface {

        /** → List&lt;LocationHistory&gt; (an ArrayList) of the day, in order of time. */
        public static void history(QueryLocationHistoryDto dto) {
            EXECUTOR.execute(() -> {
                DataResponse<List<LocationHistory>> response = api().history(dto);
                post(response.success() ? new ArrayList<>(response.getData()) : new ArrayList<LocationHistory>());
            });
        }
    }

    public static class LocationInterface {

        /** → LocationHistory (an empty one when there is none). */
        public static void lastLocation(LastLocationDto dto) {
            EXECUTOR.execute(() -> {
                DataResponse<LocationHistory> response = api().lastLocation(dto);
                post(response.success() && response.getData() != null ? response.getData() : new LocationHistory());
            });
        }
    }
}
