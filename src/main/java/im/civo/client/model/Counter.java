/*
 * Three integer counters, each zero until set: days used, pal contents and sent contents.
 */
package im.civo.client.model;

public class Counter {
	public int useDays;
	public int palContentCount;
	public int sendContentCount;
}
