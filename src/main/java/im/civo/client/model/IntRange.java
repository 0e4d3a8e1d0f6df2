package im.civo.client.model;

/**
 * Holds a match ticket bonus: its type (1 for invited users, 2 for the others) and its count.
 */
public class IntRange {
	public int type;
	public int count;
}
