/*
 * Carries a single bundle ID string through a drag under the custom BUNDLE_FLAVOR, which
 * BundleDropTarget reads back.
 */
package io.midemex.idea.plugin.project.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class BundleTransferable implements Transferable {
    /**
     * The flavor checks below compare by identity, so only this exact instance matches; an equal
     * flavor built elsewhere is reported as unsupported.
     */
    public static final DataFlavor BUNDLE_FLAVOR = new DataFlavor(String.class, "Midemex Bundle ID");

    private String bundleId;

    public BundleTransferable(String bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {
            BUNDLE_FLAVOR
        };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor == BUNDLE_FLAVOR;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor != BUNDLE_FLAVOR) {
            return new UnsupportedFlavorException(flavor);
        }
        return bundleId;
    }
}
