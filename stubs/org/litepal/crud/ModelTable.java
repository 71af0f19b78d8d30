// Part of the stand-in for LitePal's org.litepal.crud: maps a model class to its table by
// reflection (one column per primitive or String field, "id" as the row key).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ModelTable {
    static final String ID = "id";

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<Class<?>, ModelTable>();

    final String name;
    private final Class<?> modelClass;
    /** The model's own int or long field named id, or null when the hidden base field is used. */
    private final Field idField;
    private final List<Field> columns = new ArrayList<Field>();
    private boolean created;

    static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = TABLES.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            TABLES.put(modelClass, table);
        }
        return table;
    }

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.name = modelClass.getSimpleName();
        Field id = null;
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only primitive and String fields become columns here. LitePal also stores fields
                // of boxed types such as Integer, and of java.util.Date, which this stub skips.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                // LitePal also treats a field named _id as the id. Here such a field is stored as
                // an ordinary column beside the id key.
                if (ID.equalsIgnoreCase(field.getName())) {
                    if (id == null && (field.getType() == int.class || field.getType() == long.class)) {
                        id = field;
                    }
                    continue;
                }
                columns.add(field);
            }
        }
        this.idField = id;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class) {
            return "TEXT";
        }
        return null;
    }

    /**
     * The database, with this model's table created on the first call.
     */
    synchronized SQLiteDatabase open() {
        SQLiteDatabase db = LitePal.getDatabase();
        // Each table is created here on the first open of its model class. LitePal creates the
        // tables listed in litepal.xml when the database is created.
        if (!created) {
            // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added later
            // gets no column. LitePal alters its tables when the version in litepal.xml is raised.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            sql.append(')');
            db.execSQL(sql.toString());
            created = true;
        }
        return db;
    }

    long getId(DataSupport model) {
        if (idField == null) {
            return model.baseObjId;
        }
        try {
            return ((Number) idField.get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    void setId(DataSupport model, long id) {
        if (idField == null) {
            model.baseObjId = id;
            return;
        }
        try {
            if (idField.getType() == int.class) {
                idField.setInt(model, (int) id);
            } else {
                idField.setLong(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    ContentValues toValues(DataSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                String column = field.getName();
                Class<?> type = field.getType();
                if (type == int.class) {
                    values.put(column, field.getInt(model));
                } else if (type == long.class) {
                    values.put(column, field.getLong(model));
                } else if (type == short.class) {
                    values.put(column, field.getShort(model));
                } else if (type == byte.class) {
                    values.put(column, field.getByte(model));
                } else if (type == boolean.class) {
                    values.put(column, field.getBoolean(model) ? 1 : 0);
                } else if (type == float.class) {
                    values.put(column, field.getFloat(model));
                } else if (type == double.class) {
                    values.put(column, field.getDouble(model));
                } else if (type == char.class) {
                    values.put(column, String.valueOf(field.getChar(model)));
                } else {
                    values.put(column, (String) field.get(model));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * One model object per row of the cursor; the cursor is closed afterwards.
     */
    <T> List<T> read(Cursor cursor, Class<T> type) {
        List<T> list = new ArrayList<T>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex(ID);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                setId((DataSupport) model, cursor.getLong(idIndex));
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index == -1) {
                        continue;
                    }
                    Class<?> fieldType = field.getType();
                    if (fieldType == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (fieldType == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else if (fieldType == short.class) {
                        field.setShort(model, cursor.getShort(index));
                    } else if (fieldType == byte.class) {
                        field.setByte(model, (byte) cursor.getInt(index));
                    } else if (fieldType == boolean.class) {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    } else if (fieldType == float.class) {
                        field.setFloat(model, cursor.getFloat(index));
                    } else if (fieldType == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else if (fieldType == char.class) {
                        String s = cursor.getString(index);
                        field.setChar(model, s == null || s.length() == 0 ? '\0' : s.charAt(0));
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                list.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
