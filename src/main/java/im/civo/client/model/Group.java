package im.civo.client.model;

/**
 * The permissions array is null until assigned.
 */
public class Group {
	public int quota;
	public String name;
	public int[] permissions;
}
