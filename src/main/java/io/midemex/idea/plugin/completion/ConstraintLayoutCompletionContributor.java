/*
 * Suggests values for four ConstraintLayout attributes in Android layout XML, computed from the
 * layer currently selected in the Midemex workbench. The basic-completion provider fires on
 * attribute value tokens and walks up to the owning XmlAttribute. It stops early unless the file
 * is layout XML, a bundle with bounds is loaded and a layer is selected. Absolute X and Y become
 * the layer's stripped left and top edges in dp, and the horizontal and vertical bias become that
 * edge divided by the room left beside the layer. At most one entry is added, ranked at the top.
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
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;

import icons.MidemexIcons;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class ConstraintLayoutCompletionContributor extends CompletionContributor {
    private static final String ABSOLUTE_X = "layout_editor_absoluteX";
    private static final String ABSOLUTE_Y = "layout_editor_absoluteY";
    private static final String HORIZONTAL_BIAS = "layout_constraintHorizontal_bias";
    private static final String VERTICAL_BIAS = "layout_constraintVertical_bias";

    public ConstraintLayoutCompletionContributor() {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN),
                new CompletionProvider<CompletionParameters>() {
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                               @NotNull CompletionResultSet resultSet) {

                        // This stays null unless the token sits two levels below an XmlAttribute.
                        // isAndroidLayoutXml rejects null, so the later calls on xmlAttribute are
                        // reached only with a real attribute.
                        XmlAttribute xmlAttribute = null;
                        if (parameters.getPosition().getParent() != null &&
                                parameters.getPosition().getParent().getParent() instanceof XmlAttribute) {
                            xmlAttribute = (XmlAttribute) parameters.getPosition().getParent().getParent();
                        }

                        if (!isAndroidLayoutXml(xmlAttribute)) {
                            return;
                        }

                        WorkbenchInfo info = MidemexManager.getInstance(parameters.getEditor().getProject()).getWorkbenchInfo();
                        // The bundle must be set before the next step reads getBundleModel;
                        // without this check, that chain would be walked with no bundle.
                        if (!info.isBundleSet()) {
                            return;
                        }

                        // These are the bounds of the whole design, and they are used only as the
                        // denominator in the two bias cases.
                        Bounds bounds = info.getBundleModel().getBundle().getData().getBounds();
                        if (bounds == null) {
                            return;
                        }

                        Layer layer = info.getSelectedLayer();
                        if (layer == null) {
                            return;
                        }

                        LookupElement le = null;
                        // Local names are matched exactly against the four constants. Any other
                        // attribute leaves le null, and then nothing is added.
                        if (ABSOLUTE_X.equals(xmlAttribute.getLocalName())) {
                            // getDpSize converts the layer's left edge, and "dp" is appended,
                            // giving an entry such as "24dp". The layer name is shown as the
                            // entry's type text.
                            le = createLookupElement(info.getDpSize(layer.getStrippedBounds().getLeft()) + "dp", layer.getName());
                        } else if (ABSOLUTE_Y.equals(xmlAttribute.getLocalName())) {
                            le = createLookupElement(info.getDpSize(layer.getStrippedBounds().getTop()) + "dp", layer.getName());
                        } else if (HORIZONTAL_BIAS.equals(xmlAttribute.getLocalName())) {
                            // The bias is the layer's left offset over the horizontal room it can
                            // move in. For example, with a design width of 360, a layer width of
                            // 100 and a left edge of 65, it computes 65 / (360 - 100).
                            double percent = layer.getStrippedBounds().getLeft() / (bounds.getWidth() - layer.getStrippedBounds().getWidth());
                            // Locale.ENGLISH makes the decimal separator a dot whatever the
                            // default locale is, so the entry reads "0.25" rather than "0,25". The
                            // value is always given with two decimals.
                            le = createLookupElement(String.format(Locale.ENGLISH, "%.2f", percent), layer.getName());
                        } else if (VERTICAL_BIAS.equals(xmlAttribute.getLocalName())) {
                            // This is the vertical counterpart of the horizontal case: the top
                            // offset divided by the design height minus the layer height.
                            double percent = layer.getStrippedBounds().getTop() / (bounds.getHeight() - layer.getStrippedBounds().getHeight());
                            le = createLookupElement(String.format(Locale.ENGLISH, "%.2f", percent), layer.getName());
                        }

                        if (le != null) {
                            resultSet.addElement(le);
                        }
                    }
                });
    }

    private boolean isAndroidLayoutXml(XmlAttribute xmlAttribute) {
        // The null check comes first, so a missing attribute short-circuits before
        // CompatibilityUtil is asked about the containing file.
        return xmlAttribute != null && CompatibilityUtil.isAndroidLayoutXml(xmlAttribute.getContainingFile());
    }

    private LookupElement createLookupElement(String name, String typeText) {
        // Double.MAX_VALUE priority sorts this entry ahead of suggestions with any lower priority.
        // The typeText argument, which callers set to the layer name, is shown beside the value.
        return PrioritizedLookupElement.withPriority(LookupElementBuilder.create(name)
                .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                .withTypeText(typeText), Double.MAX_VALUE);
    }
}
