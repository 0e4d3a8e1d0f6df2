/*
 * Stand-in for the Sina Weibo SDK's WeiboException: a failed Weibo call.
 */
package com.weiboapi.sdk.client;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
