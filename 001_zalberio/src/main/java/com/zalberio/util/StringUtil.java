package com.zalberio.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Replaces literal text.
     * @param src the text to change
     * @param find the text to look for
     * @param repl the replacement
     * @param all true to replace every occurrence, false for the first only
     * @return the changed text
     */
    public static String replace(String src, String find, String repl, boolean all) {
        StringBuffer buf = new StringBuffer();
        int start = 0;
        int pos = src.indexOf(find);
        while (pos != -1) {
            buf.append(src.substring(start, pos)).append(repl);
            start = pos + find.length();
            // With all false the loop runs once: replace("a.b.c", ".", "-", false) gives "a-b.c".
            // The rest of src is appended after the loop.
            pos = all ? src.indexOf(find, start) : -1;
        }
        buf.append(src.substring(start));
        return buf.toString();
    }
}
