package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A friend: userName is the phone number, friendRemark the display name. addFriendItem marks the
 * "add" row a list puts in front.
 */
public class UserVO {
    private String userName;
    private String friendRemark;
    private boolean addFriendItem;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public boolean isAddFriendItem() {
        return addFriendItem;
    }

    public UserVO setAddFriendItem(boolean addFriendItem) {
        this.addFriendItem = addFriendItem;
        return this;
    }
}
