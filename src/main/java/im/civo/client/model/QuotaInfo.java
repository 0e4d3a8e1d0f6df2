/*
 * Snapshot of quota and match status. toString prints every field separated by tabs, with
 * haveMatch labelled "havaMatch".
 */
package im.civo.client.model;

import java.util.List;

public class QuotaInfo {
	public int totalQuota;
	public int quota;
	public int rank;
	public int matching;
	public int haveMatch;
	public long matchUid;
	public int bonus;
	public int hasMoreBonus;
	public String status;
	public List newMatches;
	@Override
	public String toString() {
		// Calls newMatches.toString(), so newMatches must be set before printing; a null list
		// throws NullPointerException.
		return "[totalQuota:" + totalQuota
				+ "\tquota:" + quota
				+ "\trank:" + rank
				+ "\tmatching:" + matching
				+ "\thavaMatch:" + haveMatch
				+ "\tmatchUid:" + matchUid
				+ "\tbonus:" + bonus
				+ "\thasMoreBonus:" + hasMoreBonus
				+ "\tstatus:" + status
				+ "\t newMatch:"+ newMatches.toString()+"]";
	}
	
}
