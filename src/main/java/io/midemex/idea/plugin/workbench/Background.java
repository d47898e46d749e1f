/*
 * Lists the canvas background choices; forName returns DEFAULT instead of throwing when given a
 * null or unknown name.
 */
package io.midemex.idea.plugin.workbench;

public enum Background {
    DEFAULT,
    DARK,
    LIGHT,
    CHESSBOARD;

    public static Background forName(String name) {
        try {
            return Background.valueOf(name);
        } catch (Exception e) {
            return Background.DEFAULT;
        }
    }
}
