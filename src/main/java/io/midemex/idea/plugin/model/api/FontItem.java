/*
 * Describes one font used in a bundle, with its name, style, file descriptor, info and set of
 * usages. It also supplies a locale-aware comparator for sorting by full name.
 */
package io.midemex.idea.plugin.model.api;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class FontItem {

    public static final Comparator<? super FontItem> COMPARATOR_BY_NAME = new Comparator<FontItem>() {
        private Collator instance = Collator.getInstance();
        @Override
        public int compare(FontItem l, FontItem r) {
            // Nulls sort first; non-null items are compared by the default-locale Collator on name
            // plus style.
            if (l == null) {
                return r == null ? 0 : -1;
            } else if (r == null) {
                return 1;
            } else {
                return instance.compare(l.getFullName(), r.getFullName());
            }
        }
    };

    private String name;
    private String style;
    private FontDescriptor descriptor;
    private FontInfo info;
    /**
     * Defaults to an empty immutable set rather than null.
     */
    private Set<String> usages = Collections.emptySet();

    public String getFullName() {
        // Joins the two strings with nothing between them, so "Roboto" and "Bold" give
        // "RobotoBold" and a null style gives "Robotonull".
        return name + style;
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        return style;
    }

    public FontDescriptor getDescriptor() {
        return descriptor;
    }

    public FontInfo getInfo() {
        return info;
    }

    public Set<String> getUsages() {
        return usages;
    }
}
