// IDE stand-in: plain replacement of the IntelliJ Platform's StringUtil, only the members this plug-in calls.
package com.intellij.openapi.util.text;

public class StringUtil {
    private StringUtil() {}

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static int length(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    public static boolean isWhiteSpace(char c) {
        return c == '\n' || c == '\t' || c == ' ';
    }

    public static boolean equals(CharSequence s1, CharSequence s2) {
        if (s1 == null || s2 == null) {
            return s1 == s2;
        }
        return s1.toString().contentEquals(s2);
    }

    public static boolean containsIgnoreCase(String text, String subString) {
        return text.toLowerCase().contains(subString.toLowerCase());
    }

    // Nulls come first.
    public static int compare(String s1, String s2, boolean ignoreCase) {
        if (s1 == null || s2 == null) {
            return s1 == s2 ? 0 : s1 == null ? -1 : 1;
        }
        return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
    }

    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String convertLineSeparators(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // Compares dotted version strings part by part, numerically where both parts are numbers.
    public static int compareVersionNumbers(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == v2 ? 0 : v1 == null ? -1 : 1;
        }
        String[] part1 = v1.split("[._\\-]");
        String[] part2 = v2.split("[._\\-]");
        for (int i = 0; i < part1.length && i < part2.length; i++) {
            int result;
            if (part1[i].matches("\\d+") && part2[i].matches("\\d+")) {
                result = Long.compare(Long.parseLong(part1[i]), Long.parseLong(part2[i]));
            } else {
                result = part1[i].compareTo(part2[i]);
            }
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(part1.length, part2.length);
    }

    // Compares ignoring case, runs of digits by their value, so "a2" comes before "a10".
    public static int naturalCompare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == s2 ? 0 : s1 == null ? -1 : 1;
        }
        int i = 0;
        int j = 0;
        while (i < s1.length() && j < s2.length()) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(j);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int start1 = i;
                int start2 = j;
                while (i < s1.length() && Character.isDigit(s1.charAt(i))) i++;
                while (j < s2.length() && Character.isDigit(s2.charAt(j))) j++;
                String n1 = s1.substring(start1, i).replaceFirst("^0+(?=.)", "");
                String n2 = s2.substring(start2, j).replaceFirst("^0+(?=.)", "");
                int result = n1.length() != n2.length() ? Integer.compare(n1.length(), n2.length()) : n1.compareTo(n2);
                if (result != 0) {
                    return result;
                }
            } else {
                int result = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        if (i < s1.length() || j < s2.length()) {
            return i < s1.length() ? 1 : -1;
        }
        return s1.compareTo(s2);
    }
}
