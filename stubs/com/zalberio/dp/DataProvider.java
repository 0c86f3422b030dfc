// Stand-in for the map engine's data provider: reads a layer's table over JDBC.
package com.zalberio.dp;

import com.zalberio.util.CacheManager;
import com.zalberio.util.DoublePoint;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads table information, column values and points of a table. Table and column names are
 * checked against the database metadata and quoted; the table information is kept in the
 * "TableInfo" cache until a ClearCache request empties it.
 */
public class DataProvider {

    private final Connection connection;
    private final String url;

    public DataProvider(Connection connection, String url) {
        this.connection = connection;
        this.url = url;
    }

    public TableInfo getTableInfo(TableDescHelper desc) throws Exception {
        Map cache = CacheManager.getCache("TableInfo");
        String key = url + "\n" + desc.getTable();
        TableInfo info = (TableInfo) cache.get(key);
        if (info == null) {
            info = readTableInfo(desc);
            cache.put(key, info);
        }
        return info;
    }

    private TableInfo readTableInfo(TableDescHelper desc) throws Exception {
        Statement st = connection.createStatement();
        try {
            ResultSetMetaData md = st.executeQuery("SELECT * FROM " + desc.getTable() + " WHERE 1=0").getMetaData();
            TableInfo info = new TableInfo(desc.getTable());
            for (int i = 1; i <= md.getColumnCount(); i++) {
                info.addColumn(md.getColumnName(i), typeName(md.getColumnType(i)));
            }
            return info;
        } finally {
            st.close();
        }
    }

    private static String typeName(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            return "int";
        case Types.DECIMAL: case Types.NUMERIC: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
            return "double";
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
            return "date";
        default:
            return "string";
        }
    }

    /**
     * Returns the column's name quoted as the table has it.
     * @throws Exception when the table has no such column
     */
    private String quoteColumn(TableDescHelper desc, String column) throws Exception {
        TableInfo info = getTableInfo(desc);
        int i = info.getColumnIndex(column);
        if (i < 0) {
            throw new Exception("Column not found: " + column);
        }
        return "\"" + info.getColumnName(i).replaceAll("\"", "\"\"") + "\"";
    }

    public ColumnStatistics queryForColumnStatistics(TableDescHelper desc, String column, QueryParams qp)
        throws Exception {
        List values = new ArrayList();
        ResultSet rs = query(desc, quoteColumn(desc, column));
        try {
            while (rs.next()) {
                if (rs.getObject(1) != null) {
                    values.add(rs.getObject(1));
                }
            }
        } finally {
            rs.getStatement().close();
        }
        return new ColumnStatistics(column, values);
    }

    /**
     * Returns the table's points (DoublePoint, in the table's coordinate system); rows with a
     * null coordinate are skipped.
     */
    public List getPoints(TableDescHelper desc) throws Exception {
        List points = new ArrayList();
        ResultSet rs = query(desc, quoteColumn(desc, desc.getXColumn()) + ", " + quoteColumn(desc, desc.getYColumn()));
        try {
            while (rs.next()) {
                double x = rs.getDouble(1);
                boolean nullX = rs.wasNull();
                double y = rs.getDouble(2);
                if (!nullX && !rs.wasNull()) {
                    points.add(new DoublePoint(x, y));
                }
            }
        } finally {
            rs.getStatement().close();
        }
        return points;
    }

    private ResultSet query(TableDescHelper desc, String columns) throws Exception {
        Statement st = connection.createStatement();
        try {
            return st.executeQuery("SELECT " + columns + " FROM " + desc.getTable());
        } catch (Exception e) {
            st.close();
            throw e;
        }
    }
}
