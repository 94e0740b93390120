/*
 * Stand-in for xUtils 2's Selector (outside library, not on Maven Central): a query on one entity
 * class for DbUtils.findFirst, with one condition "column op value"; the value goes to SQLite as a
 * bound parameter.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

/**
 * This selector holds one condition only and has none of the and, or, orderBy or limit calls of
 * xUtils 2's Selector.
 */
public class Selector {

	private static final List<String> OPERATORS = Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=",
			">=", "like", "not like", "is", "is not");

	private final Class<?> entityType;
	private String whereSql;
	private String[] whereArgs = new String[0];

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		String o = op.trim().toLowerCase();
		if (!OPERATORS.contains(o) || !columnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
		}
		String column = "\"" + columnName + "\"";
		if (value == null) {
			whereSql = column + (o.equals("!=") || o.equals("<>") || o.equals("is not") ? " IS NOT NULL" : " IS NULL");
			whereArgs = new String[0];
		} else {
			whereSql = column + " " + o.toUpperCase() + " ?";
			Object v = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
			whereArgs = new String[] { String.valueOf(v) };
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition with "?" for its value, or null for all rows. */
	public String getWhereSql() {
		return whereSql;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}
}
