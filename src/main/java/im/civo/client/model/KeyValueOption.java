/*
 * Option whose items map Integer keys to String labels; value holds the selected key.
 */
package im.civo.client.model;

import java.util.Iterator;
import java.util.Map;

public class KeyValueOption {
	public String key;
	public String name;
	public boolean valid;
	public Map items;
	public Integer value;
	
	/**
	 * Scans items and stores the key of the first entry whose label ends with suffix. With no
	 * match, value stays unchanged. Which entry counts as first follows the map's iteration order.
	 */
	public void selectByValueSuffix(String suffix) {
		Iterator iter = items.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			String v = (String) entry.getValue();
			if(v.endsWith(suffix)) {
				this.value = (Integer) entry.getKey();
				return;
			}
		}
	}
	@Override
	public String toString() {
		return "[key:" + key + " name:" + name + " isValid:" + valid + " value:" + value + " items:" + items + "]";
	}
}
