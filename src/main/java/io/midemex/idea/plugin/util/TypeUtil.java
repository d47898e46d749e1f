package io.midemex.idea.plugin.util;

/**
 * Reads loosely typed JSON values.
 */
public class TypeUtil {

    /**
     * True for Boolean true, a non-zero number, or the text "true" or "1" (any case); false for
     * anything else, null included.
     */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Compared as double: 0.0 and -0.0 give false, 0.5 gives true, and NaN also gives
            // true.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            // Trimmed, so " TRUE " is true, while "yes" and "2" stay false.
            String s = ((String) value).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }
}
