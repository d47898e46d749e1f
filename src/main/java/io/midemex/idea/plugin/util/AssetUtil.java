package io.midemex.idea.plugin.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Closeables;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import io.midemex.idea.plugin.model.TextShadow;
import io.midemex.idea.plugin.model.api.AccountAccess;
import io.midemex.idea.plugin.model.api.Brandbook;
import io.midemex.idea.plugin.model.api.BrandbookColor;
import io.midemex.idea.plugin.model.api.BrandbookFont;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.BundleSource;
import io.midemex.idea.plugin.model.api.Color;
import io.midemex.idea.plugin.model.api.ColorItem;
import io.midemex.idea.plugin.model.api.Company;
import io.midemex.idea.plugin.model.api.FontInfo;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.GlobalLight;
import io.midemex.idea.plugin.model.api.Gradient;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.ParagraphStyleRange;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.api.Shadow;
import io.midemex.idea.plugin.model.api.TextStyle;
import io.midemex.idea.plugin.model.api.Value;
import io.midemex.idea.plugin.model.api.XY;
import io.midemex.idea.plugin.model.merge.Asset;
import io.midemex.idea.plugin.model.merge.MergeType;
import io.midemex.idea.plugin.service.BrandbookService;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public final class AssetUtil {

    private static final Logger LOG = Logger.getInstance(AssetUtil.class);

    private AssetUtil() {
    }

    public static boolean isAssetsModeLayer(Layer layer) {
        if (layer.getType() == null) return layer.isMixedAssetType();
        switch (layer.getType()) {
            case asset:
                return true;
            default:
                break;
        }
        return layer.isMixedAssetType();
    }

    public static boolean isLayersModeLayer(Layer layer) {
        if (layer.getType() == null) return true;
        switch (layer.getType()) {
            case asset:
                return false;
            default:
                break;
        }
        return true;
    }

    public static FontItem findFontForLayer(Bundle bundle, Layer layer) {
        if (bundle.getData() != null) {
            for (FontItem font: bundle.getData().getFonts()) {
                if (font.getUsages().contains(layer.getId())) {
                    return font;
                }
            }
        }
        return null;
    }

    public static Layer findLayerById(Bundle bundle, String layerId) {
        Set<Layer> result = Sets.newHashSet();
        findLayerById(bundle.getData().getLayers(), Collections.singleton(layerId), result);
        return result.isEmpty() ? null : result.iterator().next();
    }

    public static Set<Layer> findLayersById(Bundle bundle, Set<String> ids) {
        Set<Layer> result = Sets.newHashSet();
        findLayerById(bundle.getData().getLayers(), ids, result);
        return result;
    }

    private static void findLayerById(List<Layer> layers, Set<String> ids, Set<Layer> result) {
        if (layers == null || ids == null) return;
        for (Layer layer: layers) {
            if (ids.contains(layer.getId())) result.add(layer);
            findLayerById(layer.getLayers(), ids, result);
        }
    }

    public static String getNiceColorName(Bundle bundle, Color color) {
        if (bundle.getData() != null) {
            for(ColorItem item: bundle.getData().getColors()) {
                if (item.getColor().equals(color)) return item.getNiceColorName();
            }
        }
        return "color_" + color.getColorString().substring(1);
    }

    public static String getNiceColorAlias(BundleData bundleData, Color color) {
        if (color == null) {
            return "";
        }
        if (bundleData != null) {
            for (ColorItem item : bundleData.getColors()) {
                if (item.getColor() != null && item.getColor().getColorString().equals(color.getColorString())) {
                    return item.getNiceColorAlias();
                }
            }
        }
        return color.getColorString();
    }

    public static ColorItem findColorItemByLayerId(BundleData bundleData, String layerId) {
        if (bundleData == null) return null;
        for (ColorItem colorItem: bundleData.getColors()) {
            if (colorItem.getUsages().contains(layerId)) {
                return colorItem;
            }
        }
        return null;
    }

    public static boolean isBrandbookFont(Project project, FontItem fontItem) {
        return findBrandbookFont(project, fontItem) != null;
    }

    public static BrandbookFont findBrandbookFont(Project project, FontItem fontItem) {
        if (fontItem == null || fontItem.getInfo() == null || project.getBrandbook() == null) return null;
        Brandbook bb = BrandbookService.getInstance().getBrandbook(project.getBrandbook());
        if (bb == null) return null;
        return bb.findFont(fontItem);
    }

    public static String getFontName(FontItem fontItem) {
        String fontName = null;
        FontInfo fontInfo = fontItem.getInfo();
        if (fontInfo != null) {
            fontName = fontInfo.getName();
        }
        if (fontName == null) {
            fontName = fontItem.getName() + " " + fontItem.getStyle();
        }
        return fontName;
    }

    public static String getFontId(TextStyle textStyle, BundleSource source) {
        if (textStyle.getFontUID() != null) {
            return textStyle.getFontUID();
        } else {
            switch (source) {
                case sketch:
                    return textStyle.getFontName() + "_";
                case xd_native:
                case figma_native:
                    return textStyle.getFontFamily() + "_" + textStyle.getFontStyleName();
                default:
                    return textStyle.getFontName() + "_" + textStyle.getFontStyleName();
            }
        }
    }

    public static String getFontId(FontItem fontItem) {
        return getFontId(fontItem, null);
    }

    public static String getFontId(FontItem fontItem, BundleSource source) {
        if (fontItem == null) return "nofontid_";
        if (fontItem.getInfo() != null && source != null) {
            switch (source) {
                case sketch:
                    if (fontItem.getInfo().getPostScriptName() != null)
                        return fontItem.getInfo().getPostScriptName() + "_";
                    return fontItem.getInfo().getName() + "_";
                case xd_native:
                case figma_native:
                    return fontItem.getInfo().getFamily() + "_" + fontItem.getInfo().getStyle();
                default:
                    return fontItem.getName() + "_" + fontItem.getStyle();
            }
        }
        return (fontItem.getInfo() != null) ? getFontId(fontItem.getInfo()) : fontItem.getName() + "_" + fontItem.getStyle();
    }

    public static String getFontId(FontInfo fontInfo) {
        if (fontInfo == null) return "nofontid_";
        String family = fontInfo.getFamily();
        String style = fontInfo.getStyle();
        String familyId = family == null ? "" : family.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
        String styleId = style == null ? "" : style.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
        return familyId.endsWith(styleId) ? familyId : familyId + styleId;
    }

    public static TextShadow getTextShadow(Bundle bundle, Layer layer) {
        if (bundle == null || bundle.getData() == null || layer.getLayerEffects() == null
                || layer.getLayerEffects().getDropShadow() == null) {
            return null;
        }
        Shadow dropShadow = layer.getLayerEffects().getDropShadow();

        float radius = dropShadow.getBlurRadius();

        int angle = 0;
        if (dropShadow.isUseGlobalAngle()) {
            GlobalLight light = bundle.getData().getGlobalLight();
            if (light != null) {
                angle = light.getAngle();
            }
        } else if (dropShadow.getLocalLightingAngle() != null) {
            angle = dropShadow.getLocalLightingAngle().asInt();
        }

        float radiansAngle = (float) (Math.PI * angle / 180);
        float distance = dropShadow.getDistance();

        float dx = (float) (-distance * Math.cos(radiansAngle));
        float dy = (float) (distance * Math.sin(radiansAngle));
        Color color = dropShadow.getColor();
        return new TextShadow(color, dx, dy, radius);
    }

    public static ParagraphStyleRange findParagraphStyleRange(List<ParagraphStyleRange> paragraphStyleRanges, int from, int to) {
        if (paragraphStyleRanges == null || paragraphStyleRanges.isEmpty()) return null;
        for (ParagraphStyleRange paragraphStyleRange: paragraphStyleRanges) {
            if (paragraphStyleRange.getFrom() <= from && paragraphStyleRange.getTo() >= to) {
                return paragraphStyleRange;
            }
        }
        return null;
    }

    public static boolean isBrandbookColor(@NotNull Project project, @NotNull Color color) {
        ColorItem ci = findColor(project, color);
        return ci instanceof BrandbookColor;
    }

    public static String getColorName(@NotNull Project project, @NotNull Color color) {
        ColorItem ci = findColor(project, color);
        if (ci != null && !StringUtil.isEmpty(ci.getName())) return ci.getName();
        return Colors.getColorName(color);
    }

    public static ColorItem findColor(@NotNull Project project, @NotNull Color color) {
        String hex = color.getColorString().toLowerCase();
        ColorItem ci = null;
        if (project.getBrandbook() != null) {
            Brandbook bb = BrandbookService.getInstance().getBrandbook(project.getBrandbook());
            if (bb != null) {
                ci = bb.findColor(hex);
                if (ci != null) return ci;
            }
        }
        if (project.getData() != null) {
            ci = project.getData().findColor(hex);
        }
        if (ci != null) return ci;
        return null;
    }

    public static MergeType compareAssets(Asset androidAsset, Asset bundleAsset) {
        if (androidAsset == null && bundleAsset == null) {
            return MergeType.EQUAL;
        } else if (androidAsset != null && bundleAsset == null) {
            return MergeType.UNVERSIONED;
        } else if (androidAsset == null && bundleAsset != null) {
            return MergeType.NEW;
        }

        if (androidAsset.getImages().size() != bundleAsset.getImages().size()) return MergeType.MODIFIED;
        for (Scale scale : Scale.values()) {
            VirtualFile androidFile = androidAsset.getImage(scale);
            VirtualFile bundleFile = bundleAsset.getImage(scale);
            if (androidFile == null && bundleFile == null) continue;
            if (androidFile == null && bundleFile != null ||
                    androidFile != null && bundleFile == null ||
                    compareFiles(androidFile, bundleFile) != MergeType.EQUAL) {
                return MergeType.MODIFIED;
            }
        }
        return MergeType.EQUAL;
    }

    public static MergeType compareFiles(VirtualFile androidFile, VirtualFile bundleFile) {
        if (androidFile == null && bundleFile == null) {
            return MergeType.EQUAL;
        } else if (androidFile != null && bundleFile == null) {
            return MergeType.UNVERSIONED;
        } else if (androidFile == null && bundleFile != null) {
            return MergeType.NEW;
        }
        String md5Android = calculateMD5(androidFile);
        String md5Bundle = calculateMD5(bundleFile);
        return StringUtils.equals(md5Android, md5Bundle) ? MergeType.EQUAL : MergeType.MODIFIED;
    }

    public static String calculateMD5(VirtualFile androidFile) {
        InputStream inputStream = null;
        try {
            inputStream = androidFile.getInputStream();
            return DigestUtils.md5Hex(inputStream);
        } catch (IOException e) {
            LOG.warn("Cannot calculate MD5: ", e);
            return "";
        } finally {
            Closeables.closeQuietly(inputStream);
        }
    }

    public static List<Layer> getBundleAssets(BundleData data) {
        List<Layer> assets = Lists.newArrayList();
        traverseAssets(data.getLayers(), assets);
        return assets;
    }

    private static void traverseAssets(List<Layer> layers, List<Layer> result) {
        if (layers == null) return;
        for (Layer layer: layers) {
            if (layer.getType() == Layer.Type.asset) {
                result.add(layer);
            } else {
                traverseAssets(layer.getLayers(), result);
            }
        }
    }

    public static String normalizeAndroidResourceName(String src, boolean addExtensions) {
        if (StringUtil.isEmpty(src)) return "resource";
        src = src.trim().toLowerCase();
        String ninePatchSuffix = ".9";
        String ext = FileUtilRt.getExtension(src);
        if (ext.isEmpty() || ext.equals(ninePatchSuffix)) {
            ext = null;
        } else {
            src = src.substring(0, src.length() - ext.length() - 1);
        }

        StringBuilder sb = new StringBuilder(src.length());
        boolean is9Patch = src.endsWith(ninePatchSuffix);
        final int endIndex = is9Patch ? (src.length() - ninePatchSuffix.length()) : src.length();
        for (int i = 0; i < endIndex; i++) {
            char c = src.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') {
                sb.append(c);
            }
            if (c == '-') {
                sb.append('_');
            }
        }
        if (addExtensions) {
            if (is9Patch) {
                sb.append(ninePatchSuffix);
            }
            if (ext != null) {
                sb.append('.').append(ext);
            }
        }
        return sb.length() > 0 ? sb.toString() : "resource";
    }

    public static String normalizeAndroidStringResource(String text, boolean keepNewLine) {
        String resText = StringUtil.trim(text);
        if (StringUtil.isEmpty(text)) return resText;

        String replaceSymbol = keepNewLine ? "\\\\n" : "";
        return resText.replaceAll("(\\r|\\n|\\r\\n|\\u0003)+", replaceSymbol);
    }

    public static Value calcAngle(Gradient gradient) {
        if (gradient == null) return null;
        XY from = gradient.getFrom();
        XY to = gradient.getTo();
        if (from == null || to == null) return null;
        Point a = new Point(to.getX(), to.getY());
        Point b = new Point(from.getX(), from.getY());
        Point c = new Point(from.getX() + 10, from.getY());
        Point ab = new Point(b.x - a.x, b.y - a.y);
        Point cb = new Point(b.x - c.x, b.y - c.y);

        float dot = (ab.x * cb.x + ab.y * cb.y);
        float cross = (ab.x * cb.y - ab.y * cb.x);

        double alpha = Math.atan2(cross, dot);

        double angle = alpha * 180.0 / Math.PI + 0.5;
        Value val = new Value();
        val.setValue((float) Math.floor(angle));
        return val;
    }

    public static boolean isCompanyOwner(List<AccountAccess> accesses, Company company) {
        if (accesses == null || accesses.isEmpty() || company == null) {
            return false;
        }

        for (AccountAccess access : accesses) {
            if (access.getCompany() != null
                    && access.getCompany().getId().equals(company.getId())
                    && "company-owner".equals(access.getRole())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSmartObjectLayer(final Layer layer) {
        return layer.getPathId() != null && !layer.getPathId().equals(layer.getId());
    }
}
