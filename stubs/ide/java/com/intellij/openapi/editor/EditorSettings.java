// IDE stand-in: plain replacement of the IntelliJ Platform's EditorSettings; a plain text area has none of these features, so the values are only kept.
package com.intellij.openapi.editor;

public class EditorSettings {
    private boolean whitespacesShown;
    private boolean lineMarkerAreaShown;
    private boolean indentGuidesShown;
    private boolean lineNumbersShown;
    private boolean foldingOutlineShown;
    private int additionalColumnsCount;
    private int additionalLinesCount;
    private boolean useSoftWraps;

    public void setWhitespacesShown(boolean val) {
        whitespacesShown = val;
    }

    public void setLineMarkerAreaShown(boolean val) {
        lineMarkerAreaShown = val;
    }

    public void setIndentGuidesShown(boolean val) {
        indentGuidesShown = val;
    }

    public void setLineNumbersShown(boolean val) {
        lineNumbersShown = val;
    }

    public void setFoldingOutlineShown(boolean val) {
        foldingOutlineShown = val;
    }

    public void setAdditionalColumnsCount(int val) {
        additionalColumnsCount = val;
    }

    public void setAdditionalLinesCount(int val) {
        additionalLinesCount = val;
    }

    public void setUseSoftWraps(boolean val) {
        useSoftWraps = val;
    }
}
