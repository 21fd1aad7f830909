/*
 * Products are fetched on a new thread with an empty BaseDto and shown on the main thread. Either
 * pay button sends the checked product's number, price and name to the PayDao singleton, with this
 * screen as both activity and callback. The callbacks drive the progress indicator while pay info
 * is fetched, toast failures with their message, and on success close the screen with RESULT_OK.
 */
package com.elnorex.phonelocation.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.T;

import java.util.List;

/**
 * 开通会员: lists the products from the server, the first one checked, and pays for the checked
 * one through PayDao; a successful payment returns RESULT_OK to the caller.
 */
public class PayActivity extends BaseActivity implements PayDao.PayCallback {
    private ProductAdapter adapter;

    @Override
    protected int layoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("开通会员");
        RecyclerView rvProduct = findViewById(R.id.rvProduct);
        rvProduct.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ProductAdapter(this);
        rvProduct.setAdapter(adapter);
        findViewById(R.id.btAlipay).setOnClickListener(this);
        findViewById(R.id.btWeixin).setOnClickListener(this);
        loadProducts();
    }

    private void loadProducts() {
        // The progress is hidden on the main thread before either the error toast or the list
        // update.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DataResponse<List<ProductVO>> response = HttpUtils.getInstance().getService(CommonApiService.class).products(new BaseDto());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!response.success()) {
                            T.showShort(context, response.getMessage());
                            return;
                        }
                        List<ProductVO> products = response.getData();
                        // The adapter draws the item's own checked flag, so the first product gets
                        // both the flag and the adapter's checked reference.
                        if (!products.isEmpty()) {
                            products.get(0).setChecked(true);
                            adapter.setCheckedProduct(products.get(0));
                        }
                        // An empty list still reaches the adapter with nothing checked, so a later
                        // pay tap toasts a prompt instead of paying.
                        adapter.setDatas(products);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btAlipay:
                pay(PayDao.PayEnum.ALIPAY);
                break;
            case R.id.btWeixin:
                pay(PayDao.PayEnum.WEIXINPAY);
                break;
        }
    }

    private void pay(PayDao.PayEnum payEnum) {
        // Null when nothing is checked, as after an empty product list.
        ProductVO product = adapter.getCheckedProduct();
        if (product == null) {
            T.showShort(context, "请选择会员套餐");
            return;
        }
        // The price goes as its string form, the product name fills two arguments and the app name
        // comes last. The singleton is rebound to this screen and callback on every tap.
        PayDao.getInstance().setActivity(this).setPayCallback(this)
                .pay(payEnum, product.getProductNo(), String.valueOf(product.getPrice()), product.getName(), product.getName(), PublicUtil.getAppName());
    }

    @Override
    public void onPaySuccess() {
        // A caller that started this screen for a result sees RESULT_OK only after a successful
        // payment; Back leaves the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPayStartGetPayInfo() {
        // Shown while PayDao fetches payment info and hidden again by onPayStopGetPayInfo.
        showProgress();
    }

    @Override
    public void onPayStopGetPayInfo() {
        hideProgress();
    }

    @Override
    public void onPayError(String code, String msg) {
        T.showShort(context, msg);
    }
}
