/*
 * Phone-location lookups and in-app payments run through one shared singleton that does its
 * network calls on a cached thread pool and reports progress through listener interfaces. The
 * query and pay methods post each service result to EventBus, and the subscriber for its type
 * picks it up: onLocationQuery on a background thread, or onReceive on the main thread. onReceive
 * reads the platform code and hands the order string to the Alipay or WeChat SDK. The Activity,
 * WeChat API and callbacks are shared fields set through chainable setters, and the Activity must
 * be set before a pay response arrives.
 */
package com.elnorex.phonelocation.net;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elnorex.phonelocation.bean.LocationResponseBean;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.util.PublicUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PayDao {

    /**
     * A cached pool makes threads as needed, so each service call and SDK step runs off the
     * calling thread and calls can overlap.
     */
    private final Executor executor;

    /**
     * Created lazily in goWeiXinPay when null and reused afterwards; volatile because a pool
     * thread may write it while other threads read it.
     */
    private volatile IWXAPI api;
    private volatile PayCallback payCallback;
    /**
     * goAlipay and goWeiXinPay use this for PayTask, WXAPI creation, runOnUiThread and toasts.
     */
    private volatile Activity activity;
    private volatile LocationCallback locationCallback;


    private PayDao() {
        executor = Executors.newCachedThreadPool();
        // Registering here lets the single instance receive the response objects that
        // locationQuery and pay post; it stays registered until finalize runs.
        EventBus.getDefault().register(this);
    }

    /**
     * Holds one listener at a time; a second call replaces the first.
     */
    public PayDao setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        return this;
    }

    private static PayDao payDao;

    /**
     * Double-checked locking: only the first call builds the instance, so the EventBus
     * registration in the constructor happens once.
     */
    public static PayDao getInstance() {
        if (payDao == null) {
            synchronized (PayDao.class) {
                if (payDao == null) {
                    payDao = new PayDao();
                }
            }
        }
        return payDao;
    }

    /**
     * 设置支付的回调接口
     *
     * @param payCallback
     */
    public PayDao setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    /**
     * 设置Activity
     *
     * @param activity
     * @return
     */
    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 设置微信的API
     *
     * @param api
     * @return
     */
    public PayDao setApi(IWXAPI api) {
        this.api = api;
        return this;
    }


    /**
     * 请求加入的数据
     */
    public void locationAdd(String phone, String net, String address, String latitude, String longitude) {


        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("net", net);
        map.put("address", address);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        // The call's result is discarded: no event is posted and no listener is told of start,
        // stop or errors.
        executor.execute(() -> HttpUtils.getInstance().getService(CommonApiService.class).locationAdd(map));

    }

    /**
     * 查询号码的归属地
     */
    public void locationQuery(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);

        // onStart fires on the caller's thread before the request is queued; the matching onStop
        // comes later from onLocationQuery.
        onLocationGetStart();
        // Whatever the service returns is posted as an event, and EventBus routes a
        // LocationResponseBean to onLocationQuery.
        executor.execute(() -> EventBus.getDefault().post(HttpUtils.getInstance().getService(CommonApiService.class).locationQuery(map)));
    }

    /**
     * 支付
     *
     * @param payEnum  支付方式
     * @param vipno    会员级别 vipno
     * @param payprice 支付价格
     * @param name     支付商品名称
     * @param comment  备注
     * @param from     支付软件名称
     */
    public void pay(PayEnum payEnum, String vipno, String payprice, String name, String comment, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("viptypeno", vipno);//会员类型  不能为空
        map.put("name", name);//支付商品名称
        map.put("comment", comment);//支付商品备注
        map.put("payplatformno", payEnum.getPaycode());//支付平台编号
        map.put("deviceplatformno", "2000");//设备平台编号
        map.put("devicename", Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "");//设备名称，例如：samsung,19,4.4.4
        // The app name is concatenated with no separator, so from "abc" gives
        // "phoneLocation_zhurenabc".
        map.put("softname", PayDao.SOFT_NAME + from);//软件名称
        map.put("payappname", from);//支付软件名称
        map.put("payapppackage", PublicUtil.getAppPackage());//支付软件Package Name
        map.put("devicechannel", PublicUtil.metadata("UMENG_CHANNEL"));//设备渠道
        map.put("paydesc", getPaydesc());//设备描述，例如，有支付宝，有微信
        map.put("payprice", payprice);//支付价格

        // The loading start is signalled first; onReceive signals the stop when the response is
        // delivered.
        onPayStartGetPayInfo();
        // A PayResponseBean posted here reaches onReceive on the main thread.
        executor.execute(() -> EventBus.getDefault().post(HttpUtils.getInstance().getService(CommonApiService.class).pay(map)));
    }

    /**
     * Builds two fixed phrases from package checks, Alipay first and then WeChat; for example
     * Alipay installed and WeChat absent gives "有 支付宝；无 微信。".
     */
    private String getPaydesc() {
        StringBuffer des = new StringBuffer();
        if (PublicUtil.checkApkExist("com.eg.android.AlipayGphone")) {
            des.append("有 支付宝；");
        } else {
            des.append("无 支付宝；");
        }

        if (PublicUtil.checkApkExist("com.tencent.mm")) {
            des.append("有 微信。");
        } else {
            des.append("无 微信。");
        }
        return des.toString();
    }

    public static final String SOFT_NAME = "phoneLocation_zhuren";//软件名，不能为空

    public static final String VIP = "vip";
    public static final String RANK_NAME = "打赏";

    /**
     * 通知回调
     */
    public interface PayCallback {
        void onPaySuccess();//支付成功

        void onPayStartGetPayInfo();//开始获取支付信息，等待服务器返回数据

        void onPayStopGetPayInfo();//动画关闭，停止获取支付信息

        void onPayError(String code, String msg);//错误处理
    }

    /**
     * Most methods are called on the thread that delivered the event: onStart on the caller, the
     * others from onLocationQuery's background thread.
     */
    public interface LocationCallback {
        void onLocationQuerySuccess(LocationResponseBean.LocationInfo info);//号码归属地查询,查询成功后返回

        void onStart();//动画开始

        void onStop();//动画结束 这个方法在子线程里面，无法直接更新界面

        void onError(String msg);//错误回调
    }

    /**
     * 归属地查询回调
     *
     * @param data
     */

    private void onLocationQuerySuccess(LocationResponseBean.LocationInfo data) {
        if (locationCallback != null) {
            locationCallback.onLocationQuerySuccess(data);
        }
    }

    /**
     * BackgroundThread mode keeps this handler off the main thread, so listeners must switch
     * threads before touching views; onStop is sent before any outcome.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)//归属地查询回调
    public void onLocationQuery(LocationResponseBean responseBean) {

        onLocationGetStop();

        // Three outcomes: result code "0" returns the data, any other head passes the server code
        // and message on, and a null bean or head is reported as code "-1" with a network error
        // message.
        if (responseBean != null && responseBean.getHead() != null && "0".equals(responseBean.getHead().getResultCode())) {
            //获取数据成功
            onLocationQuerySuccess(responseBean.getData());
        } else if (responseBean != null && responseBean.getHead() != null) {
            //服务器返回错误信息
            onLocationError(responseBean.getHead().getResultCode(), responseBean.getHead().getResultMsg());
        } else {
            //网络错误
            onLocationError("-1", "网络错误");
        }
    }

    /**
     * 获取支付信息回调
     *
     * @param responseBean
     */
    @Subscribe(threadMode = ThreadMode.MainThread)//支付信息回调
    public void onReceive(PayResponseBean responseBean) {

        // Stopping first closes the loading state whatever happens next, including an order that
        // is never launched.
        onPayStopGetPayInfo();
        if (responseBean != null && responseBean.getHead() != null && "0".equals(responseBean.getHead().getResultCode())) {
            //获取数据成功
            PayEnum payEnum = PayEnum.payEnumOf(responseBean.getData().getPayplatformno());

            // payEnumOf turns an unrecognised code into UNKNOW, and the default branch then does
            // nothing, so no listener call follows.
            switch (payEnum) {

                case ALIPAY:
                    goAlipay(responseBean.getData().getPayorder());
                    break;
                case WEIXINPAY:
                    goWeiXinPay(responseBean.getData().getPayorder());
                    break;
                default:
                    break;
            }
        } else if (responseBean != null && responseBean.getHead() != null) {
            //服务器返回错误信息
            onPayError(responseBean.getHead().getResultCode(), responseBean.getHead().getResultMsg());
        } else {
            //网络错误
            onPayError("-1", "网络错误");
        }
    }

    /**
     * 支付平台
     */
    public enum PayEnum {
        /**
         * paycode is the value pay sends as payplatformno and the value payEnumOf matches against
         * server data.
         */
        ALIPAY("1000", "支付宝支付"), WEIXINPAY("2000", "微信支付"), UNKNOW("9999", "未知类型");
        private final String paycode;
        private final String payname;

        PayEnum(String paycode, String payname) {
            this.paycode = paycode;
            this.payname = payname;
        }

        public String getPaycode() {
            return paycode;
        }

        public String getPayname() {
            return payname;
        }

        /**
         * Scans the values in order; null or an unmatched code falls through to UNKNOW rather than
         * throwing, because equals(null) returns false.
         */
        public static PayEnum payEnumOf(String paycode) {
            for (PayEnum payEnum : PayEnum.values()) {
                if (payEnum.getPaycode().equals(paycode)) {
                    return payEnum;
                }
            }
            return UNKNOW;
        }
    }

    /**
     * 前往阿里支付
     */
    public void goAlipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on the pool instead of the main
        // thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                PayResult payResult = new PayResult(result);
                final String resultInfo = payResult.getResult();
                final String resultStatus = payResult.getResultStatus();

                // On success the pool thread fetches user features and writes them into the cached
                // login data before the UI is notified, so onPaySuccess sees the refreshed cache.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功后刷新用户权益并写入缓存
                    DataResponse<List<UserFeatureVO>> features = HttpUtils.getInstance().getService(CommonApiService.class).userFeatures(new BaseDto());
                    LoginVO data = CacheUtils.getLoginData();
                    data.setUserFeatures(features.getData());
                    CacheUtils.setLoginData(data);
                }

                // The result is handed to the main thread, so the outcome methods of PayCallback
                // run there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aliypayNotify(resultStatus, resultInfo);
                    }
                });
            }
        });
    }


    /**
     * 支付宝支付结果解析
     *
     * @param resultStatus
     */
    private void aliypayNotify(String resultStatus, String resultInfo) {
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 支付成功
            notifyPaySuccess();
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            if (TextUtils.equals(resultStatus, "6001")) {
                // Status "6001" is reported as a user cancel and "6002" as a network error; any
                // other non-success status goes to notifyPayFail.
                onPayError(resultStatus, "用户取消");
            } else if (TextUtils.equals(resultStatus, "6002")) {
                onPayError(resultStatus, "网络错误");
            } else {
                notifyPayFail(resultInfo);
            }
        }
    }

    /**
     * 前往微信支付
     */
    public void goWeiXinPay(final String data) {
        Log.e("goWeiXinPay", data + "");
        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The API object is made at most once, but registerApp is called on each payment
                // attempt.
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
                }
                api.registerApp("YOUR_WEIXIN_APP_ID");
                // 检查微信版本是否支持支付
                final boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;

                // Below the fixed minimum value returned by getWXAppSupportAPI, only a toast is
                // shown; payCallback hears nothing.
                if (!isPaySupported) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "没有安装微信！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // 支持微信支付
                    try {
                        // A null or empty order string shows a toast and sends no request.
                        if (TextUtils.isEmpty(data)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "服务器请求错误！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {

                            // A body with a "retcode" key is treated as an error reply; otherwise
                            // each field is copied with optString, so a missing key becomes an
                            // empty string.
                            JSONObject jsonObject = new JSONObject(data);
                            if (!jsonObject.has("retcode")) {
                                PayReq request = new PayReq();
                                request.appId = jsonObject.optString("appId");
                                request.partnerId = jsonObject.optString("partnerId");
                                request.prepayId = jsonObject.optString("prepayId");
                                request.nonceStr = jsonObject.optString("nonceStr");
                                request.timeStamp = jsonObject.optString("timeStamp");
                                request.packageValue = jsonObject.optString("packageValue");
                                request.sign = jsonObject.optString("sign");
                                request.extData = PublicUtil.getAppName(); // optional

                                // sendReq only hands the request to WeChat and reports whether it
                                // was sent; a false return only shows a toast.
                                boolean sendReqFlag = api.sendReq(request);
                                if (!sendReqFlag) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "返回数据错误！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // JSON parse errors and SDK exceptions end here and are only logged; no
                        // callback is invoked.
                        Log.e("PAY_GET", "异常：" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 归属地查询错误回调
     */
    public void onLocationError(String code, String msg) {
        // The code argument is dropped; LocationCallback.onError receives only the message.
        if (locationCallback != null) {
            locationCallback.onError(msg);
        }
    }

    /**
     * 错误回调
     */
    public void onPayError(String code, String msg) {
        if (payCallback != null) {
            payCallback.onPayError(code, msg);
        }
    }

    private void notifyPayFail(String info) {
        if (payCallback != null) {
            // Every other Alipay status ends here as an empty code with a fixed failure message.
            payCallback.onPayError("", "支付失败");

        }
    }

    /**
     * 支付成功
     */
    private void notifyPaySuccess() {
        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
    }


    /**
     * Each notify helper checks for null, so events are dropped silently while no listener is set.
     */
    private void onPayStartGetPayInfo() {
        if (payCallback != null) {
            payCallback.onPayStartGetPayInfo();
        }
    }

    private void onPayStopGetPayInfo() {
        if (payCallback != null) {
            payCallback.onPayStopGetPayInfo();
        }
    }

    private void onLocationGetStart() {
        if (locationCallback != null) {
            locationCallback.onStart();
        }
    }

    private void onLocationGetStop() {
        if (locationCallback != null) {
            locationCallback.onStop();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregistering here removes the instance from EventBus only when the collector finalizes
        // it.
        EventBus.getDefault().unregister(this);//解除订阅者注册
    }


}
