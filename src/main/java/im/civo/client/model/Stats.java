/*
 * Six integer statistics for a user, each zero until set.
 */
package im.civo.client.model;

public class Stats {
	public int rematchCount;
	public int locationCount;
	public int registerDay;
	public int collectCount;
	public int maxDistance;
	public int exchangeCount;
}
