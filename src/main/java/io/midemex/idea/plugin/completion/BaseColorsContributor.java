/*
 * Shared base for completion contributors that offer the current bundle's colours as lookup
 * entries. Subclasses decide where completion applies and then call addLookupElements. That method
 * reads the bundle from the project's UIController and adds one entry per colour that has a value.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.service.UIController;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public abstract class BaseColorsContributor extends CompletionContributor {
    private static final int ICON_SIZE = 16;

    /**
     * Returns without adding anything when the project, current bundle, bundle data or colour list
     * is null. Colours with a null value are skipped; every other colour adds one entry.
     */
    protected void addLookupElements(Project project, CompletionResultSet resultSet){
        BundleModel bundle;
        if(project == null) return;
        if((bundle = UIController.getInstance(project).getCurrentBundle()) == null) return;
        if(bundle.getBundle().getData() == null) return;
        BundleData bundleData = bundle.getBundle().getData();
        if(bundleData.getColors() == null) return;
        for (ColorItem color : bundleData.getColors()) {
            if(color.getColor() == null) continue;
            resultSet.addElement(createLookupElement(color, bundle.getBundle().getName()));
        }
    }

    /**
     * The inserted text is the colour string. The icon is a 16 by 16 square filled with the colour
     * object each time it is painted, and the bundle name is shown as type text.
     */
    protected LookupElement createLookupElement(final ColorItem color, String bundleName){
        return PrioritizedLookupElement.withPriority(LookupElementBuilder
                .create(color.getColorString())
                .withIcon(new Icon() {
                    @Override
                    public void paintIcon(Component c, Graphics g, int x, int y) {
                        g.setColor(color.getColorObject());
                        g.fillRect(x, y, getIconWidth(), getIconHeight());
                    }

                    @Override
                    public int getIconWidth() {
                        return ICON_SIZE;
                    }

                    @Override
                    public int getIconHeight() {
                        return ICON_SIZE;
                    }
                })
                .withTypeText(bundleName), Double.MAX_VALUE);
    }
}
