// IDE stand-in: plain replacement of the IntelliJ Platform's CopyPasteManager: the system clipboard, or one in memory where there is none.
package com.intellij.openapi.ide;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
    private static final CopyPasteManager instance = new CopyPasteManager();

    private Clipboard clipboard;

    public static CopyPasteManager getInstance() {
        return instance;
    }

    public void setContents(Transferable content) {
        getClipboard().setContents(content, null);
    }

    private synchronized Clipboard getClipboard() {
        if (clipboard == null) {
            try {
                clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            } catch (HeadlessException e) {
                clipboard = new Clipboard("IDE stand-in");
            }
        }
        return clipboard;
    }
}
