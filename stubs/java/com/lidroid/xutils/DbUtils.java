// Stand-in for xUtils 2's DbUtils: a small ORM over android.database.sqlite, one table a row class
// (see db.table.Table), the @Id field (or "id") an autoincrement key; values are bound as ? arguments.
package com.lidroid.xutils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbUtils {
	private final SQLiteDatabase mDb;

	private DbUtils(SQLiteDatabase db) {
		mDb = db;
	}

	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	private Table table(Class<?> type) throws DbException {
		try {
			Table t = new Table(type, "id");
			mDb.execSQL(t.createSql(true));
			return t;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		table(type);
	}

	public void dropTable(Class<?> type) throws DbException {
		try {
			mDb.execSQL("DROP TABLE IF EXISTS " + Table.name(type));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Updates the row of the entity's id when there is one, else inserts and sets the new id. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		try {
			long id = t.keyValue(entity);
			String[] args = { String.valueOf(id) };
			if (id != 0 && DatabaseUtils.queryNumEntries(mDb, t.name, t.keyWhere(), args) > 0) {
				mDb.update(t.name, t.values(entity, false), t.keyWhere(), args);
			} else {
				t.setKey(entity, mDb.insertOrThrow(t.name, null, t.values(entity, false)));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Writes every column but the id into the rows the condition picks. */
	public void update(Object entity, WhereBuilder where) throws DbException {
		Table t = table(entity.getClass());
		try {
			mDb.update(t.name, t.values(entity, false), where.sql, where.args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, null);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Selector s, String limit) throws DbException {
		Table t = table(s.type);
		try {
			return t.read(mDb.query(t.name, null, s.where, s.args, null, null, s.orderBy, limit));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		Table t = table(type);
		try {
			mDb.delete(t.name, where.sql, where.args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}
}
