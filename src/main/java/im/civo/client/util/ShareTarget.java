package im.civo.client.util;

/**
 * The networks a photo or text can be shared to.
 */
public enum ShareTarget {
	ShareToSina, ShareToFacebook, ShareToTwitter, ShareToWeixin;
}
