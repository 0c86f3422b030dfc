// Stand-in for the map engine's histogram: equal-width bars counted from a column's values.
package com.zalberio.dp;

/**
 * Bars of equal width from the smallest value; each bar counts the values up to its cut-off.
 */
public class Histogram {

    private final double min;
    private final double barWidth;
    private final int[] counts;

    /**
     * Counts the values into the given number of bars between their smallest and largest.
     */
    public Histogram(double[] values, int numBars) {
        double lo = values[0];
        double hi = values[0];
        for (int i = 1; i < values.length; i++) {
            lo = Math.min(lo, values[i]);
            hi = Math.max(hi, values[i]);
        }
        min = lo;
        barWidth = (hi - lo) / numBars;
        counts = new int[numBars];
        for (int i = 0; i < values.length; i++) {
            int bar = barWidth == 0 ? 0 : (int) ((values[i] - lo) / barWidth);
            counts[Math.min(bar, numBars - 1)]++;
        }
    }

    public double getBarWidth() {
        return barWidth;
    }

    public int getNumBars() {
        return counts.length;
    }

    public int getCount(int bar) {
        return counts[bar];
    }

    /**
     * The upper bound of the bar.
     */
    public double getCutOff(int bar) {
        return min + (bar + 1) * barWidth;
    }
}
