package im.civo.client.model;

/**
 * Plain holder in which rank and percentage start at zero.
 */
public class Amount {
	public int rank;
	public double percentage;
}
