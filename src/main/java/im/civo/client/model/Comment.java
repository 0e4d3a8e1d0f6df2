package im.civo.client.model;

import java.util.Date;

/**
 * Plain holder in which palUid 0 and null relation are the defaults.
 */
public class Comment {
	public long uid;
	public long palUid;
	public String relation;
	public Date createdAt;
	public int follow;
}
