/*
 * Completes drawable names after R.drawable. in Java code using the current bundle's drawable
 * assets, and copies the chosen asset into the Android project when an entry is accepted. The
 * provider builds one lookup entry per asset returned by AssetService. Each entry carries an
 * AssetInsertHandler holding the project, the module's Android facet and the asset. Importing
 * happens only on insert, through AndroidProjectAssetsImporter, not while the list is shown.
 */
package io.midemex.idea.plugin.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.JavaTokenType;
import com.intellij.util.ProcessingContext;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.service.asset.AndroidProjectAssetsImporter;
import io.midemex.idea.plugin.service.asset.AssetService;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;

public class BundleAssetCompletionContributor extends CompletionContributor {

    public BundleAssetCompletionContributor() {
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(JavaTokenType.IDENTIFIER).withLanguage(JavaLanguage.INSTANCE),
                new CompletionProvider<CompletionParameters>() {
                    @Override
                    public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet resultSet) {
                        // During completion the platform puts the dummy identifier
                        // IntellijIdeaRulezzz at the caret. This match therefore holds only when
                        // the caret is right after R.drawable. with nothing typed yet. A typed
                        // prefix such as ic makes the text R.drawable.icIntellijIdeaRulezzz and
                        // ends completion here.
                        String parentText = parameters.getPosition().getParent().getText();
                        if(!parentText.equals("R.drawable.IntellijIdeaRulezzz")){
                            return;
                        }

                        Project project = parameters.getEditor().getProject();

                        // The facet stays null when the file belongs to no module or the module
                        // has no Android facet; it is passed to the importer as is.
                        Module module = ModuleUtil.findModuleForFile(parameters.getOriginalFile().getVirtualFile(), project);
                        AndroidFacet androidFacet = null;
                        if(module != null){
                            androidFacet = AndroidFacet.getInstance(module);
                        }

                        BundleModel activeBundle = UIController.getInstance(project).getCurrentBundle();
                        if (activeBundle == null) {
                            return;
                        }

                        // A bundle without data yields no entries even though a bundle is active.
                        if (activeBundle.getBundle().getData() != null) {
                            AssetService assetService = AssetService.getInstance();
                            Map<String, Asset> bundleAssets = assetService.getBundleDrawableAssets(project, activeBundle.getBundle(), Collections.emptySet());
                            // Map keys become the lookup text; values are the assets imported when
                            // that entry is chosen.
                            for (Map.Entry<String, Asset> asset : bundleAssets.entrySet()) {
                                resultSet.addElement(createLookupElement(project, asset.getKey(), asset.getValue(), androidFacet));
                            }
                        }
                    }
                });
    }

    private LookupElement createLookupElement(Project project, String name, Asset asset, AndroidFacet androidFacet) {
        return PrioritizedLookupElement.withPriority(LookupElementBuilder
                .create(name)
                .withIcon(MidemexIcons.MIDEMEX_TOOLWINDOW)
                .withTypeText("asset")
                .withInsertHandler(new AssetInsertHandler(project, androidFacet, asset)), Double.MAX_VALUE);
    }

    /**
     * Captures its context when the lookup is built, so the later import uses the project, facet
     * and asset that were current at that moment.
     */
    private class AssetInsertHandler implements InsertHandler<LookupElement>{
        private Project project;
        private AndroidFacet androidFacet;
        private Asset asset;

        AssetInsertHandler(Project project, AndroidFacet androidFacet, Asset asset){
            this.project = project;
            this.androidFacet = androidFacet;
            this.asset = asset;
        }

        /**
         * Runs once the chosen name has been inserted. A fresh importer is created for each insert
         * and adds just this one asset for the stored facet.
         */
        @Override
        public void handleInsert(InsertionContext insertionContext, LookupElement lookupElement) {
            AndroidProjectAssetsImporter importer = new AndroidProjectAssetsImporter(project);
            importer.addAsset(asset, androidFacet);
        }
    }
}
