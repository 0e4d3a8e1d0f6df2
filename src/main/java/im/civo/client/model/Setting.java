package im.civo.client.model;

/**
 * Plain holder in which updatedAt starts at 0.
 */
public class Setting {
	public String key;
	public String value;
	public long updatedAt;
}
