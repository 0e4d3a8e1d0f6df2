/*
 * Notification with a target id, a related User, text and a creation time.
 */
package im.civo.client.model;

import java.util.Date;

public class Notification {
	public long id;
	public long targetId;
	public User user;
	public String text;
	public Date createdAt;
}
