/*
 * Declares the client's server calls, one per method, each taking a request object (a BaseDto
 * subtype, or a string map for the location and pay calls) and returning the parsed answer. Calls
 * with a payload return a DataResponse with the payload inside, and the list calls page through
 * PagedList results by FriendListDto's page index. Friend handling runs requestFriend, then
 * requestList on the other side, then processRequest with the id of a listed request; friendList
 * and isNotFriend then read the state.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.LocationResponseBean;
import com.elnorex.phonelocation.net.PayResponseBean;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * The server's calls. Each one blocks: call it off the main thread. A network failure comes back
 * as an answer with code -1 and the error's message.
 */
public interface CommonApiService {

    DataResponse<LoginVO> login(LoginDto dto);

    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    DataResponse<List<ProductVO>> products(BaseDto dto);

    ApiResponse requestFriend(RequestFriendDto dto);

    /**
     * Pending incoming requests; each JPushBean's id is what processRequest takes as requestId.
     */
    DataResponse<PagedList<JPushBean>> requestList(FriendListDto dto);

    ApiResponse processRequest(ProcessRequestFriendDto dto);

    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    ApiQueryIsFriendResponse isNotFriend(RequestFriendDto dto);

    DataResponse<List<LocationHistory>> history(QueryLocationHistoryDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    /**
     * The location and pay calls take a string map as the body instead of a typed dto, so the
     * compiler does not check their keys.
     */
    ApiResponse locationAdd(Map<String, String> map);

    LocationResponseBean locationQuery(Map<String, String> map);

    PayResponseBean pay(Map<String, String> map);
}
