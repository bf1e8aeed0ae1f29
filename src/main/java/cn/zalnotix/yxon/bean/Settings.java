/*
 * A list of name and value pairs; BaseBean creates each Item by reflection, even though Item is
 * not a bean itself.
 */
package cn.zalnotix.yxon.bean;

import java.util.ArrayList;
import java.util.List;

public class Settings extends BaseBean {
	public List<Item> Items = new ArrayList<Item>();

	public static class Item {
		public String Name;
		public String Value;
	}
}
