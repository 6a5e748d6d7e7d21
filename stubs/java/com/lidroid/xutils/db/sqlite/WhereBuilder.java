// Stand-in for xUtils 2's WhereBuilder: one "column op ?" condition with its bound value.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	public final String sql;
	public final String[] args;

	private WhereBuilder(String sql, String[] args) {
		this.sql = sql;
		this.args = args;
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column + " " + op + " ?", new String[] { String.valueOf(value) });
	}
}
