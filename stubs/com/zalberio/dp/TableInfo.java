// Stand-in for the map engine's table information: column names and types read over JDBC.
package com.zalberio.dp;

import java.util.Vector;

/**
 * The columns of a table, with their type names ("int", "double", "date" or "string").
 */
public class TableInfo {

    private final String tableName;
    private final Vector names = new Vector();
    private final Vector types = new Vector();

    public TableInfo(String tableName) {
        this.tableName = tableName;
    }

    public void addColumn(String name, String type) {
        names.addElement(name);
        types.addElement(type);
    }

    public String getTableName() {
        return tableName;
    }

    public int getColumnCount() {
        return names.size();
    }

    public String getColumnName(int i) {
        return (String) names.elementAt(i);
    }

    public String getColumnType(int i) {
        return (String) types.elementAt(i);
    }

    /**
     * Returns the index of the column, matched ignoring case, or -1.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (getColumnName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
