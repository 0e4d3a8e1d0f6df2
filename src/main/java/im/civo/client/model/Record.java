/*
 * One match history entry: an id, a time and the MatchState at that time.
 */
package im.civo.client.model;

import java.util.Date;

public class Record {
	public long id;
	public Date time;
	public MatchState state;
}
