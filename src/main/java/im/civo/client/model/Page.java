package im.civo.client.model;

import java.util.List;

/**
 * Holds the invite bonus's percentage, the number of users invited and the raw item list.
 */
public class Page {
	public int percentage;
	public int totalInvited;
	public List items;
}
