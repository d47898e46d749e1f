package io.midemex.idea.plugin.asset.ui;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.model.merge.AssetMergeNode;
import io.midemex.idea.plugin.model.merge.AssetNameMapping;
import io.midemex.idea.plugin.model.merge.DrawableMergeType;
import io.midemex.idea.plugin.model.merge.ImportSettings;
import io.midemex.idea.plugin.service.UserPreferences;
import io.midemex.idea.plugin.service.VectorGraphicsService;
import io.midemex.idea.plugin.service.asset.AndroidProjectAssetsCollector;
import io.midemex.idea.plugin.service.asset.AssetService;
import io.midemex.idea.plugin.util.AssetUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.uiDesigner.core.GridConstraints.*;

public class AssetsImportDialog extends DialogWrapper {
    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private ThreeStateCheckBox mergeAllCheckBox;
    private JPanel svgPanel;
    private JPanel svgWarningPanel;
    private JLabel svgWarningLabel;
    private JTextPane mergeOutputPane;
    private JPanel outputPanel;
    private JBTable assetsTable;
    private JCheckBox vectorCheckBox;
    private JCheckBox bitmapCheckBox;
    private JPanel dpiPanel;
    private JPanel dpiSection;
    private JLabel dpiLabel;

    private Project project;
    private VirtualFile resDir;
    private Bundle bundle;
    private List<AssetMergeNode> mergeResults;
    private AssetTableModel model;
    private boolean androidProject;
    private boolean enableSvg;
    private boolean bundleHasVectorAssets;
    private Set<Scale> scales;
    private Set<String> idFilter;

