package io.midemex.idea.plugin.model.api;

/**
 * Palette entry that comes from the project's brandbook.
 */
public class BrandbookColor extends ColorItem {
}
