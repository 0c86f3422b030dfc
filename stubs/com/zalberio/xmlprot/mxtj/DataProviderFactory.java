// Stand-in for the map engine's data provider factory: JDBC data providers from a layer's Connection and Table elements.
package com.zalberio.xmlprot.mxtj;

import com.zalberio.dp.DataProvider;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.conn.ConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;

import org.jdom.Element;

/**
 * Makes data providers for map definition layers of the form
 * <pre>
 * &lt;MapDefinitionLayer Name="cities"&gt;
 *   &lt;Connection URL="jdbc:h2:mem:demo" Driver="org.h2.Driver" User="sa" Password=""/&gt;
 *   &lt;Table Name="CITIES" XColumn="X" YColumn="Y" srsName="EPSG:4326"/&gt;
 * &lt;/MapDefinitionLayer&gt;
 * </pre>
 */
public class DataProviderFactory {

    /**
     * Lets layers resolve to data on this server. The stand-in has no other kind of access:
     * it always reads through JDBC here, so there is nothing to switch.
     */
    public static void allowResolutionToLocalDataAccess(boolean allow) {
    }

    public static ConnectionHandler getHandler(Element connection) throws Exception {
        return new ConnectionHandler(connection);
    }

    public static DataProvider create(Element layer, Object context) throws Exception {
        Element connection = layer.getChild("Connection");
        return new DataProvider(getHandler(connection).connection, connection.getAttributeValue("URL"));
    }

    /**
     * An open connection described by a Connection element.
     */
    public static class ConnectionHandler {

        private final Connection connection;

        ConnectionHandler(Element connection) throws Exception {
            if (connection == null) {
                throw new Exception("Connection required");
            }
            this.connection = ConnectionFactory.getConnection(connection.getAttributeValue("Driver"),
                connection.getAttributeValue("URL"), connection.getAttributeValue("User"),
                connection.getAttributeValue("Password"));
        }

        /**
         * Describes the layer's table, found by name (ignoring case) in the database metadata.
         * @throws Exception when the database has no such table
         */
        public TableDescHelper createTableDescHelper(Element layer) throws Exception {
            Element table = layer.getChild("Table");
            String name = table == null ? null : table.getAttributeValue("Name");
            String found = null;
            ResultSet rs = connection.getMetaData().getTables(null, null, "%", null);
            try {
                while (rs.next()) {
                    String schema = rs.getString("TABLE_SCHEM");
                    if (rs.getString("TABLE_NAME").equalsIgnoreCase(name)
                        && (found == null || schema != null && schema.equals(connection.getSchema()))) {
                        found = (schema == null ? "" : quote(schema) + ".") + quote(rs.getString("TABLE_NAME"));
                    }
                }
            } finally {
                rs.close();
            }
            if (found == null) {
                throw new Exception("Table not found: " + name);
            }
            return new TableDescHelper(found, table.getAttributeValue("XColumn"),
                table.getAttributeValue("YColumn"), table.getAttributeValue("srsName"));
        }

        private static String quote(String name) {
            return "\"" + name.replaceAll("\"", "\"\"") + "\"";
        }
    }
}
