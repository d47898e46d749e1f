/*
 * Shows a dialog that asks the user where to create one or two XML resource files of the given
 * resource types, and then reports their choices. The form itself is a CreateXmlResourcePanel, and
 * every getter here delegates to it. The constructor's init() call builds the north and center
 * panels, so the info label and the resource panel are in place once construction finishes.
 */
package io.midemex.idea.plugin.common.ui;

import com.android.resources.ResourceType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import io.midemex.idea.plugin.PluginUtil;

import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateXmlResourceDialog extends DialogWrapper {

    private Project project;
    private ResourceType resourceType;
    private ResourceType secondResourceType;
    private CreateXmlResourcePanel resourcePanel;
    private JLabel infoLabel;

    public CreateXmlResourceDialog(Project project, String title, ResourceType type) {
        // No second resource type is passed on, so the panel is built for a single type.
        this(project, title, type, null);
    }

    public CreateXmlResourceDialog(Project project, String title, ResourceType type1, ResourceType type2) {
        super(project);
        this.setTitle(title);
        this.project = project;
        this.resourceType = type1;
        this.secondResourceType = type2;
        // The OK button is renamed before init() builds the buttons, so it is created with the
        // "Create" label.
        this.getOKAction().putValue(Action.NAME, "Create");
        this.init();
    }

    public void setInfo(String info) {
        // Wrapping the text in html tags makes the JLabel render it as HTML, so it can wrap and
        // use markup.
        infoLabel.setText("<html>" + info + "</html>");
    }

    public Module getModule() {
        return this.resourcePanel.getModule();
    }

    /**
     * Takes the module currently chosen in the panel, looks up its Android facet and gets the res
     * directory path from it.
     */
    public String getResDirecrotyPath() {
        Module module = this.getModule();
        AndroidFacet facet = AndroidFacet.getInstance(module);
        return PluginUtil.getResDirString(facet);
    }

    public List<String> getDirNames() {
        return this.resourcePanel.getDirNames();
    }

    public String getRes1FileName() {
        return this.resourcePanel.getRes1FileName();
    }

    public String getRes2FileName() {
        return this.resourcePanel.getRes2FileName();
    }

    @Override
    @Nullable
    protected ValidationInfo doValidate() {
        // A non-null result from the panel shows its error and disables OK. A null result means
        // the input is valid.
        return this.resourcePanel.doValidate();
    }

    @Override
    @NotNull
    protected Action[] createActions() {
        // Only OK and Cancel are shown, which leaves out the default Help button.
        return new Action[] {getOKAction(), getCancelAction()};
    }

    @Override
    @Nullable
    protected JComponent createNorthPanel() {
        this.infoLabel = new JLabel();
        this.infoLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        return this.infoLabel;
    }

    @Override
    @Nullable
    protected JComponent createCenterPanel() {
        this.resourcePanel = new CreateXmlResourcePanel(this.project, this.resourceType, this.secondResourceType);
        return this.resourcePanel.getPanel();
    }
}
