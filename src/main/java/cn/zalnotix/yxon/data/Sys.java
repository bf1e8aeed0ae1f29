/*
 * Reads and writes long values in the Sys table, keyed by the name of a Field constant. Both
 * methods lock on this object, so calls from different threads run one at a time.
 */
package cn.zalnotix.yxon.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 系统参数，保存在Sys表(Name, Value)。
 */
public class Sys {
	public enum Field {
		ExceptionReportTime
	}

	private DataHelper dataHelper;

	public Sys(DataHelper dataHelper) {
		this.dataHelper = dataHelper;
	}

	public synchronized long getLong(Field field) {
		SQLiteDatabase db = dataHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select Value from Sys where Name=?", new String[] { field.name() });
		// A missing row gives 0.
		long v = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
		cursor.close();
		return v;
	}

	public synchronized void setLong(Field field, long value) {
		ContentValues values = new ContentValues();
		values.put("Name", field.name());
		values.put("Value", value);
		// replace deletes an old row only where a uniqueness constraint conflicts and otherwise
		// inserts, so keeping one row per name depends on the table's constraints.
		dataHelper.getWritableDatabase().replace("Sys", null, values);
	}
}
