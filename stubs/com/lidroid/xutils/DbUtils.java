/*
 * Stand-in for xUtils 2's DbUtils (outside library, not on Maven Central): keeps entity objects in
 * SQLite (android.database.sqlite). One table per class, named after its simple name, with an
 * "id" INTEGER PRIMARY KEY AUTOINCREMENT column for the entity's id field and one column per other
 * declared non-static field of type String, int, long, boolean or double (and their boxes). Tables
 * are created on demand by createTableIfNotExist, save and update; reads of a missing table answer
 * null. Values always go to SQLite as bound parameters.
 */
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	public static final String DEFAULT_DB_NAME = "xUtils.db";

	/** Where and how DbUtils opens its database. */
	public static class DaoConfig {
		private final Context context;
		private String dbName = DEFAULT_DB_NAME;
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
		}

		public Context getContext() {
			return context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		/** A version other than the stored one drops the tables; they are made again on use. */
		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	/** Open databases by name, shared while the application context is the same. */
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

	private final DaoConfig config;
	private final SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		this.config = config;
		this.database = config.getContext().openOrCreateDatabase(config.getDbName(),
				Context.MODE_PRIVATE, null);
		int stored = database.getVersion();
		if (stored != config.getDbVersion()) {
			if (stored != 0) {
				dropTables();
			}
			database.setVersion(config.getDbVersion());
		}
	}

	public static DbUtils create(Context context) {
		return create(new DaoConfig(context));
	}

	public static synchronized DbUtils create(DaoConfig config) {
		DbUtils db = OPEN.get(config.getDbName());
		if (db == null || db.config.getContext() != config.getContext() || !db.database.isOpen()
				|| db.config.getDbVersion() != config.getDbVersion()) {
			db = new DbUtils(config);
			OPEN.put(config.getDbName(), db);
		}
		return db;
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(entityType)))
				.append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		idField(entityType);
		for (Field f : columns(entityType)) {
			sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Inserts the entity as a new row and sets its id field to the new row id. */
	public synchronized void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			long rowId = database.insertOrThrow(tableName(type), null, values(entity));
			Field id = idField(type);
			Class<?> t = id.getType();
			// Setting the id here differs from xUtils 2, whose save leaves the id field unset and
			// whose saveBindingId is the call that fills it in.
			if (t == int.class || t == Integer.class) {
				id.set(entity, (int) rowId);
			} else if (t == long.class || t == Long.class) {
				id.set(entity, rowId);
			} else if (t == String.class) {
				id.set(entity, String.valueOf(rowId));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Writes all fields of the entity to the row with its id. */
	public synchronized void update(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			database.update(tableName(type), values(entity), "\"id\" = ?", new String[] { idOf(entity) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Removes the row with the entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		try {
			database.delete(tableName(type), "\"id\" = ?", new String[] { idOf(entity) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** All rows in id order; null when the table has not been made yet. */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, null);
	}

	/** The first row meeting the selector's condition, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> found = (List<T>) query(selector.getEntityType(), selector.getWhereSql(),
				selector.getWhereArgs(), "1");
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/** Drops every table of this database. */
	public synchronized void dropDb() throws DbException {
		try {
			dropTables();
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void dropTables() {
		List<String> tables = new ArrayList<String>();
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String table : tables) {
			database.execSQL("DROP TABLE IF EXISTS " + quote(table));
		}
	}

	private <T> List<T> query(Class<T> type, String where, String[] args, String limit) throws DbException {
		if (!tableExists(type)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.query(tableName(type), null, where, args, null, null, "\"id\"", limit);
			Field idField = idField(type);
			List<Field> fields = columns(type);
			fields.add(idField);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						setField(entity, f, c, i);
					}
				}
				list.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private boolean tableExists(Class<?> type) throws DbException {
		try {
			Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(type) });
			try {
				return c.moveToFirst() && c.getInt(0) > 0;
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static void setField(Object entity, Field f, Cursor c, int i) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(entity, null);
			}
		} else if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		}
	}

	private static ContentValues values(Object entity) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof String) {
					values.put(name, (String) v);
				} else if (v instanceof Integer) {
					values.put(name, (Integer) v);
				} else if (v instanceof Long) {
					values.put(name, (Long) v);
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Double) {
					values.put(name, (Double) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static String idOf(Object entity) throws DbException {
		try {
			Object id = idField(entity.getClass()).get(entity);
			if (id == null) {
				throw new DbException("entity has no id: " + entity);
			}
			return String.valueOf(id);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Field idField(Class<?> type) throws DbException {
		try {
			// Only a field named "id" is taken here, while xUtils 2 also takes an "_id" field or
			// one marked with its @Id annotation.
			Field f = type.getDeclaredField("id");
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new DbException("no id field in " + type.getName());
		}
	}

	/** The declared non-static fields of a stored type, id left out. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().equals("id")
					|| sqlType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class) {
			return "REAL";
		}
		// Other field types, such as float or Date, get no column here and are skipped silently,
		// while xUtils 2 stores them through its column converters.
		return null;
	}

	private static String tableName(Class<?> type) {
		// Tables are named by the simple class name here, while xUtils 2, when a class has no
		// @Table annotation, names the table by the full class name with dots turned into
		// underscores.
		return type.getSimpleName();
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
