/*
 * Unlike LitePal, which takes the database name, version and mapped classes from litepal.xml, this
 * stub always opens litepal.db at version 1 and creates each model's table on first use from that
 * class's own declared fields.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal's DataSupport (the LitePal ORM is not served): a subclass's fields are the columns of a
 * table named after the class, stored for real in the app's SQLite database "litepal.db". Only what the app
 * calls: save(), where(conditions...).find(Class), deleteAll(Class, conditions...).
 */
public class DataSupport {

    private static SQLiteDatabase database;
    /**
     * The row id stays private here, while LitePal's DataSupport exposes it through getBaseObjId()
     * and isSaved().
     */
    private long id;

    /** Inserts this row, or updates it when it was saved before; true when it is stored. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = table(getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
            if (id > 0) {
                return db.update(tableName(getClass()), values, "id = ?", new String[]{"" + id}) > 0;
            }
            id = db.insert(tableName(getClass()), null, values);
            return id > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return table(modelClass).delete(tableName(modelClass), where, args);
    }

    /** A query built by where(...). */
    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            synchronized (DataSupport.class) {
                List<T> list = new ArrayList<>();
                String where = conditions.length > 0 ? conditions[0] : null;
                String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
                try (Cursor c = table(modelClass).query(tableName(modelClass), null, where, args, null, null, "id")) {
                    while (c.moveToNext()) {
                        T row = modelClass.getDeclaredConstructor().newInstance();
                        ((DataSupport) row).id = c.getLong(c.getColumnIndexOrThrow("id"));
                        for (Field f : columns(modelClass)) {
                            int i = c.getColumnIndex(f.getName());
                            if (i < 0 || c.isNull(i)) continue;
                            Class<?> t = f.getType();
                            if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                            else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                            else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                            else if (t == double.class || t == Double.class) f.set(row, c.getDouble(i));
                            else if (t == float.class || t == Float.class) f.set(row, c.getFloat(i));
                            else f.set(row, c.getString(i));
                        }
                        list.add(row);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return list;
            }
        }
    }

    private static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static synchronized SQLiteDatabase table(Class<?> c) {
        if (database == null) {
            database = new SQLiteOpenHelper(Utils.getApp(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        // Tables are only ever created, never altered: with the version fixed at 1 and onUpgrade
        // empty, a field added to an existing model gets no column, whereas LitePal upgrades the
        // schema when the litepal.xml version rises.
        StringBuilder sql = new StringBuilder("create table if not exists " + tableName(c)
                + " (id integer primary key autoincrement");
        for (Field f : columns(c)) {
            Class<?> t = f.getType();
            boolean number = t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class;
            sql.append(", ").append(f.getName()).append(number ? " integer" : " text");
        }
        database.execSQL(sql.append(")").toString());
        return database;
    }
}
