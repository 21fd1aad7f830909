/*
 * Hosts four bottom-navigation tabs, each backed by a lazily created fragment that is hidden or
 * shown in one transaction per tab switch. Tabs are identified by their label text: clicks, the
 * home fragment's callback and onResume all go through setCurrentClick. That method turns the
 * label into an index for the icons and passes the label to setTabSelection for the fragment. On
 * creation the activity registers with EventBus and fetches pending friend requests page by page;
 * once paging stops, the requests are offered one at a time in a non-cancelable accept/reject
 * dialog.
 */
package com.elnorex.phonelocation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.fragment.AddressFragment;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.fragment.SettingFragment;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.util.jutil.NoticeManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener {

    private AddressFragment addressFragment;

    /**
     * Phone number handed over by the home fragment for the address tab; the next setTabSelection
     * consumes and clears it, so later visits to that tab do not repeat the lookup.
     */
    private String addressPhone;

    @Override
    public void onHomeFragmentSwitchover(String phone) {
        addressPhone = phone;
        setCurrentClick("归属地");
    }

    /**
     * 底部的4个LinearLayout
     */
    private LinearLayout bottomLayout;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    private HomeFragment homeFragment;

    private FriendFragment friendFragment;

    private SettingFragment settingFragment;

    /**
     * Page index for the friend-request query, incremented each time another page is fetched.
     */
    private int addFriendListPage = 0;

    /**
     * Index into addFriendList of the next request to offer; it only moves forward.
     */
    private int requestFriendPosition = 0;

    private List<JPushBean> addFriendList = new ArrayList<>();

    /**
     * User names already answered in a dialog; later entries with the same name are skipped
     * without a dialog.
     */
    private List<String> containList = new ArrayList<>();

    // 文字描述
    private String itemText[] = {"首页定位", "我的朋友", "归属地", "我的"};

    // 默认图标
    private int normalDrawable[] = {R.mipmap.bottom_menu_1, R.mipmap.bottom_menu_2, R.mipmap.bottom_menu_3, R.mipmap.bottom_menu_4};

    // 选中时图标
    private int selectDrawable[] = {R.mipmap.bottom_menu_1_1, R.mipmap.bottom_menu_2_1, R.mipmap.bottom_menu_3_1, R.mipmap.bottom_menu_4_1};

    /**
     * Index of the selected tab, or -1 before any selection; onResume uses it to restore the tab.
     */
    private int currentClick = -1;

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        initBottom();
        PhoneLocationJpushManager.registerJpushManager(getApplicationContext());
        requestGetAddFriendList();
    }

    /**
     * 底部导航栏控件初始化
     */
    private void initBottom() {
        fragmentManager = getSupportFragmentManager();
        // Fragments restored from saved state are taken up again by their tab label, so no second
        // instance is added over them.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(itemText[0]);
        friendFragment = (FriendFragment) fragmentManager.findFragmentByTag(itemText[1]);
        addressFragment = (AddressFragment) fragmentManager.findFragmentByTag(itemText[2]);
        settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(itemText[3]);

        // One tab view per label is added in array order, so child i of bottomLayout lines up with
        // index i of the icon arrays; bottomLayout must already be set by initView.
        int length = itemText.length;
        for (int i = 0; i < length; i++) {
            View view = View.inflate(this, R.layout.tab_item, null);
            // Zero width with weight 1 gives every tab an equal share of the bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            ImageView imageView = view.findViewById(R.id.itemImage);
            imageView.setImageResource(normalDrawable[i]);
            TextView textView = view.findViewById(R.id.itemText);
            textView.setText(itemText[i]);
            bottomLayout.addView(view, layoutParams);

            // The label is stored as the tag so the click handler can pass it straight to
            // setCurrentClick.
            view.setTag(itemText[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentClick((String) v.getTag());
                }
            });
        }
    }

    /**
     * 设置选中图标和文字颜色
     *
     * @param index 要选中的图标和文字的下标
     */
    private void setImageViewAndTextChoice(int index) {
        for (int i = 0; i < normalDrawable.length; i++) {
            if (index == i) {
                ImageView imageView = bottomLayout.getChildAt(i).findViewById(R.id.itemImage);
                imageView.setImageResource(selectDrawable[i]);
                TextView textView = bottomLayout.getChildAt(i).findViewById(R.id.itemText);
                textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                ImageView imageView = bottomLayout.getChildAt(i).findViewById(R.id.itemImage);
                imageView.setImageResource(normalDrawable[i]);
                TextView textView = bottomLayout.getChildAt(i).findViewById(R.id.itemText);
                textView.setTextColor(getResources().getColor(R.color.color_a5a5a5));
            }
        }
    }

    /**
     * 设置当前选中图标和文字
     *
     * @param itemStr 选中项的文字
     */
    private void setCurrentClick(String itemStr) {
        // Linear search for the label's position; for the third label the loop stops at 2, which
        // selects the third icon pair.
        int index = 0;
        for (String item : itemText) {
            if (item.equals(itemStr))
                break;
            index++;
        }
        setImageViewAndTextChoice(index);
        setTabSelection(itemStr);
        currentClick = index;
    }

    private void setTabSelection(String itemStr) {
        // A fresh transaction is made on every switch: all existing fragments are hidden first,
        // then only the chosen one is added or shown, so exactly one is visible when it commits.
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        setTitle(itemStr);
        switch (itemStr) {
            //首页定位模块
            case "首页定位":
                if (homeFragment == null) {
                    //如果为空，说明是第一次显示，则添加到事物中去
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fragment_container, homeFragment, itemStr);
                } else {
                    //如果不否则显示添加进去的模快，显示
                    fragmentTransaction.show(homeFragment);
                    // showPayButton runs on every re-show of an existing home fragment, not on its
                    // first creation.
                    homeFragment.showPayButton();
                }
                break;
            case "我的朋友":
                if (friendFragment == null) {
                    friendFragment = new FriendFragment();
                    fragmentTransaction.add(R.id.fragment_container, friendFragment, itemStr);
                } else {
                    fragmentTransaction.show(friendFragment);
                }
                break;
            case "归属地":
                if (addressFragment == null) {
                    // On first creation the pending phone is passed to the factory; on later
                    // visits it is pushed in through setPhone and looked up only when one is
                    // pending.
                    addressFragment = AddressFragment.startIntent(addressPhone);
                    fragmentTransaction.add(R.id.fragment_container, addressFragment, itemStr);
                } else {
                    fragmentTransaction.show(addressFragment);
                    if (addressPhone != null) {
                        addressFragment.setPhone(addressPhone);
                        addressFragment.seekPhoneAddress();
                    }
                }
                addressPhone = null;
                break;
            case "我的":
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    fragmentTransaction.add(R.id.fragment_container, settingFragment, itemStr);
                } else {
                    fragmentTransaction.show(settingFragment);
                    // An existing setting fragment reloads through initData on every re-show.
                    settingFragment.initData();
                }
                break;
        }
        // commitAllowingStateLoss lets this run even after the activity state has been saved, at
        // the cost of losing the change if the activity is restored from that state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏碎片
     *
     * @param fragmentTransaction
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (friendFragment != null) {
            fragmentTransaction.hide(friendFragment);
        }
        if (addressFragment != null) {
            fragmentTransaction.hide(addressFragment);
        }
        if (settingFragment != null) {
            fragmentTransaction.hide(settingFragment);
        }
    }

    /**
     * 请求添加朋友List
     */
    private void requestGetAddFriendList() {
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(addFriendListPage));
    }

    @Override
    protected void initView() {

        bottomLayout = findViewById(R.id.bottom_layout);

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent tokenEvent) {
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the main thread for each page result. The page is appended; while pages remain after
     * the current page index the next page is fetched, otherwise dialog handling starts from
     * requestFriendPosition. A null list stops paging without showing anything.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent requestListEvent) {
        if (requestListEvent != null) {
            List<JPushBean> jPushBeans = requestListEvent.getjPushBeanList();
            if (jPushBeans != null) {
                addFriendList.addAll(jPushBeans);
                if (addFriendListPage + 1 < requestListEvent.getTotalPage()) {
                    addFriendListPage++;
                    requestGetAddFriendList();
                } else {
                    judgeHasDataAndShowDialog();
                }
            }
        }
    }

    private void judgeHasDataAndShowDialog() {
        // Walks forward from requestFriendPosition, skipping names in containList, and shows at
        // most one dialog; the dialog's buttons call back here, so requests are answered in
        // sequence. Example: entries A, B, A give a dialog for A, then one for B, then the second
        // A is skipped and the position ends at 3.
        if (addFriendList.size() - 1 >= requestFriendPosition) {
            JPushBean jPushBean = addFriendList.get(requestFriendPosition);
            if (containList.contains(jPushBean.getUserName())) {
                requestFriendPosition++;
                judgeHasDataAndShowDialog();
            } else {
                showRequestFriendDialog(jPushBean);
            }
        }
    }

    /**
     * 显示请求朋友Dialog
     */
    protected void showRequestFriendDialog(final JPushBean jPushBean) {
        final AddTipsDialog addTipsDialog = new AddTipsDialog(this)
                .setOkButtonText("同意")
                .setCancelButtonText("拒绝")
                .setDesMessage(jPushBean.getUserName() + "\t请求添加您为好友").setOnClickListener(new AddTipsDialog.OnClickListener() {
                    @Override
                    public void onOk() {
                        // Both buttons send the answer for this request id, then advance the
                        // position and record the name before the next lookup, so neither this
                        // request nor a later one from the same user name is offered again.
                        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(jPushBean.getId()).setAccept(true));
                        requestFriendPosition++;
                        containList.add(jPushBean.getUserName());
                        judgeHasDataAndShowDialog();
                    }

                    @Override
                    public void onCancel() {
                        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(jPushBean.getId()).setAccept(false));
                        requestFriendPosition++;
                        containList.add(jPushBean.getUserName());
                        judgeHasDataAndShowDialog();
                    }
                });
        // Non-cancelable, so the dialog closes only through accept or reject, and both of those
        // keep the sequence going.
        addTipsDialog.setCancelable(false);
        addTipsDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        // Sends the task to the background instead of finishing, so the activity and its fragments
        // stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the stored tab on every resume, which also re-shows that tab and runs its
        // refresh hook; the first resume selects the first tab.
        setCurrentClick(currentClick == -1 ? itemText[0] : itemText[currentClick]);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeManager.getInstance().unBindNotify(this);
        // Unregisters from EventBus, pairing the registration in onCreate.
        EventBus.getDefault().unregister(this);
        if (homeFragment != null) {
            homeFragment = null;
        }
        if (friendFragment != null) {
            friendFragment = null;
        }
        if (addressFragment != null) {
            addressFragment = null;
        }
        if (settingFragment != null) {
            settingFragment = null;
        }
    }
}
