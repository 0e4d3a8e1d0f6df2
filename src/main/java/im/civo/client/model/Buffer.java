/*
 * Pairs an empty ArrayList with an empty HashMap, both created in the constructor so neither
 * starts null.
 */
package im.civo.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Buffer {
	public List list;
	public Map map;
	
	public Buffer() {
		this.list = new ArrayList();
		this.map = new HashMap();
	}
}
