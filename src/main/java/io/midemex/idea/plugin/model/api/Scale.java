/*
 * Catalog of density buckets for Android, iOS and web, each with a label, platform, dpi and scale
 * factor. Lookup is by label, listing is by platform, and conversion between platforms matches on
 * equal scale factor.
 */
package io.midemex.idea.plugin.model.api;

import com.google.common.collect.Lists;

import java.util.List;

public enum Scale {

    ldpi("ldpi",    Platform.android, 120, 0.75f),
    mdpi("mdpi",    Platform.android, 160, 1f),
    tvdpi("tvdpi",  Platform.android, 213, 1.33f),
    hdpi("hdpi",    Platform.android, 240, 1.5f),
    xhdpi("xhdpi",  Platform.android, 320, 2f),
    xxhdpi("xxhdpi",    Platform.android, 480, 3f),
    xxxhdpi("xxxhdpi",  Platform.android, 640, 4f),

    iOS1x("@1x", Platform.ios, 160, 1f),
    iOS2x("@2x", Platform.ios, 320, 2f),
    iOS3x("@3x", Platform.ios, 480, 3f),

    web1x("1x", Platform.web, 160, 1f),
    web2x("2x", Platform.web, 320, 2f),
    web3x("3x", Platform.web, 480, 3f),
    web4x("4x", Platform.web, 640, 4f);

    private String name;
    private Platform platform;
    private int dpi;
    private float scaleFactor;

    Scale(String name, Platform platform, int dpi, float scaleFactor) {
        this.name = name;
        this.platform = platform;
        this.dpi = dpi;
        this.scaleFactor = scaleFactor;
    }

    public static Scale forName(String name) {
        for (Scale scale : values()) {
            if (scale.getName().equals(name)) {
                return scale;
            }
        }
        throw new IllegalArgumentException("Cannot find scale with name " + name);
    }

    public static List<Scale> web() {
        return byPlatform(Platform.web);
    }

    public static List<Scale> android() {
        return byPlatform(Platform.android);
    }

    /**
     * Returns a new mutable list in declaration order, e.g. android() starts with ldpi and ends
     * with xxxhdpi.
     */
    public static List<Scale> byPlatform(Platform platform) {
        List<Scale> list = Lists.newArrayList();
        for (Scale scale : values()) {
            if (scale.getPlatform() == platform) {
                list.add(scale);
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public Platform getPlatform() {
        return platform;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getDpi() {
        return dpi;
    }

    public Scale toAndroid() {
        return convert(Platform.android);
    }

    public Scale toWeb() {
        return convert(Platform.web);
    }

    /**
     * Returns this when already on the target platform, else the first constant there with the
     * same factor: xxhdpi.toWeb() gives web3x and iOS2x.toAndroid() gives xhdpi. A factor with no
     * counterpart, such as tvdpi's 1.33 or ldpi's 0.75 toward web, yields null.
     */
    private Scale convert(Platform toPlatform) {
        if (this.platform == toPlatform) {
            return this;
        }

        for (Scale scale : values()) {
            if (scale.platform == toPlatform && scale.scaleFactor == scaleFactor) {
                return scale;
            }
        }
        return null;
    }

}
