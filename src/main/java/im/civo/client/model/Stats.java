package im.civo.client.model;

/**
 * Plain counter holder in which every field starts at 0.
 */
public class Stats {
	public int index;
	public int size;
	public int score;
	public int total;
	public int level;
	public int count;
}
