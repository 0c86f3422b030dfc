package com.zalberio.dp.util;

import com.zalberio.dp.AttTuple;
import com.zalberio.dp.Feature;
import com.zalberio.dp.FeatureSet;
import com.zalberio.dp.TableInfo;
import com.zalberio.graphics.Rendition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A UniqueFeatureSet is an adapter for a FeatureSet which returns the
 * Features matching the specified values in the specified columns.
 */
public class UniqueFeatureSet implements FeatureSet {

    private FeatureSet source;

    private List columnNames;

    private List columnValues;

    /**
     * Creates a UniqueFeatureSet containing the Feature which matches the
     * specified columnValues for the specified columnNames.
     */
    public UniqueFeatureSet(FeatureSet source, List columnNames,
            List columnValues) {
        this.source = source;
        this.columnNames = columnNames;
        this.columnValues = columnValues;
    }

    /**
     * The source is owned by this set and is disposed with it.
     */
    public void dispose() throws Exception {
        source.dispose();
    }

    public Feature getNextFeature() throws Exception {

        Feature f = null;

        // With two or more column names, columnValues must hold AttTuples. With exactly one, the
        // first name and value are cast to String. An empty columnNames list makes get(0) throw.
        if (columnNames.size() > 1) {
            //if we have a list of column names and values use that
            f = findNextUniqueFeature();

        } else {
            //assume that we have a single column name and value
            //use the first item in the lists
            f = findFeatureByValue((String) columnNames.get(0),
                    (String) columnValues.get(0));
        }

        return f;
        
    }

    public Rendition getRendition() throws Exception {
        return source.getRendition();
    }

    public TableInfo getTableInfo() throws Exception {
        return source.getTableInfo();
    }

    public boolean isRewindable() {
        return source.isRewindable();
    }

    public void rewind() throws Exception {
        // After a rewind the next search starts again from the first source feature.
        source.rewind();
    }

    /**
     * Finds the next Feature from the source FeatureSet which contains the 
     * specified value in the specified column.
     * @param columnName the columnName to search
     * @param value the value of the column
     * @return Feature a Feature corresponding to the columnName and value
     */
    private Feature findFeatureByValue(String columnName, String value)
            throws Exception {

        // Non-matching features are consumed from the source and skipped for good. The next call
        // resumes after the returned feature.
        Feature peekFeature = source.getNextFeature();
        // Test the value of the column specified
        int colnum = source.getTableInfo().getColumnIndex(columnName);
        // Compares the attribute's string form with value. Returns null once the source is
        // exhausted.
        while (peekFeature != null
                && !peekFeature.getAttribute(colnum).toString().equals(value)) {
            peekFeature = source.getNextFeature();
        }

        return peekFeature;
    }

    /**
     *  Finds the next Feature whose values in the columns specified by
     *  columnNames match one of the column values.
     */
    private Feature findNextUniqueFeature() throws Exception {

        Feature peekFeature = null;

        TableInfo ti = source.getTableInfo();

        int numColumnNames = columnNames.size();
        int numColumnValues = columnValues.size();
        boolean attributesMatch = false;
        int count = 0;

        // AttTuple values from column values
        List colValues = new ArrayList();

        // If we are passed list of column values we want to compare
        for (int i = 0; i < numColumnValues; i++) {

            final AttTuple attto = (AttTuple) columnValues.get(i);

            colValues.add(new AttTuple() {
                {
                    // the stored tuple holds the values of the given one
                    for (int j = 0; j < attto.size(); j++) {
                        add(attto.get(j));
                    }
                }

                public boolean equals(Object obj) {
                    boolean result = false;
                    if (obj instanceof AttTuple) {
                        AttTuple atto = (AttTuple) obj;
                        int thisSize = this.size();
                        if (thisSize == atto.size()) {
                            result = true;
                            for (int i = 0; i < size(); i++) {
                                if (!get(i).equals(atto.get(i))) {
                                    return false;
                                }
                            }
                        } // if (thisSize == atto.size())
                    } // if (obj instanceof AttTuple)
                    return result;
                } // {equals
            });

        } // for

        // while (we don't have an attribute match and we haven't
        // reached a null peekFeature) {
        
        while (!attributesMatch && (peekFeature = source.getNextFeature()) != null) {

            // If we still have column names to match
            if (count < numColumnNames) {

                // Extract tuple of attributes based on column names

                AttTuple tuple = new AttTuple() {
                    // ArrayList.contains calls this equals against each stored value. Tuples match
                    // only when they have the same size and equal elements in the same order.
                    public boolean equals(Object obj) {
                        boolean result = false;
                        if (obj instanceof AttTuple) {
                            AttTuple atto = (AttTuple) obj;
                            int thisSize = this.size();
                            if (thisSize == atto.size()) {
                                result = true;
                                for (int i = 0; i < size(); i++) {
                                    if (!get(i).equals(atto.get(i))) {
                                        return false;
                                    }
                                }
                            } // if (thisSize == atto.size())
                        } // if (obj instanceof AttTuple)
                        return result;
                    } // {equals
                };

                for (Iterator it = columnNames.iterator(); it.hasNext();) {
                    // Attributes are added in columnNames order. Each value tuple must list its
                    // values in that same order.
                    tuple.add(peekFeature.getAttribute(ti.getColumnIndex(it.next().toString())));
                }

                // If these values match one of the column values, we have
                // found the Feature
                if (colValues.contains(tuple)) {
                    attributesMatch = true;
                }
            }
        }

        // Either the first matching feature or null when the source ran out.
        return peekFeature;
    }

}
