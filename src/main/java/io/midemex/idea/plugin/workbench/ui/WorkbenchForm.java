/*
 * Abstract base form holding the project and bundle model for subclasses. It defaults to the
 * layers view mode, reports itself as importable, and has empty search and import actions.
 * Subclasses must define isEmpty.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.ViewMode;

public abstract class WorkbenchForm extends DisposableForm {
    protected Project project;
    protected BundleModel bundleModel;

    public WorkbenchForm(Project project, BundleModel bundleModel) {
        this.project = project;
        this.bundleModel = bundleModel;
    }

    public ViewMode getViewMode() {
        return ViewMode.LAYERS;
    }

    public void searchAction(String request) {
    }

    public void importAction() {
    }

    public boolean isImportable() {
        return true;
    }

    public abstract boolean isEmpty();
}
