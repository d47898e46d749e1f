/*
 * Builds the form that picks an Android module, one or two resource file names and the values
 * directories to write into, and reads those choices back. The module combo box is filled from the
 * project's Android facets. Each change of module, and the constructor's last step, rebuild the
 * directory check boxes through updateDirs. The getters trim the typed names and list the checked
 * directories in the order shown. doValidate checks the module, then each file name, then the
 * directories, and returns the first problem or null.
 */
package io.midemex.idea.plugin.common.ui;

import com.android.resources.ResourceFolderType;
import com.android.resources.ResourceType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.PluginUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.android.facet.AndroidFacet;

/**
 * Body of CreateXmlResourceDialog: the Android module, the values directories of its main res
 * directory and the names of the one or two resource files to create.
 */
public class CreateXmlResourcePanel {
    /**
     * Always listed first and checked by default, even when the module has no res directory.
     */
    private static final String VALUES_DIR = "values";

    private final JPanel panel;
    private final JComboBox<Module> moduleComboBox;
    private final JPanel dirsPanel;
    /**
     * Cleared and refilled together with dirsPanel in updateDirs, so getDirNames reads only the
     * current module's boxes.
     */
    private final List<JCheckBox> dirCheckBoxes = new ArrayList<>();
    private final JTextField res1FileField;
    private final JTextField res2FileField;

    public CreateXmlResourcePanel(Project project, ResourceType type1, ResourceType type2) {
        moduleComboBox = new JComboBox<>();
        for (AndroidFacet facet : PluginUtil.findAndroidFacets(project)) {
            moduleComboBox.addItem(facet.getModule());
        }
        moduleComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows the module name in place of Module.toString; a null value renders as an
                // empty string.
                String name = value != null ? ((Module) value).getName() : "";
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        });
        // Fires on each change of selection and replaces the directory list with the chosen
        // module's.
        moduleComboBox.addActionListener(e -> updateDirs());

        dirsPanel = new JPanel();
        dirsPanel.setLayout(new BoxLayout(dirsPanel, BoxLayout.Y_AXIS));

        res1FileField = new JTextField(getDefaultFileName(type1), 20);
        // A null second type means a one-file form: its field, row and check are skipped, and
        // getRes2FileName returns null.
        res2FileField = type2 != null ? new JTextField(getDefaultFileName(type2), 20) : null;

        panel = new JPanel(new GridBagLayout());
        // Rows are numbered in turn, so the optional second file row moves Directories down by
        // one.
        int row = 0;
        addRow("Module:", moduleComboBox, row++);
        addRow(type1.getDisplayName() + " file name:", res1FileField, row++);
        if (res2FileField != null) {
            addRow(type2.getDisplayName() + " file name:", res2FileField, row++);
        }
        addRow("Directories:", dirsPanel, row);

        // The listener was added after the items, so filling the box did not call it; this call
        // fills the first list.
        updateDirs();
    }

    private static String getDefaultFileName(ResourceType type) {
        String name = CompatibilityUtil.getDefaultResourceFileName(type);
        // Fallback name, e.g. a type whose name is color gives colors.xml.
        return name != null ? name : type.getName() + "s.xml";
    }

    private void addRow(String label, JComponent component, int row) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        // Label column: anchored top-left, with an 8-pixel right inset as the gap before the
        // component.
        c.insets = new Insets(3, 0, 3, 8);
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(new JLabel(label), c);
        // The component column takes all the extra width and stretches across it.
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 0, 3, 0);
        panel.add(component, c);
    }

    /**
     * Lists "values" and the existing qualified values directories of the chosen module; only
     * "values" is selected at first.
     */
    private void updateDirs() {
        dirsPanel.removeAll();
        dirCheckBoxes.clear();

        List<String> dirNames = new ArrayList<>();
        dirNames.add(VALUES_DIR);
        Module module = getModule();
        AndroidFacet facet = module != null ? AndroidFacet.getInstance(module) : null;
        VirtualFile resDir = facet != null ? PluginUtil.getFacetResDir(facet) : null;
        if (resDir != null) {
            for (VirtualFile dir : CompatibilityUtil.getResourceSubdirs(ResourceFolderType.VALUES, resDir)) {
                // Skips names already listed, so the plain values directory found on disk is not
                // shown twice.
                if (!dirNames.contains(dir.getName())) {
                    dirNames.add(dir.getName());
                }
            }
        }
        for (String dirName : dirNames) {
            // Only the plain values box starts checked; qualified ones such as values-fr start
            // unchecked.
            JCheckBox checkBox = new JCheckBox(dirName, VALUES_DIR.equals(dirName));
            dirCheckBoxes.add(checkBox);
            dirsPanel.add(checkBox);
        }
        // revalidate and repaint are needed after children are removed from and added to a panel
        // that may already be showing.
        dirsPanel.revalidate();
        dirsPanel.repaint();
    }

    public JComponent getPanel() {
        return panel;
    }

    public Module getModule() {
        return (Module) moduleComboBox.getSelectedItem();
    }

    public List<String> getDirNames() {
        List<String> dirNames = new ArrayList<>();
        for (JCheckBox checkBox : dirCheckBoxes) {
            if (checkBox.isSelected()) {
                dirNames.add(checkBox.getText());
            }
        }
        return dirNames;
    }

    public String getRes1FileName() {
        return StringUtil.trim(res1FileField.getText());
    }

    public String getRes2FileName() {
        return res2FileField != null ? StringUtil.trim(res2FileField.getText()) : null;
    }

    public ValidationInfo doValidate() {
        // With no Android facet in the project the combo box is empty, so this check comes first.
        if (getModule() == null) {
            return new ValidationInfo("The project has no Android module", moduleComboBox);
        }
        // Checks stop at the first failure, so only one message is shown at a time.
        ValidationInfo info = validateFileName(res1FileField);
        if (info == null && res2FileField != null) {
            info = validateFileName(res2FileField);
        }
        if (info == null && getDirNames().isEmpty()) {
            info = new ValidationInfo("Choose at least one directory", dirsPanel);
        }
        return info;
    }

    private ValidationInfo validateFileName(JTextField field) {
        String name = StringUtil.trim(field.getText());
        // Rejects an empty name, one that does not end with .xml and one with a slash, e.g.
        // "strings" or "a/strings.xml"; a bare ".xml" passes.
        if (StringUtil.isEmpty(name) || !name.endsWith(".xml") || name.contains("/")) {
            return new ValidationInfo("Enter a file name ending with .xml", field);
        }
        return null;
    }
}
