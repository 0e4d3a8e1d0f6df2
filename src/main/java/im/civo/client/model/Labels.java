/*
 * Four text fields for a label, name, icon, url and description, all null until set.
 */
package im.civo.client.model;

public class Labels {
	public String name;
	public String icon;
	public String url;
	public String description;

}