    public AssetsImportDialog(Project project, VirtualFile resDir, Bundle bundle, Set<String> idFilter) {
        super(project, true);
        setupUi();
        scales = EnumSet.noneOf(Scale.class);
        this.project = project;
        this.resDir = resDir;
        this.bundle = bundle;
        this.idFilter = idFilter;

        Dimension d = UIUtils.sysScale(670, 400);
        scrollPane.setMinimumSize(d);
        scrollPane.setPreferredSize(d);
        UIUtils.setDefaultScrollIncrement(scrollPane);

        d = UIUtils.sysScale(-1, 100);
        outputPanel.setMinimumSize(d);
        outputPanel.setMaximumSize(d);

        assetsTable.setBackground(Theme.getBackgroundColor());
        setTitle("Import Assets into Project");
        this.getOKAction().putValue(Action.NAME, "Import");
        this.getCancelAction().putValue(Action.NAME, "Close");

        androidProject = PluginUtil.hasAndroidFacet(project);
        enableSvg = !androidProject || VectorGraphicsService.getInstance().isAvailable();
        bundleHasVectorAssets = bundle.getData().hasVectorAssets();
        svgPanel.setVisible(false);
        svgWarningLabel.setIcon(AllIcons.General.BalloonWarning);
        svgWarningPanel.setVisible(false);
        outputPanel.setVisible(false);

        UserPreferences.AssetImportDialog assetPrefs = UserPreferences.getInstance().getPrefs().getAssetImportDialog(bundle.getId());
        initDpiPanel(assetPrefs);

        mergeOutputPane.setBorder(BorderFactory.createLineBorder(Theme.getSeparatorColor()));
        mergeOutputPane.setFont(UIUtil.getLabelFont());

        mergeAllCheckBox.setModel(new JToggleButton.ToggleButtonModel() {
            @Override
            public boolean isSelected() {
                return mergeAllCheckBox.getState() == ThreeStateCheckBox.State.SELECTED;
            }

            @Override
            public void setSelected(boolean b) {
                mergeAllCheckBox.setState(
                        mergeAllCheckBox.getState() == ThreeStateCheckBox.State.SELECTED ?
                                ThreeStateCheckBox.State.NOT_SELECTED : ThreeStateCheckBox.State.SELECTED);
                fireStateChanged();
                fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
            }
        });

        mergeAllCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                model.setRowsSelection(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        vectorCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                model.setVectorEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        bitmapCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                UIUtils.enableComponents(dpiPanel, isSelected);
                dpiLabel.setEnabled(isSelected);
                model.setBitmapEnabled(isSelected);
            }
        });

        setOKActionEnabled(true);
        getRootPane().setDefaultButton(null);
    }

    public static void showDialog(Project project, Bundle bundle, Set<String> idFilter) {
        String defaultResDir = UserPreferences.getInstance().getPrefs().getDefaultAssetsResDir();
        VirtualFile resDir = UIUtils.chooseImportDirectory(project, defaultResDir);
        if (resDir == null) {
            return;
        }

        UserPreferences.getInstance().getPrefs().setDefaultAssetsResDir(resDir.getPath());

        List<AssetMergeNode> mergeResults = AssetService.getInstance().mergeAssets(project, resDir, bundle, idFilter);
        if (mergeResults.isEmpty()) {
            Messages.showMessageDialog(project, "The design does not contain any assets to import.", "No Assets Found", null);
            return;
        }

        AssetsImportDialog importDialog = new AssetsImportDialog(project, resDir, bundle, idFilter);
        importDialog.init();
        importDialog.setMergeResults(mergeResults);
        importDialog.show();
    }

    private void setMergeResults(List<AssetMergeNode> mergeResults) {
        this.mergeResults = mergeResults != null ? mergeResults : Collections.<AssetMergeNode>emptyList();
        if (androidProject) {
            boolean validNames = true;
            List<Asset> invalidNamedAssets = Lists.newArrayList();
            for (AssetMergeNode node : this.mergeResults) {
                Asset drawableAsset = node.getRight();
                if (drawableAsset != null && !drawableAsset.getAlias().matches("[a-z0-9_]+(\\.9)?")) {
                    validNames = false;
                    invalidNamedAssets.add(drawableAsset);
                }
            }

            if (!validNames && Messages.showYesNoDialog(
                    "Some assets have names that are invalid for Android resources.\nShould we try to rename it for you?",
                    "Invalid Asset Names", null) == Messages.OK) {
                AssetNameMapping nameMapping = AssetNameMapping.getInstance(project);
                for (Asset drawableAsset : invalidNamedAssets) {
                    String sourceName = drawableAsset.getName();
                    String alias = AssetUtil.normalizeAndroidResourceName(sourceName, true);
                    drawableAsset.setAlias(alias);
                    nameMapping.mapping.put(sourceName, alias);
                }
            }
        }

        model.clear();
        model.setValues(this.mergeResults, bundle, idFilter !=null && !idFilter.isEmpty());

        UserPreferences.AssetImportDialog assetPrefs = UserPreferences.getInstance().getPrefs().getAssetImportDialog(bundle.getId());
        if (assetPrefs != null) {
            vectorCheckBox.setSelected(assetPrefs.isImportVector());
            bitmapCheckBox.setSelected(assetPrefs.isImportBitmap());
        } else {
            vectorCheckBox.setSelected(true);
            bitmapCheckBox.setSelected(true);
        }
    }

    private void enableSvgOptions() {
        svgPanel.setVisible(true);
        outputPanel.setVisible(androidProject);
    }

    private void setOutputText(String text) {
        mergeOutputPane.setText(text);
    }

    public void enableSvgWarning() {
        svgWarningPanel.setVisible(true);
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[] { getOKAction(), getCancelAction() };
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        if (bundleHasVectorAssets) {
            if (enableSvg) {
                enableSvgOptions();
            } else {
                enableSvgWarning();
            }
        }

        return mainPanel;
    }

    private void initDpiPanel(UserPreferences.AssetImportDialog assetPrefs) {
        dpiPanel.setLayout(new FlowLayout(FlowLayout.LEFT, UIUtils.sysScale(5), UIUtils.sysScale(5)));
        scales.clear();
        Set<Scale> scalePrefs = assetPrefs != null ? assetPrefs.getScales() : null;
        List<Scale> platformScales = Scale.byPlatform(bundle.getType());
        Set<Scale> projectScales = AndroidProjectAssetsCollector.getProjectScales(platformScales, resDir);
        for (final Scale scale : platformScales) {
            final JBCheckBox checkBox = new JBCheckBox(scale.getName(), true);
            if (scalePrefs == null && (projectScales.isEmpty() || projectScales.contains(scale)) ||
                    scalePrefs != null && scalePrefs.contains(scale)) {
                scales.add(scale);
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }

            checkBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    if (checkBox.isSelected()) {
                        scales.add(scale);
                    } else {
                        scales.remove(scale);
                    }
                }
            });

            dpiPanel.add(checkBox);
        }

        UIUtils.enableComponents(dpiPanel, false);
        dpiLabel.setEnabled(false);
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    private Set<DrawableMergeType> getDrawableMergeTypes() {
        Set<DrawableMergeType> mergeTypes = EnumSet.noneOf(DrawableMergeType.class);
        if (bitmapCheckBox.isSelected()) {
            mergeTypes.add(DrawableMergeType.BITMAP);
        }
        if (enableSvg && bundleHasVectorAssets && vectorCheckBox.isSelected()) {
            mergeTypes.add(DrawableMergeType.VECTOR);
        }
        return mergeTypes;
    }

    @Override
    protected void doOKAction() {
        merge();
    }

    private void merge() {
        if (androidProject && !isValid()) {
            return;
        }

        savePrefs();
        Set<DrawableMergeType> mergeTypes = getDrawableMergeTypes();
        if (mergeTypes.isEmpty()) {
            return;
        }

        final List<AssetService.ImportAsset> copyFiles = Lists.newLinkedList();
        final AssetNameMapping nameMapping = AssetNameMapping.getInstance(project);

        List<AssetMergeNode> selected = Lists.newArrayListWithExpectedSize(model.getRowCount());
        for (int i = 0; i < model.getRowCount(); i++) {
            AssetMergeNode node = model.getNode(i);
            if (node.hasSelected()) {
                selected.add(node);
            }
        }

        for (AssetMergeNode node : selected) {
            Asset asset = node.getRight();
            if (asset == null) {
                continue;
            }

            ImportSettings settings = node.getSettings();
            if (settings == null) {
                continue;
            }

            if (mergeTypes.contains(DrawableMergeType.VECTOR) && settings.isVectorSelected() && asset.getVectorImage() != null) {
                AssetService.ImportAsset file = new AssetService.ImportAsset();
                file.setFile(asset.getVectorImage());
                file.setName(asset.getAlias());
                copyFiles.add(file);
            }

            if (mergeTypes.contains(DrawableMergeType.BITMAP) && settings.isBitmapSelected()) {
                for (Scale scale : scales) {
                    VirtualFile image = asset.getImages().get(scale);
                    if (image != null) {
                        AssetService.ImportAsset filedata = new AssetService.ImportAsset();
                        filedata.setFile(image);
                        filedata.setName(asset.getAlias());
                        filedata.setScale(scale);
                        copyFiles.add(filedata);
                    }
                }
            }

            if (!StringUtil.equals(asset.getAlias(), asset.getName())) {
                nameMapping.mapping.put(asset.getName(), asset.getAlias());
            }
        }

        final Map<VirtualFile, Pair<String, String>> moveFiles = Maps.newHashMapWithExpectedSize(model.getRowCount() * (scales.size() + 1));
        for (int i = 0; i < model.getRowCount(); i++) {
            AssetMergeNode node = model.getNode(i);
            Asset asset = node.getLeft();
            if (asset == null || StringUtil.equals(asset.getAlias(), asset.getName())) {
                continue;
            }

            Pair<String, String> renaming = Pair.create(asset.getName(), asset.getAlias());
            if (asset.getVectorImage() != null) {
                moveFiles.put(asset.getVectorImage(), renaming);
            }

            for (Map.Entry<Scale, VirtualFile> dataFileEntry : asset.getImages().entrySet()) {
                VirtualFile image = dataFileEntry.getValue();
                if (image != null) {
                    moveFiles.put(image, renaming);
                }
            }
        }

        new ConditionalLaterInvocator() {
            @Override
            public void execute() {
                AssetService assetService = AssetService.getInstance();
                StringBuilder resultBuilder = new StringBuilder();
                String message;
                try {
                    resultBuilder.append(assetService.importAssets(project, resDir, moveFiles, copyFiles));
                    if (resultBuilder.length() == 0) {
                        message = "Assets are successfully imported.";
                    } else {
                        setOutputText(resultBuilder.toString());
                        message = "Assets are imported. See the output for details.";
                    }
                } catch (IOException ioe) {
                    message = "Cannot write to the resources directory: " + resDir;
                }

                Messages.showMessageDialog(message, "Assets Import", null);
                if (resultBuilder.length() == 0) {
                    AssetsImportDialog.super.doOKAction();
                } else {
                    LocalFileSystem.getInstance().refresh(false);
                    setMergeResults(assetService.mergeAssets(project, resDir, bundle, idFilter));
                }
            }
        }.start();
    }

    private void savePrefs() {
        UserPreferences.AssetImportDialog assetPrefs = UserPreferences.getInstance().getPrefs().getAssetImportDialog(bundle.getId());
        if (assetPrefs == null) {
            assetPrefs = new UserPreferences.AssetImportDialog();
        }
        assetPrefs.setScales(scales);
        assetPrefs.setImportVector(vectorCheckBox.isSelected());
        assetPrefs.setImportBitmap(bitmapCheckBox.isSelected());

        if (idFilter == null || idFilter.isEmpty()) {
            assetPrefs.setSelectAll(mergeAllCheckBox.isSelected());
        }
        Map<String, Boolean> bitmapAssets = new HashMap<>(model.getRowCount());
        Map<String, Boolean> vectorAssets = new HashMap<>(model.getRowCount());
        for (int i = 0; i < model.getRowCount(); i++) {
            AssetMergeNode node = model.getNode(i);
            if (node.getRight() == null || node.getSettings() == null) {
                continue;
            }
            ImportSettings settings = node.getSettings();
            if (assetPrefs.isImportBitmap() && settings.isBitmapSelected()) {
                bitmapAssets.put(node.getRight().getAlias(), true);
            }
            if (assetPrefs.isImportVector() && settings.isVectorSelected()) {
                vectorAssets.put(node.getRight().getAlias(), true);
            }
        }
        assetPrefs.setBitmapAssets(bitmapAssets.isEmpty() ? null : bitmapAssets);
        assetPrefs.setVectorAssets(vectorAssets.isEmpty() ? null : vectorAssets);

        UserPreferences.getInstance().getPrefs().setAssetImportDialog(assetPrefs, bundle.getId());

    }

    private boolean isValid() {
        for (AssetMergeNode assetInfo : model.getAssets()) {
            if (!assetInfo.isValid() && assetInfo.hasSelected()) {
                int index = model.getAssets().indexOf(assetInfo);
                assetsTable.setRowSelectionInterval(index, index);
                assetsTable.scrollRectToVisible(assetsTable.getCellRect(index, 0, true));
                String message;
                if (assetInfo.getName().matches("[a-z0-9_]+(\\.9)?")) {
                    message = "Duplicate asset name '" + assetInfo.getName() + "'.";
                } else {
                    message = "Asset name '" + assetInfo.getName() + "' doesn't conform Android resource naming requirements.";
                }
                Messages.showMessageDialog(message, "Assets Import", null);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void dispose() {
        super.dispose();
        resDir = null;
        bundle = null;
    }

    private void createUIComponents() {
        model = new AssetTableModel();
        AssetCellRenderer assetCellRenderer = new AssetCellRenderer(model);
        ImportCellRenderer cellRenderer = new ImportCellRenderer(model);
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        TableColumn blankColumn = new TableColumn(0, UIUtils.sysScale(250), assetCellRenderer, assetCellRenderer);
        blankColumn.setHeaderValue("In Project");
        columnModel.addColumn(blankColumn);

        TableColumn importColumn = new TableColumn(1, UIUtils.sysScale(70), cellRenderer, cellRenderer);
        columnModel.addColumn(importColumn);

        TableColumn withAssetColumn = new TableColumn(2, UIUtils.sysScale(250), assetCellRenderer, assetCellRenderer);
        withAssetColumn.setHeaderValue("In Design");
        columnModel.addColumn(withAssetColumn);

        assetsTable = new JBTable(model, columnModel);
        Dimension size = UIUtils.sysScale(670, 400);
        assetsTable.setPreferredScrollableViewportSize(size);

        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                int allSelectableCount = 0;
                int selectableCount = 0;
                int selectedCount = 0;
                for (AssetMergeNode assetInfo : model.getAssets()) {
                    ImportSettings importSettings = assetInfo.getSettings();
                    if (importSettings == null) {
                        continue;
                    }

                    boolean hasSelectableAsset =
                            (model.isBitmapEnabled() && importSettings.isBitmapAvailable())
                                    || (model.isVectorEnabled() && importSettings.isVectorAvailable());
                    if (hasSelectableAsset) {
                        allSelectableCount++;
                        if ((model.isBitmapEnabled() && importSettings.isBitmapAvailable() && importSettings.isBitmapSelected())
                                || (model.isVectorEnabled() && importSettings.isVectorAvailable() && importSettings.isVectorSelected())) {
                            selectableCount++;
                        } else {
                            continue;
                        }

                        if (!((model.isBitmapEnabled() && importSettings.isBitmapAvailable() && !importSettings.isBitmapSelected())
                                || (model.isVectorEnabled() && importSettings.isVectorAvailable() && !importSettings.isVectorSelected()))) {
                            selectedCount++;
                        }
                    }
                }

                if (selectableCount == 0) {
                    mergeAllCheckBox.setState(ThreeStateCheckBox.State.NOT_SELECTED);
                } else if (selectedCount == allSelectableCount) {
                    mergeAllCheckBox.setState(ThreeStateCheckBox.State.SELECTED);
                } else {
                    mergeAllCheckBox.setState(ThreeStateCheckBox.State.DONT_CARE);
                }

                setOKActionEnabled(selectableCount != 0);
            }
        });
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUi() {
        createUIComponents();
        final JPanel rootPanel;
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainPanel = rootPanel;
        svgPanel = new JPanel();
        svgPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(svgPanel, new GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        svgPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        JLabel typesLabel;
        typesLabel = new JLabel();
        typesLabel.setText("Drawable types:");
        svgPanel.add(typesLabel, new GridConstraints(0, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null, 0, false));
        JCheckBox vectorBox;
        vectorBox = new JCheckBox();
        vectorCheckBox = vectorBox;
        vectorBox.setSelected(false);
        vectorBox.setText("Vector (SVG)");
        svgPanel.add(vectorBox, new GridConstraints(0, 1, 1, 1, ANCHOR_CENTER, FILL_NONE, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null, 0, false));
        JCheckBox bitmapBox;
        bitmapBox = new JCheckBox();
        bitmapCheckBox = bitmapBox;
        bitmapBox.setSelected(false);
        bitmapBox.setText("Bitmap (PNG)");
        svgPanel.add(bitmapBox, new GridConstraints(0, 2, 1, 1, ANCHOR_CENTER, FILL_NONE, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel warningPanel;
        warningPanel = new JPanel();
        warningPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        svgWarningPanel = warningPanel;
        rootPanel.add(warningPanel, new GridConstraints(1, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        JLabel warningLabel;
        warningLabel = new JLabel();
        svgWarningLabel = warningLabel;
        warningLabel.setText("<html>The design has SVG assets. Converting them into Vector Drawables is possible in Android Studio environment only.</html>");
        warningPanel.add(warningLabel, new GridConstraints(0, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel outputSection;
        outputSection = new JPanel();
        outputSection.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        outputPanel = outputSection;
        rootPanel.add(outputSection, new GridConstraints(4, 0, 1, 1, ANCHOR_SOUTH, FILL_HORIZONTAL, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        JLabel outputLabel;
        outputLabel = new JLabel();
        outputLabel.setText("Conversion output:");
        outputSection.add(outputLabel, new GridConstraints(0, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JScrollPane outputScrollPane;
        outputScrollPane = new JScrollPane();
        outputScrollPane.setHorizontalScrollBarPolicy(31);
        outputScrollPane.setVerticalScrollBarPolicy(20);
        outputSection.add(outputScrollPane, new GridConstraints(1, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        JTextPane outputPane;
        outputPane = new JTextPane();
        mergeOutputPane = outputPane;
        outputPane.setEditable(true);
        outputPane.setVisible(true);
        outputScrollPane.setViewportView(outputPane);
        final JScrollPane assetsScrollPane;
        assetsScrollPane = new JScrollPane();
        scrollPane = assetsScrollPane;
        assetsScrollPane.setHorizontalScrollBarPolicy(31);
        rootPanel.add(assetsScrollPane, new GridConstraints(3, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH, SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        JTable table;
        table = assetsTable;
        table.setShowHorizontalLines(true);
        table.setShowVerticalLines(true);
        assetsScrollPane.setViewportView(table);
        final JPanel dpiRow;
        dpiRow = new JPanel();
        dpiRow.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), 0, 0, false, false));
        dpiSection = dpiRow;
        rootPanel.add(dpiRow, new GridConstraints(2, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        JLabel dpiTitle;
        dpiTitle = new JLabel();
        dpiLabel = dpiTitle;
        dpiTitle.setText("DPIs:");
        dpiRow.add(dpiTitle, new GridConstraints(0, 0, 1, 1, ANCHOR_WEST, FILL_NONE, SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null, 0, false));
        JPanel dpiFlow;
        dpiFlow = new JPanel();
        dpiPanel = dpiFlow;
        dpiFlow.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        dpiRow.add(dpiFlow, new GridConstraints(0, 1, 1, 1, ANCHOR_CENTER, FILL_BOTH, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        dpiRow.add(new Spacer(), new GridConstraints(0, 2, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL, SIZEPOLICY_CAN_GROW | SIZEPOLICY_WANT_GROW, SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        ThreeStateCheckBox selectAllBox;
        selectAllBox = new ThreeStateCheckBox();
        mergeAllCheckBox = selectAllBox;
        selectAllBox.setHorizontalTextPosition(10);
        selectAllBox.setIconTextGap(3);
        selectAllBox.setSelected(true);
        selectAllBox.setText("Select all:");
        dpiRow.add(selectAllBox, new GridConstraints(0, 3, 1, 1, ANCHOR_EAST, FILL_NONE, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK | SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
