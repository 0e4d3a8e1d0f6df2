package im.civo.client.model;

import java.util.Date;

/**
 * Plain holder in which userId 0 and null text are the defaults.
 */
public class Comment {
	public long id;
	public long userId;
	public String text;
	public Date createdAt;
	public int type;
}
