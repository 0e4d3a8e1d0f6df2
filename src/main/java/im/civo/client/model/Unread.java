/*
 * Unread counts for messages and contents, with a timestamp and a type. toString labels the counts
 * as message and content.
 */
package im.civo.client.model;

public class Unread {
  public long timestamp;
  public int messageCount;
  public int contentCount;
  public String type;
  @Override
  public String toString() {
    return "Unread [timestamp=" + timestamp + ", message=" + messageCount
        + ", content=" + contentCount + ", type=" + type + "]";
  }

}
