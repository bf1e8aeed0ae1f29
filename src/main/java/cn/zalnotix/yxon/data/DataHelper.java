/*
 * Manages the local SQLite database "KG.db" and maps plain objects to tables through reflection. A
 * class's simple name is the table name and its declared field names are the column names. The
 * schema comes from the raw resource dbtable, which onCreate parses. getList and get fill new
 * instances from query rows, while replace writes an object's fields through setValues. Every
 * method opens and closes the database itself, and the public methods are synchronized on the
 * instance, so calls from different threads run one at a time.
 */
package cn.zalnotix.yxon.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import cn.zalnotix.util.Log;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataHelper extends SQLiteOpenHelper {

	public DataHelper() {
		// The schema version is 1. onUpgrade is empty, so raising the version would leave existing
		// tables unchanged.
		super(App.get(), "KG.db", null, 1);
	}

	@Override
    public synchronized void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(App.get().getResources().openRawResource(R.raw.dbtable)));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("//") || line.startsWith("--"))
                    continue;
                sb.append(line);
                if (line.indexOf(';') > 0) {
                    String sql = sb.toString().replaceAll(";", "");
                    try {
                        db.execSQL(sql);
                        Log.info("exec sql success:" + sql);
                    }
                    catch (Exception e) {
                        Log.warn("exec sql error:" + sql, e);
                    }
                    sb.setLength(0);
                }
            }
            reader.close();
		}
        catch (Exception e) {
            Log.warn("DataHelper onCreate error", e);
        }
    }
	
	/**
	 * This reruns the schema script on the existing database. Statements that fail, for example
	 * because a table already exists, are only logged.
	 */
	public synchronized void createTable() {
		SQLiteDatabase db = getWritableDatabase();
		onCreate(db);
		db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    public synchronized <T> List<T> getList(Class<T> c) {
        return getList(c, null, null);
	}

    public synchronized <T> List<T> getList(Class<T> c, String sqlWhere, String[] args) {
        return getList(c, sqlWhere, null, args);
    }

    /**
     * sqlWhere and orderStr are spliced in as raw text, and only args are bound. orderStr must
     * contain its own "order by", since only a space is inserted before it. For example,
     * ("Phone=?", "order by Id desc", {"123"}) on class User gives "select * from User where
     * Phone=? order by Id desc". The class needs a no-argument constructor. On any exception the
     * error is logged and the rows collected so far are returned, so the result may be partial. No
     * matching rows gives an empty list.
     */
    public synchronized <T> List<T> getList(Class<T> c, String sqlWhere, String orderStr, String[] args) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
		try {
			Field[] fields = c.getDeclaredFields();
			AccessibleObject.setAccessible(fields, true);
		    List<String> columns = new ArrayList<String>();
		    for (Field f : fields) {
		        columns.add(f.getName());
		    }
		    db = getReadableDatabase();

            String sql = "select * from " + c.getSimpleName();
            if (sqlWhere != null) {
                sql += " where " + sqlWhere;
            }
            if (orderStr != null) {
                sql += " " + orderStr;
            }

            cursor = db.rawQuery(sql, args == null ? new String[0] : args);
            while (cursor.moveToNext()) {
                T t = c.newInstance();
                for (int j = 0; j < fields.length; j++) {
                    Field f = fields[j];
                    int idx = cursor.getColumnIndex(f.getName());
                    // getColumnIndex returns -1 for a field with no matching column, so that field
                    // keeps its default value.
                    if (idx < 0)
                        continue;
                    // Only int, String, Integer, Long and long fields are filled. Fields of any
                    // other type keep their defaults.
                    Class<?> type = f.getType();
                    if (type.equals(int.class)) {
                        f.setInt(t, cursor.getInt(idx));
                    }
                    else if (type.equals(String.class)) {
                        f.set(t, cursor.getString(idx));
                    }
                    else if (type.equals(Integer.class)) {
                        f.set(t, cursor.getInt(idx));
                    }
                    else if (type.equals(Long.class)) {
                        f.set(t, cursor.getLong(idx));
                    }
                    else if (type.equals(long.class)) {
                        f.set(t, cursor.getLong(idx));
                    }
                }
                list.add(t);
            }
        }
        catch (Exception e) {
			Log.warn("DataHelper error", e);
        }
        finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
		return list;
	}

    public synchronized <T> T get(Class<T> c, String keyField, String keyValue) {
        // keyField is spliced into the query and keyValue is bound. The result is the first
        // matching row, or null when there is none.
        List<T> list = getList(c, keyField + "=?", new String[]{keyValue});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> long replace(T t) {
        return replace(t, null);
    }

    /**
     * fields names columns to write even when their value is zero or null. Without it, setValues
     * leaves out non-positive numbers and null strings. Because db.replace deletes the conflicting
     * row and inserts a new one, any column left out takes its table default, not its old value.
     * For example, a row with Age 0 loses its Age unless "Age" is listed. The result is the new
     * row id, or -1 after a logged failure.
     */
    public synchronized <T> long replace(T t, String[] fields) {
        Set<String> includeFields = Collections.<String>emptySet();
        if (fields != null && fields.length > 0) {
            includeFields = new HashSet<String>();
            for (String f : fields)
                includeFields.add(f);
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        setValues(t, values, null, includeFields);

        long id = db.replace(t.getClass().getSimpleName(), null, values);
        db.close();

        if (id < 0) {
            Log.warn(getClass().getSimpleName() + " replace error! t:" + t);
        }
        return id;
    }

    /**
     * includeFields is never null here, because replace passes an empty set by default. Only int,
     * long and short types (boxed or primitive) and String are written. A null boxed number throws
     * on the cast, which is caught per field, so that field is skipped and the rest are still
     * written.
     */
    private synchronized <T> void setValues(T t, ContentValues values, Set<String> excludeFields, Set<String> includeFields) {
        Field[] fields = t.getClass().getDeclaredFields();
        AccessibleObject.setAccessible(fields, true);
        for (Field f : fields) {
            try {
                String fName = f.getName();
                if (excludeFields != null && excludeFields.contains(fName)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type.equals(int.class) || type.equals(Integer.class)) {
                    int v = ((Number) f.get(t)).intValue();
                    if (v > 0 || includeFields.contains(fName))
                        values.put(f.getName(), v);
                }
                else if (type.equals(String.class)) {
                    Object obj = f.get(t);
                    if (obj != null || includeFields.contains(fName))
                        values.put(f.getName(), (String) obj);
                }
                else if (type.equals(long.class) || type.equals(Long.class)) {
                    long v = ((Number) f.get(t)).longValue();
                    if (v > 0 || includeFields.contains(fName))
                        values.put(f.getName(), v);
                }
                else if (type.equals(short.class) || type.equals(Short.class)) {
                    short v = ((Number) f.get(t)).shortValue();
                    if (v > 0 || includeFields.contains(fName))
                        values.put(f.getName(), v);
                }
            }
            catch (Exception e) {
                Log.warn("DataHelper error", e);
            }
        }
    }

    public synchronized int delete(String table, String keyField, String keyValue) {
        int c = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // table and keyField are raw text. The result is the number of rows deleted, or 0 when
            // the delete fails.
            c = db.delete(table, keyField + "=?", new String[]{keyValue});
        } catch (Exception e) {
            Log.warn("DataHelper remove error", e);
        }
        db.close();
        return c;
    }

    //删除user的密码
    public synchronized int deleteUserPass(String table,String phone,String pass) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // This sets Pwd to pass on every row whose User equals phone. A null pass is stored as
            // the text "null". The method always returns 0, however many rows change.
            db.execSQL("update "+table+" set Pwd=? where User=?", new Object[]{String.valueOf(pass), phone});
        } catch (Exception e) {
            Log.warn("DataHelper remove error", e);
        }
        db.close();
        return 0;
    }

    /**
     * This returns the first matching row's column as an int, or 0 when there is no row or an
     * error occurs. So 0 cannot be told apart from a stored 0.
     */
    public synchronized int getInt(String table, String field, String keyField, String keyValue) {
		int v = 0;
		SQLiteDatabase db = getReadableDatabase();
		try {
            Cursor cursor = db.query(table, new String[]{field}, keyField + "=?", new String[]{keyValue}, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    v = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        catch (Exception e) {
			Log.warn("DataHelper error", e);
        }

        db.close();
		return v;
	}



	public synchronized Drawable getAvatar(int id) {
		Drawable d = null;
        SQLiteDatabase db = getReadableDatabase();
		try {
            // The Image blob for the given Id is decoded into a Drawable. The result is null when
            // no row exists or decoding fails.
            Cursor cursor = db.query("Avatar", new String[]{"Image"}, "Id=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                d = Drawable.createFromStream(new ByteArrayInputStream(data), null);
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.warn("DataHelper error", e);
        }
        finally {
            db.close();
        }
		return d;
	}

	public synchronized long setAvatar(int id, int ts, byte[] data) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("Ts", ts);
        values.put("Image", data);
        // Id, Ts and Image replace any existing Avatar row that conflicts. The result is the row
        // id, or -1, which is logged together with the image size (0 for null data).
        long rowid = db.replace("Avatar", null, values);
        db.close();

		if (rowid < 0) {
            Log.warn(getClass().getSimpleName() + " setAvatar error! id:" + id + ", ts:" + ts + ", size:" + (data == null ? 0 : data.length));
		}
		return rowid;
	}

	/**
	 * This runs one SQL statement on the writable database. Any error is logged and not passed to
	 * the caller.
	 */
	public synchronized void execSQL(String sql) {
		try {
            SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql);
			db.close();
		}
		catch (Exception e) {
			Log.warn(getClass().getSimpleName() + " execSQL error!", e);
		}
	}
}
