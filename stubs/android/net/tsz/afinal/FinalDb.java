// Stand-in for afinal's FinalDb: a small ORM over SQLite, one table per entity class keyed by its "id" field.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private final SQLiteDatabase mDb;
	/** 已建表的实体类 */
	private final Set<Class<?>> mTables = new HashSet<Class<?>>();

	private FinalDb(Context context, String dbName) {
		mDb = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** isDebug 在这里不起作用 */
	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		// Makes a new instance on every call, unlike afinal, which keeps one FinalDb per database
		// name and returns it again.
		return new FinalDb(context, dbName);
	}

	/** 同 id 的记录已存在时抛出 SQLiteConstraintException */
	public void save(Object entity) {
		// The id is always written here; afinal makes an int, Integer, long or Long id an
		// autoincrement key and leaves it out on save.
		mDb.insertOrThrow(table(entity.getClass()), null, values(entity));
	}

	public void update(Object entity) {
		mDb.update(table(entity.getClass()), values(entity), "\"id\" = ?", new String[] { idOf(entity) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "\"id\" = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** strWhere 原样作为 where 子句 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere, null);
	}

	public void deleteById(Class<?> clazz, Object id) {
		mDb.delete(table(clazz), "\"id\" = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAll(Class<?> clazz) {
		mDb.delete(table(clazz), null, null);
	}

	/** 按插入顺序返回 */
	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = mDb.query(table(clazz), null, where, args, null, null, "rowid");
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : columns(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(entity, c.getString(i));
					} else if (t == int.class || t == Integer.class) {
						f.set(entity, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, c.getLong(i));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(entity, c.getInt(i) != 0);
					} else if (t == float.class || t == Float.class) {
						f.set(entity, c.getFloat(i));
					} else {
						f.set(entity, c.getDouble(i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					cv.putNull(name);
				} else if (v instanceof String) {
					cv.put(name, (String) v);
				} else if (v instanceof Integer) {
					cv.put(name, (Integer) v);
				} else if (v instanceof Long) {
					cv.put(name, (Long) v);
				} else if (v instanceof Boolean) {
					cv.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Float) {
					cv.put(name, (Float) v);
				} else {
					cv.put(name, (Double) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private String idOf(Object entity) {
		try {
			for (Field f : columns(entity.getClass())) {
				if (f.getName().equals("id")) {
					return String.valueOf(f.get(entity));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(entity.getClass() + " has no id field");
	}

	/** 表名由类名得来，第一次用到时建表 */
	private synchronized String table(Class<?> clazz) {
		String name = "\"" + clazz.getName().replace('.', '_') + "\"";
		if (!mTables.contains(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			String sep = "";
			for (Field f : columns(clazz)) {
				sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
				// Only a field named id becomes the key here; afinal also takes a field marked @Id
				// or one named _id.
				if (f.getName().equals("id")) {
					sql.append(" PRIMARY KEY");
				}
				sep = ", ";
			}
			mDb.execSQL(sql.append(')').toString());
			mTables.add(clazz);
		}
		return name;
	}

	/** 类及其父类中非 static、非 transient 且类型可存的字段 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				// Skips fields by the Java transient modifier, while afinal skips fields marked
				// with its own @Transient annotation.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		// Other types, Date among them, get no column here, while afinal also stores Date fields.
		return null;
	}
}
