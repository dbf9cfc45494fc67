/*
 * Membership tests for String and int arrays that tolerate null, and joiners that put a separator
 * between list items, so ["a","b"] with "," gives "a,b".
 */
package com.tencent.vmp.utils;

import java.util.List;

public class ArrayUtils {
    /** Whether the array holds the value; false for a null array. */
    public static boolean contains(String[] values, String value) {
        if (values != null) {
            for (String one : values) {
                // Null elements match only a null value; other elements are compared with equals.
                if (one == null ? value == null : one.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int one : values) {
                if (one == value) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String join(List<String> values, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            // The separator goes in only once something has been appended, so empty strings at the
            // front add none.
            joined.append(joined.length() > 0 ? separator : "").append(value);
        }
        return joined.toString();
    }

    public static String joinFloats(List<Float> values, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            // Here the index decides the separator, not the text; each Float prints by its
            // toString, so 1.5 becomes "1.5".
            joined.append(i > 0 ? separator : "").append(values.get(i));
        }
        return joined.toString();
    }
}
