package im.civo.client.util;

import twitter4j.TwitterAdapter;

/**
 * Hears SocialConnectHelper.getTwitterMe: verifiedCredentials or onException, on the UI thread.
 */
public class TwitterCallback extends TwitterAdapter {
}
