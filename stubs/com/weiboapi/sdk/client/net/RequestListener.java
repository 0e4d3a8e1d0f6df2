/*
 * Stand-in for the Sina Weibo SDK's RequestListener: hears a Weibo call, with the response text
 * (JSON) or the error.
 */
package com.weiboapi.sdk.client.net;

import com.weiboapi.sdk.client.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onError(WeiboException error);
}
