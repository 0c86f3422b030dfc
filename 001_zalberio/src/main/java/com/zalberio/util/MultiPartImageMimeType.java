package com.zalberio.util;

import java.util.StringTokenizer;

/**
 * A multipart image format: <code>multipart/x-mixed-replace;&lt;image type&gt;[;interval=N]</code>.
 * Each part holds the image type; the interval is the number of milliseconds wanted between
 * intermediate parts (0: after every step).
 */
public class MultiPartImageMimeType {

    private static final String MULTIPART_TYPE = "multipart/x-mixed-replace";
    private static final String INTERVAL = "interval=";

    private final String imageType;
    private final int interval;

    private MultiPartImageMimeType(String imageType, int interval) {
        this.imageType = imageType;
        this.interval = interval;
    }

    /**
     * Tells whether the format is a multipart image format this class can parse.
     */
    public static boolean isValid(String mimeType) {
        try {
            valueOf(mimeType);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Parses a multipart image format.
     * @throws IllegalArgumentException when it is not one
     */
    public static MultiPartImageMimeType valueOf(String mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("No multipart image type");
        }
        StringTokenizer st = new StringTokenizer(mimeType, ";");
        // StringTokenizer skips empty tokens, so ";;" is read as a single separator.
        if (!st.hasMoreTokens() || !st.nextToken().trim().equalsIgnoreCase(MULTIPART_TYPE) || !st.hasMoreTokens()) {
            throw new IllegalArgumentException("Not a multipart image type: " + mimeType);
        }
        // For example, "multipart/x-mixed-replace;image/png;interval=500" gives image/png and an
        // interval of 500.
        String imageType = st.nextToken().trim();
        // Without an interval parameter, the interval is 0.
        int interval = 0;
        if (st.hasMoreTokens()) {
            String param = st.nextToken().trim();
            // The only parameter allowed after the image type is interval=.
            if (!param.startsWith(INTERVAL)) {
                throw new IllegalArgumentException("Not a multipart image type: " + mimeType);
            }
            try {
                interval = Integer.parseInt(param.substring(INTERVAL.length()).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid interval: " + mimeType);
            }
        }
        // The image type must contain a slash, and nothing may follow the interval.
        if (imageType.indexOf('/') < 0 || st.hasMoreTokens()) {
            throw new IllegalArgumentException("Not a multipart image type: " + mimeType);
        }
        return new MultiPartImageMimeType(imageType, interval);
    }

    public String getImageType() {
        return imageType;
    }

    public int getInterval() {
        return interval;
    }
}
