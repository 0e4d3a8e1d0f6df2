package im.civo.client.model;

/**
 * Holds a pair of ints. Nothing here enforces that min is not above max.
 */
public class IntRange {
	public int min;
	public int max;
}
