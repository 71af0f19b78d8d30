// Part of the stand-in for LitePal's org.litepal.crud: a query built by DataSupport.where(...)
// and run with find(Class).
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String selection;
    private final String[] selectionArgs;
    private String limit;

    ClusterQuery(String[] conditions) {
        if (conditions.length == 0) {
            selection = null;
            selectionArgs = null;
        } else {
            selection = conditions[0];
            selectionArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        ModelTable table = ModelTable.of(modelClass);
        // Rows are always sorted by id in this stub. LitePal's ClusterQuery also offers order()
        // and offset().
        return table.read(table.open().query(table.name, null, selection, selectionArgs, null, null,
                ModelTable.ID, limit), modelClass);
    }
}
