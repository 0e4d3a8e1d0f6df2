package com.weiboapi.sdk.client;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException: a failed Weibo call.
 */
public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
