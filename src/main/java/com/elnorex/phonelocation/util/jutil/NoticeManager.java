package com.elnorex.phonelocation.util.jutil;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友推送通知的分发：绑定的界面都会收到 JPushReceiver 交来的通知（主线程）。
 */
public class NoticeManager {
    private static final NoticeManager instance = new NoticeManager();
    private final List<NoticeNotify> notifies = new ArrayList<>();

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        return instance;
    }

    public void bindNotify(NoticeNotify notify) {
        if (!notifies.contains(notify)) {
            notifies.add(notify);
        }
    }

    /**
     * 未绑定（或已解绑）时什么也不做。
     */
    public void unBindNotify(NoticeNotify notify) {
        notifies.remove(notify);
    }

    /**
     * 对方接受或拒绝了我的好友请求
     */
    public void noticeArrived(JPushBean jPushBean) {
        // A copy, so a screen that binds or unbinds while handling does not disturb the loop.
        for (NoticeNotify notify : new ArrayList<>(notifies)) {
            notify.onNoticeArrived(jPushBean);
        }
    }

    /**
     * 对方请求添加我为好友
     */
    public void noticeRequest(JPushBean jPushBean) {
        for (NoticeNotify notify : new ArrayList<>(notifies)) {
            notify.onNoticeRequest(jPushBean);
        }
    }

    public interface NoticeNotify {
        void onNoticeArrived(JPushBean jPushBean);

        void onNoticeRequest(JPushBean jPushBean);
    }
}
