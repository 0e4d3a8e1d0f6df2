package im.civo.client.model;

/**
 * The ids array is null until assigned.
 */
public class Group {
	public int id;
	public String name;
	public int[] ids;
}
