// Stand-in for afinal's FinalDb: stores row objects in SQLite, one table a class, keyed by the
// uuid field the caller sets (else an "id" field); given where clauses are used as they are.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.table.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	private static final Map<String, FinalDb> sOpen = new HashMap<String, FinalDb>();
	private final SQLiteDatabase mDb;

	private FinalDb(SQLiteDatabase db) {
		mDb = db;
	}

	/** One open database a file, as afinal keeps one FinalDb a name. */
	public static synchronized FinalDb create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb db = sOpen.get(path);
		if (db == null || !db.mDb.isOpen()) {
			db = new FinalDb(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			sOpen.put(path, db);
		}
		return db;
	}

	private Table table(Class<?> type) {
		Table t = new Table(type, "uuid", "id");
		mDb.execSQL(t.createSql(false));
		return t;
	}

	public void save(Object entity) {
		Table t = table(entity.getClass());
		long key = t.keyValue(entity);
		long row = mDb.insertOrThrow(t.name, null, t.values(entity, key != 0));
		if (key == 0) {
			t.setKey(entity, row);
		}
	}

	public void update(Object entity) {
		Table t = table(entity.getClass());
		mDb.update(t.name, t.values(entity, false), t.keyWhere(), new String[] { String.valueOf(t.keyValue(entity)) });
	}

	public <T> List<T> findAll(Class<T> type) {
		return findAllByWhere(type, null);
	}

	public <T> List<T> findAllByWhere(Class<T> type, String where) {
		Table t = table(type);
		return t.read(mDb.query(t.name, null, where, null, null, null, null));
	}

	public void deleteById(Class<?> type, Object id) {
		Table t = table(type);
		mDb.delete(t.name, t.keyWhere(), new String[] { String.valueOf(id) });
	}

	public void deleteByWhere(Class<?> type, String where) {
		mDb.delete(table(type).name, where, null);
	}
}
