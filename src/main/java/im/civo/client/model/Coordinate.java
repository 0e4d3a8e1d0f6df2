package im.civo.client.model;

/**
 * The isMe flag is kept apart from the numbers. All three start as false and 0.0.
 */
public class Coordinate {
	public double latitude;
	public double longitude;
	public boolean isMe;

}
