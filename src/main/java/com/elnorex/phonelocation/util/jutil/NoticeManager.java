/*
 * Holds the bound listeners in binding order in one app-wide instance and hands each notice to the
 * listener at the end of the list.
 */
package com.elnorex.phonelocation.util.jutil;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友推送通知的分发：JPushReceiver 交来的通知（主线程）只交给最后绑定的界面，即最上层的界面，免得每个打开的界面各弹一次。
 */
public class NoticeManager {
    private static final NoticeManager instance = new NoticeManager();
    /**
     * A plain ArrayList, so binding, unbinding and dispatch must happen on one thread.
     */
    private final List<NoticeNotify> notifies = new ArrayList<>();

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        return instance;
    }

    public void bindNotify(NoticeNotify notify) {
        // A listener that is already bound keeps its old place, so binding it again does not move
        // it to the end to receive notices.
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
        // With nothing bound the notice is dropped, not queued.
        if (!notifies.isEmpty()) {
            notifies.get(notifies.size() - 1).onNoticeArrived(jPushBean);
        }
    }

    /**
     * 对方请求添加我为好友
     */
    public void noticeRequest(JPushBean jPushBean) {
        if (!notifies.isEmpty()) {
            notifies.get(notifies.size() - 1).onNoticeRequest(jPushBean);
        }
    }

    public interface NoticeNotify {
        void onNoticeArrived(JPushBean jPushBean);

        void onNoticeRequest(JPushBean jPushBean);
    }
}
