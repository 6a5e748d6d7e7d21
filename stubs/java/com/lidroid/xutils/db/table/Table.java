// Stand-in helper shared by the DbUtils and FinalDb stand-ins: maps a row class to one table,
// a column for each non-static, non-transient field of a plain type.
package com.lidroid.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Table {
	private static final List<Class<?>> PLAIN = Arrays.<Class<?>>asList(String.class, boolean.class,
			Boolean.class, int.class, Integer.class, long.class, Long.class, short.class, Short.class,
			float.class, Float.class, double.class, Double.class);

	public final Class<?> type;
	public final String name;
	public final Field key;
	private final List<Field> mFields = new ArrayList<Field>();

	/** The key is the @Id field, else the first field named in keyNames. */
	public Table(Class<?> type, String... keyNames) {
		this.type = type;
		name = name(type);
		Field k = null;
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()
						&& PLAIN.contains(f.getType())) {
					f.setAccessible(true);
					mFields.add(f);
					if (f.isAnnotationPresent(Id.class)) {
						k = f;
					}
				}
			}
		}
		for (int i = 0; k == null && i < keyNames.length; i++) {
			k = field(keyNames[i]);
		}
		key = k;
	}

	public static String name(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private Field field(String fieldName) {
		for (Field f : mFields) {
			if (f.getName().equals(fieldName)) {
				return f;
			}
		}
		return null;
	}

	public String createSql(boolean autoIncrement) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + key.getName()
				+ " INTEGER PRIMARY KEY" + (autoIncrement ? " AUTOINCREMENT" : ""));
		for (Field f : mFields) {
			if (f != key) {
				Class<?> t = f.getType();
				sb.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
						: t == float.class || t == Float.class || t == double.class || t == Double.class
								? " REAL" : " INTEGER");
			}
		}
		return sb.append(')').toString();
	}

	public String keyWhere() {
		return key.getName() + " = ?";
	}

	public long keyValue(Object row) {
		Object v = get(key, row);
		return v == null ? 0 : ((Number) v).longValue();
	}

	public void setKey(Object row, long id) {
		Class<?> t = key.getType();
		set(key, row, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
	}

	public ContentValues values(Object row, boolean withKey) {
		ContentValues cv = new ContentValues();
		for (Field f : mFields) {
			if (f == key && !withKey) {
				continue;
			}
			Object v = get(f, row);
			String k = f.getName();
			if (v == null) {
				cv.putNull(k);
			} else if (v instanceof Boolean) {
				cv.put(k, (Boolean) v ? 1 : 0);
			} else if (v instanceof Float || v instanceof Double) {
				cv.put(k, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(k, ((Number) v).longValue());
			} else {
				cv.put(k, (String) v);
			}
		}
		return cv;
	}

	/** Builds one object a row of the cursor, then closes it. */
	@SuppressWarnings("unchecked")
	public <T> List<T> read(Cursor c) {
		List<T> list = new ArrayList<T>();
		try {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				Object row = ctor.newInstance();
				for (Field f : mFields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						set(f, row, column(c, i, f.getType()));
					}
				}
				list.add((T) row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object column(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == short.class || t == Short.class) {
			return c.getShort(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getDouble(i);
	}

	private static Object get(Field f, Object row) {
		try {
			return f.get(row);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object row, Object value) {
		try {
			f.set(row, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
