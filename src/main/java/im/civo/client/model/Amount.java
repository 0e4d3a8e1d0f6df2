package im.civo.client.model;

/**
 * Plain holder in which count and amount start at zero.
 */
public class Amount {
	public int count;
	public double amount;
}
