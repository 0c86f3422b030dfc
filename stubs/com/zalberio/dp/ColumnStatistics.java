// Stand-in for the map engine's column statistics, computed from a column's values.
package com.zalberio.dp;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Count, smallest and largest value, mean, standard deviation (population form) and a histogram
 * of a column's non-null values. Numbers count by value, dates by year and strings by the code
 * of their first character.
 */
public class ColumnStatistics {

    private static final int NUM_BARS = 10;

    private final int count;
    private Object min;
    private Object max;
    private final double mean;
    private final double standardDeviation;
    private final Histogram histogram;

    /**
     * @param values the column's non-null values
     * @throws Exception when there are none
     */
    public ColumnStatistics(String column, List values) throws Exception {
        count = values.size();
        if (count == 0) {
            throw new Exception("No values in column " + column);
        }
        double[] v = new double[count];
        double sum = 0;
        for (int i = 0; i < count; i++) {
            Comparable value = (Comparable) values.get(i);
            if (min == null || value.compareTo(min) < 0) {
                min = value;
            }
            if (max == null || value.compareTo(max) > 0) {
                max = value;
            }
            v[i] = toDouble(value);
            sum += v[i];
        }
        mean = sum / count;
        double squares = 0;
        for (int i = 0; i < count; i++) {
            squares += (v[i] - mean) * (v[i] - mean);
        }
        standardDeviation = Math.sqrt(squares / count);
        histogram = new Histogram(v, NUM_BARS);
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) value);
            return cal.get(Calendar.YEAR);
        }
        String s = value.toString();
        return s.length() == 0 ? 0 : s.charAt(0);
    }

    public int getCount() {
        return count;
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }

    public double getMean() {
        return mean;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public Histogram getHistogram() {
        return histogram;
    }
}
