/*
 * Provides the plugin's shared icons as static constants, each created once when the class
 * initializes by passing a resource path to load. Two lookup methods map an alignment keyword or a
 * Platform value onto those constants and return null for anything unmatched, so callers must
 * handle a missing icon. EMPTY_ICON is a blank placeholder built inline rather than loaded from a
 * resource.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import io.midemex.idea.plugin.model.api.Platform;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class MidemexIcons {

    /**
     * Delegates to IconLoader with this class as the anchor for resource lookup. Every path below
     * starts with a slash, so it is taken from the root of the plugin's resources rather than
     * relative to the icons package.
     */
    private static Icon load(String path) {
        return IconLoader.getIcon(path, MidemexIcons.class);
    }

    /**
     * Each constant's load call runs during class initialization, in source order. The file names
     * here must match the images in the resources folder exactly, including letter case, because
     * jar lookups are case sensitive.
     */
    public static final Icon MIDEMEX_TOOLWINDOW = load("/icons/midemex_tool_window.png");
    public static final Icon STYLE = load("/icons/generate_style.png");
    public static final Icon COPY = load("/icons/copy.png");
    public static final Icon ALIGN_LEFT = load("/icons/align_left.png");
    public static final Icon ALIGN_CENTER = load("/icons/align_center.png");
    public static final Icon ALIGN_JUSTIFY = load("/icons/align_justify.png");
    public static final Icon ALIGN_RIGHT = load("/icons/align_right.png");
    public static final Icon ARROW_DOWN = load("/icons/arrow_down.png");
    public static final Icon ARROW_UP = load("/icons/arrow_up.png");
    public static final Icon ARROW_LEFT = load("/icons/arrow_left.png");
    public static final Icon ARROW_RIGHT = load("/icons/arrow_right.png");
    public static final Icon ARROWS_V = load("/icons/arrows_v.png");
    public static final Icon ARROWS_H = load("/icons/arrows_h.png");
    public static final Icon DELETE_CROSS = load("/icons/delete_cross.png");
    public static final Icon TAG = load("/icons/tag.png");
    public static final Icon TAG_SMALL = load("/icons/tag_small.png");
    public static final Icon ANDROID = load("/icons/android_icon.png");
    public static final Icon WEB = load("/icons/web_icon.png");
    public static final Icon SEARCH = load("/icons/search.png");
    public static final Icon SEARCH_ACTIVE = load("/icons/search_active.png");
    public static final Icon REFRESH = load("/icons/refresh.png");
    public static final Icon SORT_ASC = load("/icons/sort_up.png");
    public static final Icon SORT_DESC = load("/icons/sort_down.png");
    public static final Icon USER = load("/icons/user.png");
    public static final Icon ZOOM_IN = load("/icons/zoom_plus.png");
    public static final Icon ZOOM_OUT = load("/icons/zoom_minus.png");
    public static final Icon RULER = load("/icons/ruler.png");
    public static final Icon COLOR_PICKER = load("/icons/colorpicker.png");
    public static final Icon SPOTS = load("/icons/spots.png");
    public static final Icon SPOTS_PRESSED = load("/icons/spots_pressed.png");
    public static final Icon ADD = load("/icons/add.png");
    public static final Icon DELETE = load("/icons/delete.png");
    public static final Icon IMPORT = load("/icons/import.png");

    public static final Icon ASSETS = load("/icons/assets.png");
    public static final Icon COLORS = load("/icons/colors.png");
    public static final Icon FONTS = load("/icons/fonts.png");
    public static final Icon LAYERS = load("/icons/layers.png");
    public static final Icon LAYERS_ICON = load("/icons/layers_icon.png");

    public static final Icon LAYER_VISIBLE = load("/icons/layer_visible.png");
    public static final Icon LAYER_INVISIBLE = load("/icons/layer_invisible.png");
    public static final Icon LAYER_IMAGE = load("/icons/layer_image.png");
    public static final Icon LAYER_TEXT = load("/icons/layer_text.png");
    public static final Icon LAYER_VECTOR = load("/icons/layer_vector.png");
    public static final Icon XML_TAG = load("/icons/xml_tag.png");

    public static final Icon ASSET_EDIT = load("/icons/asset_edit.png");
    public static final Icon ASSET_WARNING = load("/icons/asset_warning.png");

    public static final Icon DOUBLE_ARROW_LEFT = load("/icons/double_arr_left.png");
    public static final Icon DOUBLE_ARROW_RIGHT = load("/icons/double_arr_right.png");

    public static final Icon BRAND_COLOR = load("/icons/brand_color.png");
    public static final Icon BRAND_FONT = load("/icons/brand_font.png");

    /**
     * Matches only the exact lowercase keywords left, center, justify and right. Calling equals on
     * the literal keeps a null type from throwing, so null falls through to the final null return,
     * as does any other spelling such as Left.
     */
    public static Icon getAlignIcon(String type)
    {

        if("left".equals(type))
        {
            return ALIGN_LEFT;
        }
        if("center".equals(type))
        {
            return ALIGN_CENTER;
        }
        if("justify".equals(type))
        {
            return ALIGN_JUSTIFY;
        }
        if("right".equals(type))
        {
            return ALIGN_RIGHT;
        }
        return null;
    }

    /**
     * Compares enum constants by identity. A null platform, or any Platform value other than
     * android and web, yields null instead of an icon.
     */
    public static Icon getPlatformIcon(Platform platform)
    {
        if(Platform.android == platform)
        {
            return ANDROID;
        }
        if(Platform.web == platform)
        {
            return WEB;
        }
        return null;

    }

    /**
     * Reports a 1x1 size but draws nothing in paintIcon. It therefore reserves a single pixel of
     * layout space while leaving that area unpainted.
     */
    public static final Icon EMPTY_ICON = new Icon() {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {

        }

        @Override
        public int getIconWidth() {
            return 1;
        }

        @Override
        public int getIconHeight() {
            return 1;
        }
    };


}
