// Stands in for org.litepal.crud.DataSupport of LitePal (not served by any registry): a small
// replacement over Android's SQLite that stores, queries and deletes the models. Each model class
// has a table named after the class, made when first used, with an "id" key column and a column for
// each of its non-static, non-transient fields of type String, int, long, short, double, float or
// boolean (or their boxed types); other fields are not stored. A field named "id" gets the row's id.
// Conditions are SQL as the callers give them ("itemno = ?"), followed by the values for the "?".
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {

    private static final Map<Class<?>, String> TYPES = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{int.class, Integer.class, long.class, Long.class,
                short.class, Short.class, boolean.class, Boolean.class}) {
            TYPES.put(c, "INTEGER");
        }
        for (Class<?> c : new Class<?>[]{double.class, Double.class, float.class, Float.class}) {
            TYPES.put(c, "REAL");
        }
        TYPES.put(String.class, "TEXT");
    }

    private static SQLiteDatabase db;
    private static Context dbContext;

    /** The row's id once saved or read, 0 before. */
    private transient long baseObjId;

    /** Inserts this model, or writes its row again if it was saved or read before. */
    public boolean save() {
        SQLiteDatabase d = database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof String) {
                    values.put(f.getName(), (String) v);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else {
                    values.put(f.getName(), ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = getClass().getSimpleName();
        if (baseObjId > 0) {
            values.put("id", baseObjId);
            return d.replace(table, null, values) != -1;
        }
        long id = d.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        setId(this, id);
        return true;
    }

    /** Holds the lock for the whole transaction: no other thread then waits in database() for its connection. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> models) {
        if (models.isEmpty()) {
            return;
        }
        // The transaction holds the connection, so it also holds the lock that database() takes
        // before its own SQL: otherwise another thread could wait there for the connection.
        synchronized (DataSupport.class) {
            SQLiteDatabase d = database(models.iterator().next().getClass());
            d.beginTransaction();
            try {
                for (T model : models) {
                    model.save();
                }
                d.setTransactionSuccessful();
            } finally {
                d.endTransaction();
            }
        }
    }

    /**
     * Deletes the rows that match the conditions and returns how many. With no conditions, or a
     * null first one, every row goes, as with SQLite's delete without a where clause.
     */
    public static int deleteAll(Class<?> cls, String... conditions) {
        return database(cls).delete(cls.getSimpleName(),
                conditions.length > 0 ? conditions[0] : null, values(conditions));
    }

    public static <T extends DataSupport> List<T> findAll(Class<T> cls) {
        return new Query().find(cls);
    }

    public static Query where(String... conditions) {
        Query q = new Query();
        q.conditions = conditions;
        return q;
    }

    public static Query order(String column) {
        return new Query().order(column);
    }

    /** A query being put together: where, order and limit, then find or findFirst. */
    public static class Query {

        private String[] conditions = {};
        private String order = "id";
        private String limit;

        public Query order(String column) {
            order = column;
            return this;
        }

        public Query limit(int count) {
            limit = String.valueOf(count);
            return this;
        }

        public <T extends DataSupport> T findFirst(Class<T> cls) {
            limit = "1";
            List<T> rows = find(cls);
            return rows.isEmpty() ? null : rows.get(0);
        }

        public <T extends DataSupport> List<T> find(Class<T> cls) {
            List<T> rows = new ArrayList<>();
            Cursor c = database(cls).query(cls.getSimpleName(), null,
                    conditions.length > 0 ? conditions[0] : null, values(conditions),
                    null, null, order, limit);
            try {
                List<Field> fields = fields(cls);
                while (c.moveToNext()) {
                    T row = newModel(cls);
                    for (Field f : fields) {
                        int i = c.getColumnIndex(f.getName());
                        if (c.isNull(i)) {
                            if (!f.getType().isPrimitive()) {
                                f.set(row, null);
                            }
                            continue;
                        }
                        Class<?> t = f.getType();
                        if (t == String.class) {
                            f.set(row, c.getString(i));
                        } else if (t == int.class || t == Integer.class) {
                            f.set(row, c.getInt(i));
                        } else if (t == long.class || t == Long.class) {
                            f.set(row, c.getLong(i));
                        } else if (t == short.class || t == Short.class) {
                            f.set(row, c.getShort(i));
                        } else if (t == double.class || t == Double.class) {
                            f.set(row, c.getDouble(i));
                        } else if (t == float.class || t == Float.class) {
                            f.set(row, c.getFloat(i));
                        } else {
                            f.set(row, c.getInt(i) != 0);
                        }
                    }
                    setId(row, c.getLong(c.getColumnIndex("id")));
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                c.close();
            }
            return rows;
        }
    }

    private static String[] values(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The stored fields of a model class: its own and its superclasses' below DataSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && TYPES.containsKey(f.getType()) && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static void setId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                f.setAccessible(true);
                if (f.getType() == int.class || f.getType() == Integer.class) {
                    f.set(model, (int) id);
                } else if (f.getType() == long.class || f.getType() == Long.class) {
                    f.set(model, id);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A blank model: made with its fewest-argument constructor, given nulls, zeros and false. */
    private static <T extends DataSupport> T newModel(Class<T> cls) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> k : cls.getDeclaredConstructors()) {
            if (best == null || k.getParameterTypes().length < best.getParameterTypes().length) {
                best = k;
            }
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
        }
        best.setAccessible(true);
        return cls.cast(best.newInstance(args));
    }

    /**
     * The database, opened with LitePalApplication's context, holding the table of cls. The lock
     * covers only the opening: a thread waiting in it must not hold up one that is in a transaction.
     */
    private static SQLiteDatabase database(Class<?> cls) {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("the application must be org.litepal.LitePalApplication");
        }
        SQLiteDatabase db;
        synchronized (DataSupport.class) {
            if (DataSupport.db == null || dbContext != context) {
                DataSupport.db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
                dbContext = context;
            }
            db = DataSupport.db;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(cls.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cls)) {
            sql.append(", ").append(f.getName()).append(' ').append(TYPES.get(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
