package com.elnorex.phonelocation.net.net;

/**
 * The base of every request body; on its own the empty body.
 */
public class BaseDto {
}
