package com.elnorex.phonelocation.bean.eventbus;

/**
 * The server rejected the login token.
 */
public class TokenEvent {
}
