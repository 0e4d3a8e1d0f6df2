package im.civo.client.util;

import twitter4j.TwitterAdapter;

/**
 * Hears SocialConnectHelper.postTwitterStatus: updatedStatus or onException, on twitter4j's
 * own thread.
 */
public class TwitterListenerAdapter extends TwitterAdapter {
}
