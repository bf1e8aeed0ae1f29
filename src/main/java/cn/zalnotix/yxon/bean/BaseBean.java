/*
 * Fills an object's public fields from a JSON object by reflection, matching each key to the field
 * of the same name. Lists recurse into the same filling for each element, so subclasses need only
 * declare public fields of the supported types.
 */
package cn.zalnotix.yxon.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端返回的数据项。内容为JSON对象，键为各公有字段名。
 */
public abstract class BaseBean {

	public void parseFrom(byte[] data) throws Exception {
		// The bytes must hold a UTF-8 JSON object; malformed text throws.
		fill(this, new JSONObject(new String(data, "UTF-8")));
	}

	/** 按公有字段名从JSON取值；缺少的键保留默认值 */
	static void fill(Object o, JSONObject json) throws Exception {
		// getFields also returns inherited public fields; a JSON null is treated like a missing
		// key, and fields of other types, such as boolean, are skipped.
		for (Field f : o.getClass().getFields()) {
			String name = f.getName();
			if (Modifier.isStatic(f.getModifiers()) || json.isNull(name)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == int.class) {
				f.setInt(o, json.getInt(name));
			} else if (t == long.class) {
				f.setLong(o, json.getLong(name));
			} else if (t == String.class) {
				f.set(o, json.getString(name));
			} else if (t == Date.class) {
				// Dates arrive as milliseconds since the epoch.
				f.set(o, new Date(json.getLong(name)));
			} else if (t == List.class) {
				// The element class comes from the field's generic type; non-String elements need
				// a public no-argument constructor and are filled recursively, and the new list
				// replaces any default one.
				Class<?> c = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				JSONArray a = json.getJSONArray(name);
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < a.length(); i++) {
					if (c == String.class) {
						list.add(a.getString(i));
					} else {
						Object item = c.newInstance();
						fill(item, a.getJSONObject(i));
						list.add(item);
					}
				}
				f.set(o, list);
			}
		}
	}
}
