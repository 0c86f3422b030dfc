package com.zalberio.util;

import com.zalberio.xml.XMLWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a servlet's HTML status page: product, version and start time,
 * init parameters, request headers and other tables.
 */
public class ServletInfoWriter {

    private PrintWriter pw;

    /**
     * Starts the page.
     * @param res the response to write to, through its writer
     * @param title the page title
     * @throws IOException if the writer cannot be had
     */
    public ServletInfoWriter(HttpServletResponse res, String title) throws IOException {
        // The charset must be set before getWriter, or the writer does not use UTF-8.
        res.setContentType("text/html;charset=UTF-8");
        pw = res.getWriter();
        pw.println("<HTML><HEAD><TITLE>" + esc(title) + "</TITLE></HEAD>");
        pw.println("<BODY><H2>" + esc(title) + "</H2>");
    }

    /**
     * Writes the product, version, container and start time.
     */
    public void writeCommon(String product, String version, ServletContext sc, Date start) {
        // Each width array must be at least as long as its column array, since writeTable indexes
        // widths by column.
        HTMLTable table = new HTMLTable("General", new String[] { "Name", "Value" }, new int[] { 200, 500 });
        table.addRow(new String[] { "Product", product });
        table.addRow(new String[] { "Version", version });
        table.addRow(new String[] { "Servlet container", sc.getServerInfo() });
        table.addRow(new String[] { "Servlet API", sc.getMajorVersion() + "." + sc.getMinorVersion() });
        if (start != null) {
            // Date.toString uses the server's default time zone.
            table.addRow(new String[] { "Started", start.toString() });
        }
        table.addRow(new String[] { "Current time", new Date().toString() });
        writeTable(table);
    }

    /**
     * Writes the product, version and container.
     */
    public void writeCommon(String product, String version, ServletContext sc) {
        writeCommon(product, version, sc, null);
    }

    /**
     * Writes the servlet's init parameters.
     */
    public void writeInitParams(ServletConfig config) {
        HTMLTable table = new HTMLTable("Init Parameters", new String[] { "Name", "Value" }, new int[] { 200, 500 });
        for (Enumeration e = config.getInitParameterNames(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            // Every value is escaped in writeTable, so names and values can be written as they
            // are.
            table.addRow(new String[] { name, config.getInitParameter(name) });
        }
        writeTable(table);
    }

    /**
     * Writes the headers of the request.
     */
    public void writeHeaders(HttpServletRequest req) {
        HTMLTable table = new HTMLTable("Request Headers", new String[] { "Name", "Value" }, new int[] { 200, 500 });
        for (Enumeration e = req.getHeaderNames(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            table.addRow(new String[] { name, req.getHeader(name) });
        }
        writeTable(table);
    }

    /**
     * Writes a table.
     */
    public void writeTable(HTMLTable table) {
        pw.println("<H3>" + esc(table.title) + "</H3>");
        pw.println("<TABLE border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        pw.print("<TR bgcolor=\"#d0d0d0\">");
        for (int i = 0; i < table.columns.length; i++) {
            // widths[i] follows columns[i]; a shorter widths array throws
            // ArrayIndexOutOfBoundsException.
            pw.print("<TD width=\"" + table.widths[i] + "\"><B>" + esc(table.columns[i]) + "</B></TD>");
        }
        pw.println("</TR>");
        for (Iterator iter = table.rows.iterator(); iter.hasNext();) {
            String[] row = (String[])iter.next();
            pw.print("<TR>");
            // Rows may differ in length from the headings, and each cell is written as given.
            for (int i = 0; i < row.length; i++) {
                pw.print("<TD>" + esc(row[i]) + "</TD>");
            }
            pw.println("</TR>");
        }
        pw.println("</TABLE>");
    }

    /**
     * Ends the page and closes the writer.
     */
    public void close() {
        pw.println("</BODY></HTML>");
        // This closes the response's writer, so nothing more can be written to the page.
        pw.close();
    }

    private static String esc(String s) {
        return XMLWriter.processXMLReservedChar(s);
    }

    /**
     * A table of text with a title and column headings.
     */
    public static class HTMLTable {
        private String title;
        private String[] columns;
        private int[] widths;
        /**
         * Rows are written in the order they were added.
         */
        private List rows = new ArrayList();

        public HTMLTable(String title, String[] columns, int[] widths) {
            this.title = title;
            this.columns = columns;
            this.widths = widths;
        }

        public void addRow(String[] row) {
            rows.add(row);
        }
    }
}
