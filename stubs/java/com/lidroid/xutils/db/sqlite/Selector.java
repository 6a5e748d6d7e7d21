// Stand-in for xUtils 2's Selector: the row class, condition and order of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	public final Class<?> type;
	public String where;
	public String[] args;
	public String orderBy;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		WhereBuilder w = WhereBuilder.b(column, op, value);
		where = w.sql;
		args = w.args;
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = column + (desc ? " DESC" : " ASC");
		return this;
	}
}
