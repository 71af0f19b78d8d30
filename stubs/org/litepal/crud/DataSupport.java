// Stand-in for LitePal's org.litepal.crud.DataSupport: base class of stored models, saving,
// finding, updating and deleting rows of the model's table in SQLite (see ModelTable).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;

public class DataSupport {

    /** Row id of a model class that has no id field of its own; 0 while unsaved. */
    transient long baseObjId;

    /**
     * True once this object has a row: after save() or when it was read by a query.
     */
    public boolean isSaved() {
        return ModelTable.of(getClass()).getId(this) > 0;
    }

    /**
     * Inserts a new row and gives this object its id, or, once saved, writes every field into
     * its row. A saved object whose row is gone is inserted again.
     */
    public boolean save() {
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = table.open();
        ContentValues values = table.toValues(this);
        long id = table.getId(this);
        if (id > 0 && db.update(table.name, values, ModelTable.ID + " = ?",
                new String[] { String.valueOf(id) }) > 0) {
            return true;
        }
        id = db.insert(table.name, null, values);
        if (id == -1) {
            return false;
        }
        table.setId(this, id);
        return true;
    }

    /**
     * Deletes this object's row and returns the number of rows deleted; the object counts as
     * unsaved afterwards.
     */
    public int delete() {
        ModelTable table = ModelTable.of(getClass());
        long id = table.getId(this);
        if (id <= 0) {
            return 0;
        }
        int rows = table.open().delete(table.name, ModelTable.ID + " = ?",
                new String[] { String.valueOf(id) });
        table.setId(this, 0);
        return rows;
    }

    /**
     * Saves every model of the collection in one transaction.
     */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = ModelTable.of(collection.iterator().next().getClass()).open();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All rows of the model's table, in the order they were inserted.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return where().find(modelClass);
    }

    /**
     * conditions[0] is the WHERE clause with ? placeholders; the rest are its values.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Writes the given columns into the row with that id; returns the number of rows changed.
     */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        ModelTable table = ModelTable.of(modelClass);
        return table.open().update(table.name, values, ModelTable.ID + " = ?",
                new String[] { String.valueOf(id) });
    }
}
