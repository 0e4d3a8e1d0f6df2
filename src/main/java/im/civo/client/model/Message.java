/*
 * Message with a type, an author User, text, a time and an attached Content. toString nests the
 * user's and the content's own toString output.
 */
package im.civo.client.model;

import java.util.Date;

public class Message {
	public long id;
	public int type;
	public User user;
	public String text;
	public Date createdAt;
	public Content content;
	
	
	@Override
	public String toString() {
		return "Message [id=" + id + ", type=" + type + ", text=" + text
				+ ", user=" + user + ", createdAt=" + createdAt + ", content="
				+ content + "]";
	}
}
