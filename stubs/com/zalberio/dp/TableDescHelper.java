// Stand-in for the map engine's table description: a table found over JDBC, its point columns and srsName.
package com.zalberio.dp;

/**
 * Describes a layer's table: the quoted name of an existing table, the X and Y columns and
 * the coordinate system of the points.
 */
public class TableDescHelper {

    private final String table;
    private final String xColumn;
    private final String yColumn;
    private final String srsName;

    /**
     * @param table the table's quoted, schema-qualified name, as found in the database metadata
     */
    public TableDescHelper(String table, String xColumn, String yColumn, String srsName) {
        this.table = table;
        this.xColumn = xColumn;
        this.yColumn = yColumn;
        this.srsName = srsName;
    }

    public String getTable() {
        return table;
    }

    public String getXColumn() {
        return xColumn;
    }

    public String getYColumn() {
        return yColumn;
    }

    public String getSrsName() {
        return srsName;
    }
}
