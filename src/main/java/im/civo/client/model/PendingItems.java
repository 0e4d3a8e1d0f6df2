/*
 * Titled month-and-year group with a done flag and an update time. items starts as an empty
 * ArrayList, so it is not null after construction.
 */
package im.civo.client.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingItems {
	public int month;
	public int year;
	public boolean done;
	public String title;
	public Date updatedAt;
	public List items;
	
	public PendingItems() {
		items = new ArrayList();
	}
}
