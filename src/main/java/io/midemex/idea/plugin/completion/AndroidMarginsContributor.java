/*
 * Suggests dp values for layout_marginLeft and layout_marginTop from the workbench's measurement
 * state. It first confirms the caret is in one of those two attribute values and a bundle is set.
 * It then picks a distance: the gap between the first two selected layers when two or more are
 * selected, otherwise the ruler bounds when the ruler is on. Left margin gets that distance's
 * width and the selected layer's left edge; top margin gets the height and the top edge. Zero
 * values are dropped, and every entry carries the selected layer's name.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import icons.MidemexIcons;

import io.midemex.idea.plugin.components.graphics.tools.MeasurementTools;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AndroidMarginsContributor extends CompletionContributor {
    private static final String LEFT_MARGIN_ATTRIBUTE_NAME = "layout_marginLeft";
    private static final String TOP_MARGIN_ATTRIBUTE_NAME = "layout_marginTop";

    public AndroidMarginsContributor() {
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN),
                new CompletionProvider<CompletionParameters>() {
                    @Override
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet resultSet) {
                        if (parameters.getPosition().getParent() != null && parameters.getPosition().getParent().getParent() instanceof XmlAttribute) {
                            XmlAttribute xmlAttribute = (XmlAttribute) parameters.getPosition().getParent().getParent();

                            String attrName = xmlAttribute.getLocalName();
                            // Only the local name is compared, so any prefix such as android:
                            // passes, and the file type is not checked here.
                            if (!LEFT_MARGIN_ATTRIBUTE_NAME.equals(attrName) &&
                                !TOP_MARGIN_ATTRIBUTE_NAME.equals(attrName)) return;
                            Project project = parameters.getEditor().getProject();

                            MidemexManager midemexManager = MidemexManager.getInstance(project);
                            WorkbenchInfo info = midemexManager.getWorkbenchInfo();
                            if (!info.isBundleSet()) {
                                return;
                            }

                            Layer layer = info.getSelectedLayer();
                            List<Layer> layers = info.getSelectedLayers();
                            // An empty selection ends here; a single selection still proceeds and
                            // may use the ruler.
                            if(layers.size() < 1){
                                return;
                            }

                            Bounds distBounds = null;
                            // With two or more layers only the first two define the distance; any
                            // further layers are ignored.
                            if(layers.size() > 1){
                                distBounds = MeasurementTools.getDistanceBounds(layers.get(0), layers.get(1), false);
                            } else if(info.rulerEnabled.get() && info.getRulerBounds() != null){
                                distBounds = info.getRulerBounds();
                            }

                            // Up to two entries per attribute: the distance, when one was found,
                            // and the layer's own edge offset.
                            if(LEFT_MARGIN_ATTRIBUTE_NAME.equals(attrName)){
                                if(distBounds != null){
                                    addLookupElement(resultSet, info.getDpSize(distBounds.getWidth()), layer.getName());
                                }
                                addLookupElement(resultSet, info.getDpSize(layer.getStrippedBounds().getLeft()), layer.getName());
                            } else {
                                if(distBounds != null){
                                    addLookupElement(resultSet, info.getDpSize(distBounds.getHeight()), layer.getName());
                                }
                                addLookupElement(resultSet, info.getDpSize(layer.getStrippedBounds().getTop()), layer.getName());
                            }
                        }
                    }
                });
    }

    /**
     * Values are formatted by plain float concatenation, e.g. 16.0f becomes 16.0dp. A value of
     * exactly 0 adds nothing, so a layer at the origin gets no edge suggestion.
     */
    private void addLookupElement(CompletionResultSet resultSet, float value, String layerName){
        if(value != 0) {
            resultSet.addElement(createLookupElement(value + "dp", layerName));
        }
    }

    private LookupElement createLookupElement(String lookup, String name){
        return PrioritizedLookupElement.withPriority(LookupElementBuilder
                .create(lookup)
                .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                .withTypeText(name), Double.MAX_VALUE);
    }
}
