package im.civo.client.model;

import java.util.List;

/**
 * Holds a page number, its size and the raw item list.
 */
public class Page {
	public int page;
	public int size;
	public List items;
}
