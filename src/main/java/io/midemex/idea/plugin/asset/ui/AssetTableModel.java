/*
 * Table model whose rows are AssetMergeNodes, shown in three columns: Android asset, import
 * settings and bundle asset. setValues splits the incoming nodes into an Android list and a bundle
 * list and applies the saved selection preferences. merge then pairs the two lists position by
 * position, compares aliases and rebuilds the row list. Neighbouring rows with the same name are
 * flagged invalid. The bitmap and vector flags control which import options a row may offer and
 * which ones setRowsSelection toggles.
 */
package io.midemex.idea.plugin.asset.ui;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.util.text.StringUtil;

import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.model.merge.AssetMergeNode;
import io.midemex.idea.plugin.model.merge.ImportSettings;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.util.AssetUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class AssetTableModel extends AbstractTableModel {
    public static final int ANDROID_COLUMN = 0;
    public static final int IMPORT_COLUMN = 1;
    public static final int BUNDLE_COLUMN = 2;
    
    /**
     * Orders assets by alias, case-sensitively, since the third argument is false.
     */
    private static final Comparator<Asset> ASSET_COMPARATOR = new Comparator<Asset>() {
        @Override
        public int compare(Asset o1, Asset o2) {
            return StringUtil.compare(o1.getAlias(), o2.getAlias(), false);
        }
    };

    private static final Comparator<AssetMergeNode> NODE_COMPARATOR = new Comparator<AssetMergeNode>() {
        @Override
        public int compare(AssetMergeNode o1, AssetMergeNode o2) {
            return StringUtil.compare(o1.getName(), o2.getName(), false);
        }
    };

    /**
     * Left and right sides of the current rows, kept separately so merge can re-pair them after an
     * alias is edited.
     */
    private final List<Asset> androidAssets = Lists.newArrayList();
    private final List<Asset> bundleAssets = Lists.newArrayList();
    private final List<AssetMergeNode> assets = Lists.newArrayList();
    /**
     * Both flags start false, so setRowsSelection changes nothing until a flag is turned on.
     */
    private boolean bitmapEnabled = false;
    private boolean vectorEnabled = false;
    
    /**
     * The value itself is not stored. For the asset columns, the editor has already changed the
     * alias in place, so the rows are re-paired. The import column only needs a repaint.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case ANDROID_COLUMN:
                // Passing null makes merge rebuild the settings map from the current rows, so
                // choices already made survive the re-pairing.
                merge(null);
                break;
            case IMPORT_COLUMN:
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case BUNDLE_COLUMN:
                merge(null);
                break;
        }
    }

    public boolean isBitmapEnabled() {
        return bitmapEnabled;
    }

    /**
     * Only rows with a bundle asset are touched. Bitmap import is available only when the flag is
     * on and that asset has at least one image; for example, flag on and zero images gives false.
     */
    public void setBitmapEnabled(boolean bitmapEnabled) {
        if (this.bitmapEnabled != bitmapEnabled) {
            this.bitmapEnabled = bitmapEnabled;
            for (AssetMergeNode node : assets) {
                if (node.getRight() != null) {
                    node.getSettings().setBitmapAvailable(bitmapEnabled && !node.getRight().getImages().isEmpty());
                }
            }
            fireTableDataChanged();
        }
    }

    public boolean isVectorEnabled() {
        return vectorEnabled;
    }

    /**
     * Same pattern as bitmaps: vector import needs the flag and a vector image on the bundle
     * asset.
     */
    public void setVectorEnabled(boolean vectorEnabled) {
        if (this.vectorEnabled != vectorEnabled) {
            this.vectorEnabled = vectorEnabled;
            for (AssetMergeNode node : assets) {
                if (node.getRight() != null) {
                    node.getSettings().setVectorAvailable(vectorEnabled && node.getRight().getVectorImage() != null);
                }
            }
            fireTableDataChanged();
        }
    }
    
    public void clear() {
        androidAssets.clear();
        bundleAssets.clear();
        assets.clear();
        fireTableDataChanged();
    }
    
    private void merge(Map<Asset, ImportSettings> settingsMap) {
        if (settingsMap == null) {
            // Each current bundle asset is mapped to its existing settings.
            settingsMap = Maps.newHashMapWithExpectedSize(bundleAssets.size());
            for (AssetMergeNode node : assets) {
                if (node.getRight() != null) {
                    settingsMap.put(node.getRight(), node.getSettings());
                }
            }
        }
        // Rows are rebuilt from scratch on every merge.
        assets.clear();
        Asset left;
        Asset right;
        int i = 0;
        // Pairing is by index, not by searching the other list for a match. With 3 Android and 5
        // bundle assets the loop runs 5 times, and the last two steps have a null left side.
        int count = Math.max(bundleAssets.size(), androidAssets.size());
        while (i < count) {
            left = androidAssets.size() > i ? androidAssets.get(i) : null;
            right = bundleAssets.size() > i ? bundleAssets.get(i) : null;
            int compareResult = StringUtil.compare(
                    left == null ? null : left.getAlias(), 
                    right == null ? null : right.getAlias(), 
                    false
            );
            // Equal aliases on both sides give one two-sided row. Its settings come from the map,
            // or are generated when the asset has none yet.
            if (compareResult == 0 && left != null && right != null) {
                ImportSettings importSettings = settingsMap.get(right);
                if (importSettings == null) {
                    importSettings = ImportSettings.generateImportSettings(right);
                }
                assets.add(new AssetMergeNode(
                        left.getAlias(),
                        AssetUtil.compareAssets(left, right),
                        left,
                        right,
                        importSettings
                ));
            } else if (compareResult < 0) {
                // Differing aliases give up to two one-sided rows, the smaller alias first, and
                // each helper skips a null side. For example, left "icon_a" and right "icon_b"
                // give an icon_a row (left only), then an icon_b row (right only).
                addLeftNode(left);
                addRightNode(right, settingsMap);
            } else {
                addRightNode(right, settingsMap);
                addLeftNode(left);
            }
            i++;
        }
        // Only adjacent rows are compared. Two neighbouring rows both named "a" are both marked
        // invalid, and AssetCellRenderer passes that flag on to the form.
        for (int j = 0; j < assets.size() - 1; j++) {
            i = j + 1;
            AssetMergeNode node1 = assets.get(j);
            AssetMergeNode node2 = assets.get(i);
            if (StringUtil.equals(node1.getName(), node2.getName())) {
                node1.setValid(false);
                node2.setValid(false);
            }
        }
        
        fireTableDataChanged();
    }

    /**
     * Adds a bundle-only row, reusing settings from the map when present, else generating new
     * ones.
     */
    private void addRightNode(Asset right, Map<Asset, ImportSettings> settingsMap) {
        if (right != null) {
            ImportSettings importSettings = settingsMap.get(right);
            if (importSettings == null) {
                importSettings = ImportSettings.generateImportSettings(right);
            }
            
            assets.add(new AssetMergeNode(
                    right.getAlias(),
                    AssetUtil.compareAssets(null, right),
                    null,
                    right, 
                    importSettings
            ));
        }
    }

    /**
     * A left-only row has null settings, so its import cell returns null, is not editable and is
     * skipped by setRowsSelection.
     */
    private void addLeftNode(Asset left) {
        if (left != null) {
            
            assets.add(new AssetMergeNode(left.getAlias(), AssetUtil.compareAssets(left, null), left, null, null));
        }
    }

    /**
     * Replaces all contents. Each incoming node's settings object is changed in place and kept in
     * the map, so merge reuses it. A null list yields an empty table, and bundle is used for its
     * id.
     */
    public void setValues(List<AssetMergeNode> values, Bundle bundle, boolean selectAll) {
        assets.clear();
        androidAssets.clear();
        bundleAssets.clear();
        UserPreferences.AssetImportDialog assetPrefs = UserPreferences.getInstance().getPrefs().getAssetImportDialog(bundle.getId());
        // With no saved preferences for this bundle, everything starts selected.
        if (assetPrefs == null) {
            assetPrefs = new UserPreferences.AssetImportDialog();
            assetPrefs.setSelectAll(true);
        }
        Map<Asset, ImportSettings> settingsMap = new HashMap<Asset, ImportSettings>();
        if (values != null) {
            for (AssetMergeNode value : values) {
                if (value.getLeft() != null) {
                    androidAssets.add(value.getLeft());
                }
                if (value.getRight() != null) {
                    bundleAssets.add(value.getRight());
                    ImportSettings importSettings = value.getSettings();
                    // Example: selectAll false, saved select-all false, and alias "logo" saved as
                    // bitmap-selected only gives bitmap true and vector false.
                    boolean bitmapSelected = selectAll || assetPrefs.isSelectAll() || assetPrefs.isBitmapAssetSelected(value.getRight().getAlias());
                    boolean vectorSelected = selectAll || assetPrefs.isSelectAll() || assetPrefs.isVectorAssetSelected(value.getRight().getAlias());
                    importSettings.setVectorSelected(vectorSelected);
                    importSettings.setBitmapSelected(bitmapSelected);
                    settingsMap.put(value.getRight(), importSettings);
                }
            }
        }
        merge(settingsMap);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case ANDROID_COLUMN:
                return Asset.class;
            case IMPORT_COLUMN:
                return ImportSettings.class;
            case BUNDLE_COLUMN:
                return Asset.class;
            default:
                return super.getColumnClass(columnIndex);
        }
    }

    @Override
    public int getRowCount() {
        return assets.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AssetMergeNode node = assets.get(rowIndex);
        if (node == null) {
            return null;
        }
        switch (columnIndex) {
            case ANDROID_COLUMN:
                return node.getLeft();
            case IMPORT_COLUMN:
                return node.getSettings();
            case BUNDLE_COLUMN:
                return node.getRight();
            default:
                return null;
        }
    }

    /**
     * Returns the live row list; changes made through it fire no table events.
     */
    public List<AssetMergeNode> getAssets() {
        return assets;
    }

    /**
     * Returns null for a row outside the current range.
     */
    public AssetMergeNode getNode(int row) {
        if (row >= 0 && row < getRowCount()) {
            return assets.get(row);
        }
        return null;
    }

    /**
     * Only the kinds whose flag is on are changed, and rows without settings are skipped.
     */
    public void setRowsSelection(boolean selected) {
        for (AssetMergeNode node : assets) {
            ImportSettings settings = node.getSettings();
            if (settings != null) {
                if (bitmapEnabled) {
                    settings.setBitmapSelected(selected);
                }
                if (vectorEnabled) {
                    settings.setVectorSelected(selected);
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * The empty side of a one-sided row, and the import cell of an Android-only row, hold null and
     * so cannot be edited.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return getValueAt(rowIndex, columnIndex) != null;
    }
}
