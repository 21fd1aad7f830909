/*
 * Hosts two pages for one phone number in the same container: a location page and a track page,
 * swapped by setTabSelection. The fragments are created lazily on first use and kept for later
 * switches. The toolbar title shows which page is current, and isTrackPage reads that title back
 * to decide what the return button and back key do. The fragments ask for switches through their
 * interaction callbacks, and a panorama button opens PanoramaActivity at the location fragment's
 * overlay position.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.util.T;

/**
 * 定位、历史轨迹页
 */
public class LocationActivity extends BaseActivity implements HistoryFragment.OnFragmentInteractionListener, LocationFragment.OnFragmentInteractionListener {
    //传递的手机号参数键
    public static final String EXTRA_PHONE_NUMBER = "extra_bean";
    /**
     * Read once from EXTRA_PHONE_NUMBER in initView and passed to each fragment when it is
     * created.
     */
    private String phoneNumber;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LocationFragment locationFragment;
    private HistoryFragment historyFragment;
    private String locationTitle = "定位朋友";
    private String historyTitle = "历史轨迹";
    private View rlTitleLayout;
    private TextView tvTitle;
    private Button btPanorama;

    /**
     * 启动定位页
     *
     * @param context
     */
    public static void startIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        }
        fragmentManager = getSupportFragmentManager();
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        tvTitle = findViewById(R.id.toolbar_title);
        btPanorama = findViewById(R.id.btPanorama);
        btPanorama.setOnClickListener(this);
        // The base class's back handler is removed first, so the click reaches this class's
        // onClick, which chooses between switching pages and going back.
        setReturnOnClickListenerCancel();
        findViewById(R.id.ivReturn).setOnClickListener(this);
        // Starts on the location page, which also creates locationFragment.
        setTabSelection("定位");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivReturn:
                if (isTrackPage()) {
                    setTabSelection("定位");
                } else {
                    onBackPressed();
                }
                break;
            case R.id.btPanorama:
                // The overlay position is read when the button is pressed. Without one, only a
                // short message is shown.
                if (locationFragment.getTextOverlayLatLng() != null) {
                    PanoramaActivity.startIntent(this, locationFragment.getTextOverlayLatLng());
                } else {
                    T.showShort(this, "该好友暂未使用定位");
                }
                break;
        }
    }

    @Override
    public void onHistoryFragmentSwitchover() {
        setTabSelection("定位");
    }

    @Override
    public void onLocationFragmentSwitchover() {
        setTabSelection("轨迹");
    }

    public void setTabSelection(String itemStr) {
        // A new transaction is begun on every call, and replace swaps out whichever page is
        // showing.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (itemStr) {
            case "定位":
                if (locationFragment == null) {
                    locationFragment = LocationFragment.startIntent(phoneNumber);
                }
                fragmentTransaction.replace(R.id.fragment_container, locationFragment);
                tvTitle.setText(locationTitle);
                break;
            case "轨迹":
                if (historyFragment == null) {
                    // The position is captured only when the track fragment is first created.
                    // Later switches reuse that fragment and do not pass a newer position.
                    historyFragment = HistoryFragment.startIntent(phoneNumber, locationFragment.getTextOverlayLatLng());
                }
                fragmentTransaction.replace(R.id.fragment_container, historyFragment);
                tvTitle.setText(historyTitle);
                break;
            default:
                // Any other string commits an empty transaction and leaves the title unchanged.
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key on the track page goes back to the location page and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTrackPage()) {//关闭轨迹页
            setTabSelection("定位");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isTrackPage() {
        // The current page is known only from the title text, so the two titles must stay
        // different.
        return tvTitle.getText().toString().equals(historyTitle);
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (locationFragment != null) {
            fragmentTransaction.hide(locationFragment);
        }
        if (historyFragment != null) {
            fragmentTransaction.hide(historyFragment);
        }
    }
}
