package com.elnorex.phonelocation.bean.eventbus;

/**
 * The friend list changed (a request was accepted): lists refresh.
 */
public class RequestFriendEvent {
}
