package com.elnorex.phonelocation.bean;

/**
 * The state of a friend request: asked, accepted or declined.
 */
public enum FriendRequestStatusEnum {
    REQUEST, ACCEPT, DENIED
}
