/*
 * Android-specific layer info form whose only change to its parent is that showing or hiding the
 * inherited generateStylePanel takes effect directly through setVisible.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

public class AndroidLayerInfoForm extends LayerInfoForm {

    public AndroidLayerInfoForm(Project apiProject, BundleModel bundleModel, WorkbenchInfo info) {
        super(apiProject, bundleModel, info);
    }

    @Override
    public void setGenerateStyleVisible(boolean visible) {
        generateStylePanel.setVisible(visible);
    }
}
