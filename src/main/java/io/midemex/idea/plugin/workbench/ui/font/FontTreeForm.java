package io.midemex.idea.plugin.workbench.ui.font;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.WideSelectionTreeUI;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.common.ui.FontsMergeDialog;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.BrandbookColor;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.ParagraphStyleRange;
import io.midemex.idea.plugin.model.api.Text;
import io.midemex.idea.plugin.model.api.TextStyle;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;
import io.midemex.idea.plugin.util.Colors;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.WorkbenchForm;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.android.facet.AndroidFacet;

public class FontTreeForm extends WorkbenchForm {
    private JPanel mainPanel;
    private JScrollPane scrollPane;

    private JTree fontTree;
    private ProjectModel projectModel;
    private WorkbenchInfo info;
    private FontTreeCellRenderer renderer;
    private MyTreeUI treeUI;

    public FontTreeForm(Project project, ProjectModel projectModel, BundleModel bundleModel) {
        super(project, bundleModel);
        this.projectModel = projectModel;
        $$$setupUI$$$();
        UIUtils.setBackgroundForComponent(mainPanel, UIUtil.getListBackground());
        UIUtils.setDefaultScrollIncrement(scrollPane);

        scrollPane.setBorder(null);
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                redrawTree();
            }
        });

        fontTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                redrawTree();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                redrawTree();
            }
        });

        fontTree.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                highlightLayers(fontTree.getPathForLocation(e.getX(), e.getY()));
            }
        });
        fontTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                highlightLayers(null);
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return fontTree.getModel().getChildCount(fontTree.getModel().getRoot()) < 1;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    private void highlightLayers(final TreePath treePath) {
        if (treePath == null) {
            info.setHighlightedLayers(null);
            return;
        }

        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        if (node.getUserObject() instanceof TextColor) {
            info.setHighlightedLayers(((TextColor) node.getUserObject()).getLayers());
        } else if (node.getUserObject() instanceof FontItem) {
            FontItem fontItem = (FontItem) node.getUserObject();
            Set<Layer> layers = AssetUtil.findLayersById(bundleModel.getBundle(), fontItem.getUsages());
            info.setHighlightedLayers(layers);
        } else {
            info.setHighlightedLayers(null);
        }
    }

    private void createUIComponents() {
        info = MidemexManager.getInstance(project).getWorkbenchInfo();
        fontTree = new Tree(createTreeModel(bundleModel.getBundle()));
        renderer = new FontTreeCellRenderer(projectModel, !PluginUtil.hasAndroidFacet(project));
        fontTree.setCellRenderer(renderer);
        fontTree.setRootVisible(false);
        fontTree.setShowsRootHandles(false);
        fontTree.setToggleClickCount(1);
        fontTree.setRowHeight(0);
        treeUI = new MyTreeUI();
        fontTree.setUI(treeUI);
        treeUI.setLeftChildIndent(0);
        treeUI.setRightChildIndent(0);

        fontTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                redrawTree();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                redrawTree();
            }
        });
    }

    private void redrawTree() {
        renderer.updateRendererSize(scrollPane.getViewport().getSize());
        treeUI.invalidateSizeCache();
        fontTree.repaint();
    }

    private TreeModel createTreeModel(Bundle bundle) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(bundle, true);
        DefaultTreeModel treeModel = new DefaultTreeModel(node, true);
        for (FontItem fontItem : bundle.getData().getFonts()) {
            if (fontItem == null) {
                continue;
            }
            DefaultMutableTreeNode fontNode = new DefaultMutableTreeNode(fontItem, true);
            getTreeLeafs(bundle.getData().getLayers(), fontNode, AssetUtil.getFontId(fontItem, bundle.getSource()));
            if (fontNode.getChildCount() > 0) {
                node.insert(fontNode, node.getChildCount());
            }
        }

        return treeModel;
    }

    private void getTreeLeafs(List<Layer> layers, MutableTreeNode parent, String fontId) {
        if (layers == null) {
            return;
        }

        for (Layer layer : layers) {
            getTreeLeafs(layer.getLayers(), parent, fontId);

            if (layer.getText() == null) {
                continue;
            }

            Text text = layer.getText();

            if (text.getTextStyleRange() == null) {
                continue;
            }

            for (TextStyleRange textStyleRange : text.getTextStyleRange()) {
                if (textStyleRange == null || textStyleRange.getTextStyle() == null) {
                    continue;
                }

                TextStyle textStyle = textStyleRange.getTextStyle();

                final String styleFontId = AssetUtil.getFontId(textStyle, bundleModel.getBundle().getSource());
                if (fontId.equals(styleFontId)) {
                    addTextColor(parent, layer, textStyleRange);
                }
            }
        }
    }

    private void addTextColor(MutableTreeNode parent, Layer layer, TextStyleRange textStyleRange) {
        if (textStyleRange.getTextStyle().getColor() == null) {
            return;
        }

        TextColor textColor = new TextColor();
        textColor.addLayer(layer);
        textColor.setColor(textStyleRange.getTextStyle().getColor());

        ColorItem colorItem = AssetUtil.findColor(projectModel.getProject(), textColor.getColor());
        if (colorItem != null) {
            textColor.setColorName(colorItem.getName());
            textColor.setBrandbookColor(colorItem instanceof BrandbookColor);
        } else {
            textColor.setColorName(Colors.getColorName(textColor.getColor()));
            textColor.setBrandbookColor(false);
        }

        ParagraphStyleRange paragraphStyleRange =
                AssetUtil.findParagraphStyleRange(
                        layer.getText().getParagraphStyleRange(),
                        textStyleRange.getFrom(),
                        textStyleRange.getTo());

        if (paragraphStyleRange != null && paragraphStyleRange.getParagraphStyle() != null) {
            textColor.setTextAlign(paragraphStyleRange.getParagraphStyle().getAlign());
        }

        textColor.setInnerTextSize(info.calculateSpSize(textStyleRange, layer.getText().getTransform()));
        textColor.setTextSize(info.getSpLabel(textColor.getInnerTextSize()));

        boolean unique = true;
        if (parent.getChildCount() > 0) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);
                TextColor tc = (TextColor) node.getUserObject();
                if (tc.equals(textColor)) {
                    tc.addLayer(layer);
                    unique = false;
                    break;
                }
            }
        }

        if (unique) {
            parent.insert(new DefaultMutableTreeNode(textColor, false), parent.getChildCount());
        }
    }

    public void updateTextColors() {
        if (isEmpty()) {
            return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) fontTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            TreeNode fontNode = root.getChildAt(i);
            for (int j = 0; j < fontNode.getChildCount(); j++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fontNode.getChildAt(j);
                TextColor tc = (TextColor) node.getUserObject();
                tc.setTextSize(info.getSpLabel(tc.getInnerTextSize()));
            }
        }
    }

    @Override
    public void searchAction(String request) {
        renderer.setSearchText(request);
        if (!StringUtil.isEmpty(request)) {
            request = request.toLowerCase();
            List<TreePath> paths = new ArrayList<>();
            findPaths(paths, (DefaultMutableTreeNode) fontTree.getModel().getRoot(), request);
            for (TreePath path : paths) {
                fontTree.expandPath(path.getParentPath());
                fontTree.scrollPathToVisible(path);
            }
        }
        fontTree.revalidate();
        fontTree.repaint();
    }

    private void findPaths(List<TreePath> paths, DefaultMutableTreeNode node, String text) {
        Object obj = node.getUserObject();
        String name = null;
        if (obj instanceof FontItem) {
            FontItem fontItem = (FontItem) obj;
            name = AssetUtil.getFontName(fontItem);
        } else if (obj instanceof TextColor) {
            TextColor textColor = (TextColor) obj;
            name = textColor.getColorName();
        }

        TreePath path = checkAddPath(name, node, text);
        if (path != null) {
            paths.add(path);
        }

        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                findPaths(paths, (DefaultMutableTreeNode) node.getChildAt(i), text);
            }
        }
    }

    private TreePath checkAddPath(String name, DefaultMutableTreeNode node, String text) {
        if (name != null && name.toLowerCase().contains(text)) {
            final DefaultTreeModel treeModel = (DefaultTreeModel) fontTree.getModel();
            return new TreePath(treeModel.getPathToRoot(node));
        }
        return null;
    }

    @Override
    public void importAction() {
        if (!PluginUtil.hasAndroidFacet(project)) {
            Midemex.notify("Import functionality is available for properly built Android projects", MessageType.WARNING);
            return;
        }
        if (!UIUtils.bundleHasFontFiles(UIController.getInstance(project).getCurrentProject(), bundleModel)) {
            Messages.showMessageDialog("The design does not have font files to import.", "Import Fonts", null);
            return;
        }
        AndroidFacet facet = UIUtils.chooseAndroidFacet(project);
        if (facet == null) {
            return;
        }
        new FontsMergeDialog(facet, bundleModel).show();
    }

    private class MyTreeUI extends WideSelectionTreeUI {
        private MyTreeUI() {
            super(false, Conditions.alwaysFalse());
        }

        @Override
        protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
            return false;
        }

        public void invalidateSizeCache() {
            if (treeState != null) {
                treeState.invalidateSizes();
            }
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        scrollPane = new JScrollPane();
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setViewportView(fontTree);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
