/*
 * Six states a match can be in; Record stores one per entry.
 */
package im.civo.client.model;

public enum MatchState {
	MATCH, DISMATCH, SEND, RECEIVE, REMATCHED, NONE
};
