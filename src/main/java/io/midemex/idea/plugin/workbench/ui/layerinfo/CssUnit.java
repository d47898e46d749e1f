/*
 * Two CSS length units, px and em, whose constant names match the unit text.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

public enum CssUnit {
    px,
    em
}
