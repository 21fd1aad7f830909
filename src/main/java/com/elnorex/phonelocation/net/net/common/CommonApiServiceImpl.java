/*
 * Implements each call as one blocking HttpUtils.post with the endpoint name, the request object
 * and the type to parse the answer into. Only the HttpUtils instance is held, so the base address
 * and error mapping live there. The endpoint strings must match the server's names exactly;
 * renaming a method here does not rename its endpoint.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.LocationResponseBean;
import com.elnorex.phonelocation.net.PayResponseBean;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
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
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * CommonApiService over HttpUtils: each call is POST /api/{method name}.
 */
public class CommonApiServiceImpl implements CommonApiService {

    /**
     * Every call goes through this one client, given at construction and never replaced.
     */
    private final HttpUtils http;

    public CommonApiServiceImpl(HttpUtils http) {
        this.http = http;
    }

    @Override
    public DataResponse<LoginVO> login(LoginDto dto) {
        // An anonymous TypeToken subclass keeps the generic argument at runtime, which a Class
        // literal cannot because of erasure; Gson needs it to build a LoginVO inside the
        // DataResponse instead of a map.
        return http.post("login", dto, new TypeToken<DataResponse<LoginVO>>() {}.getType());
    }

    @Override
    public DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto) {
        return http.post("userFeatures", dto, new TypeToken<DataResponse<List<UserFeatureVO>>>() {}.getType());
    }

    @Override
    public DataResponse<List<ProductVO>> products(BaseDto dto) {
        return http.post("products", dto, new TypeToken<DataResponse<List<ProductVO>>>() {}.getType());
    }

    @Override
    public ApiResponse requestFriend(RequestFriendDto dto) {
        // ApiResponse is not generic, so its Class is enough as the parse type.
        return http.post("requestFriend", dto, ApiResponse.class);
    }

    @Override
    public DataResponse<PagedList<JPushBean>> requestList(FriendListDto dto) {
        // Both levels of generics (the page and its JPushBean items) must appear in the token, or
        // the items would come back as maps instead of JPushBean objects.
        return http.post("requestList", dto, new TypeToken<DataResponse<PagedList<JPushBean>>>() {}.getType());
    }

    @Override
    public ApiResponse processRequest(ProcessRequestFriendDto dto) {
        return http.post("processRequest", dto, ApiResponse.class);
    }

    @Override
    public DataResponse<PagedList<UserVO>> friendList(FriendListDto dto) {
        return http.post("friendList", dto, new TypeToken<DataResponse<PagedList<UserVO>>>() {}.getType());
    }

    @Override
    public ApiQueryIsFriendResponse isNotFriend(RequestFriendDto dto) {
        return http.post("isNotFriend", dto, ApiQueryIsFriendResponse.class);
    }

    @Override
    public DataResponse<List<LocationHistory>> history(QueryLocationHistoryDto dto) {
        return http.post("history", dto, new TypeToken<DataResponse<List<LocationHistory>>>() {}.getType());
    }

    @Override
    public DataResponse<LocationHistory> lastLocation(LastLocationDto dto) {
        return http.post("lastLocation", dto, new TypeToken<DataResponse<LocationHistory>>() {}.getType());
    }

    @Override
    public ApiResponse locationAdd(Map<String, String> map) {
        // The map is handed to post as the body where the other calls pass a dto; the answer has
        // no payload wrapper.
        return http.post("locationAdd", map, ApiResponse.class);
    }

    @Override
    public LocationResponseBean locationQuery(Map<String, String> map) {
        // Parsed straight into LocationResponseBean rather than a DataResponse, so its layout is
        // that bean's own.
        return http.post("locationQuery", map, LocationResponseBean.class);
    }

    @Override
    public PayResponseBean pay(Map<String, String> map) {
        return http.post("pay", map, PayResponseBean.class);
    }
}
