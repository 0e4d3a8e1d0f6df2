package im.civo.client.model;

/**
 * Plain holder in which expiredIn starts at 0.
 */
public class Setting {
	public String accessToken;
	public String refreshToken;
	public long expiredIn;
}
