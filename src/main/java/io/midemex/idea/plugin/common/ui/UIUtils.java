/*
 * Static helpers for the plugin's Swing UI: loading, scaling and pixel access for images,
 * hit-testing and ordering of design layers, recursive styling and enabling of component trees,
 * resource-directory and module choosers, and date and search-highlight formatting. A single
 * system scale factor is computed once when the class loads and feeds the header font size and
 * every sysScale overload, which the scroll increment helpers use. Layer picking first collects
 * every visible layer whose bounds contain a point, descending into sections that contain it, then
 * picks the layer with the fewest square points. Most tree helpers apply a setting to a component
 * and then recurse into its children.
 */
package io.midemex.idea.plugin.common.ui;

import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.ViewMode;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.FontItem;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.LayerContainer;
import io.midemex.idea.plugin.service.Settings;
import io.midemex.idea.plugin.util.AssetUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for common UI/Graphics related functions
 */
@SuppressWarnings("WeakerAccess")
public final class UIUtils {

  /**
   * Must stay the first initializer: FONT_HEADER_LIGHT and all sysScale overloads read it, and
   * while sysScale() runs here the field is still null, so that call always performs the full
   * computation.
   */
  public static final Float SYSTEM_SCALE_FACTOR = sysScale();

  public static final Font FONT_DEFAULT = UIUtil.getLabelFont();
  public static final Font FONT_BOLD = FONT_DEFAULT.deriveFont(Font.BOLD);
  /**
   * getFontSize returns a float, so this deriveFont overload changes the size while keeping the
   * style.
   */
  public static final Font FONT_SMALL = FONT_DEFAULT.deriveFont(UIUtil.getFontSize(UIUtil.FontSize.SMALL));
  public static final Font FONT_SMALL_BOLD = FONT_SMALL.deriveFont(Font.BOLD);
  public static final Font FONT_MINI = FONT_DEFAULT.deriveFont(UIUtil.getFontSize(UIUtil.FontSize.MINI));
  /**
   * The sum is a float, so this sets a size of the default size plus two scaled points; at a scale
   * of 1.5 a 13-point label font becomes 16 points.
   */
  public static final Font FONT_HEADER_LIGHT = FONT_DEFAULT.deriveFont(FONT_DEFAULT.getSize() + 2 * UIUtils.SYSTEM_SCALE_FACTOR);
  public static final Font FONT_HEADER = FONT_HEADER_LIGHT.deriveFont(Font.BOLD);

  private static final Logger LOG = Logger.getInstance(UIUtils.class);

  private UIUtils() {
  }

  /**
   * Loads from the classpath, not the file system; a missing resource or a read error gives null.
   */
  public static BufferedImage createBufferedImage(String path) {
    URL url = UIUtils.class.getClassLoader().getResource(path);
    if (url != null) {
      try {
        return ImageIO.read(url);
      } catch (IOException ex) {
        LOG.warn("Couldn't find file: " + path, ex);
        return null;
      }
    }
    return null;
  }

  /**
   * Reads through the VirtualFile's path on the local disk; null input or a read failure gives
   * null.
   */
  public static BufferedImage readImage(VirtualFile imageFile) {
    if (imageFile == null)
      return null;
    BufferedImage bufferedImage = null;
    try {
      bufferedImage = ImageIO.read(new File(imageFile.getPath()));
    } catch (IOException ioe) {
      LOG.warn("Couldn't create image: ", ioe);
    }
    return bufferedImage;
  }

  public static BufferedImage scaleImage(BufferedImage image, float width, float height) {
    if (image == null || image.getHeight() == 0 || image.getWidth() == 0)
      return null;

    // The two extra pixels pad the target box; a 100x50 image fit into 48x48 gives hscale 50/50 =
    // 1 and wscale 50/100 = 0.5, so it is scaled by 0.5 to 50x25.
    float hscale = (height + 2) / image.getHeight();
    float wscale = (width + 2) / image.getWidth();
    float scale = Math.min(hscale, wscale);

    // An exact scale of 1 returns the same instance, so callers cannot assume they got a new
    // image.
    if (scale != 1) {
      return scaleImage(image, scale, true);
    }

    return image;
  }

  public static BufferedImage scaleImage(BufferedImage image, float scale, boolean forceHighQuality) {
    // Each side is truncated and then clamped to at least one pixel so a tiny scale still yields a
    // valid image.
    int width = Math.max(1, (int) (scale * image.getWidth()));
    int height = Math.max(1, (int) (scale * image.getHeight()));

    // Keeps the source transparency so alpha survives the resize.
    BufferedImage scaledImage = image.createGraphics().getDeviceConfiguration().createCompatibleImage(width, height, image.getTransparency());

    Graphics2D g = scaledImage.createGraphics();
    UIUtils.setupAntialiasing(g, forceHighQuality);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.drawImage(image, 0, 0, width, height, null);
    g.dispose();

    return scaledImage;
  }

  /**
   * Smoothing is skipped only when the low-quality canvas setting is on and the caller does not
   * force quality.
   */
  public static void setupAntialiasing(@NotNull Graphics2D g2d, boolean forceHighQuality) {
    if (forceHighQuality || !Settings.getInstance().getState().isLowQualityCanvas()) {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    }
  }

  /**
   * Counts parent links up to the root, so a container with no parent has depth 0.
   */
  public static int getLayerDepth(LayerContainer container) {
    int level = 0;

    while (container.getParent() != null) {
      container = container.getParent();
      level++;
    }

    return level;
  }

  /**
   * Builds the path by prepending each ancestor, so the root comes first and the given layer last,
   * as TreePath expects.
   */
  public static TreePath getPathToRoot(LayerContainer layer) {
    List<LayerContainer> path = new LinkedList<>();
    path.add(layer);

    while (layer.getParent() != null) {
      layer = layer.getParent();
      path.add(0, layer);
    }

    return new TreePath(path.toArray());
  }

  /**
   * Bounds are inclusive on all four edges. Invisible layers and everything under them are
   * skipped, and a section's children are searched only when the section itself contains the
   * point.
   */
  private static Set<Layer> getLayersByPoint(List<Layer> layers, Point point) {

    Set<Layer> result = Sets.newHashSet();

    for (Layer layer : layers) {
      if (!layer.isVisible()) {
        continue;
      }

      Bounds bounds = layer.getBounds();
      if (bounds != null && (point.x >= bounds.getLeft() && point.x <= bounds.getRight() && point.y >= bounds.getTop() &&
        point.y <= bounds.getBottom())) {
        result.add(layer);

        if (layer.isLayerSection()) {
          result.addAll(UIUtils.getLayersByPoint(layer.getLayers(), point));
        }
      }
    }

    return result;
  }

  /**
   * Picks the hit layer with the fewest square points, with ASSETS mode passed into that measure.
   * On a tie, if either layer is a section the lower index wins, otherwise the higher index wins;
   * with no hit the result is null.
   */
  public static Layer getTopLayer(List<Layer> layers, Point point, ViewMode viewMode) {
    Set<Layer> selectedLayers = UIUtils.getLayersByPoint(layers, point);

    if ((selectedLayers != null) && !selectedLayers.isEmpty()) {
      final boolean assetsHack = viewMode == ViewMode.ASSETS;

      return Collections.min(selectedLayers, new Comparator<Layer>() {
        @Override
        public int compare(Layer layer1, Layer layer2) {
          float sq1 = layer1.getSquarePoints(assetsHack);
          float sq2 = layer2.getSquarePoints(assetsHack);

          if (sq1 < sq2)
            return -1;
          else if (sq1 > sq2)
            return 1;
          else { // equal!
            return (layer1.getType() == Layer.Type.layerSection || layer2.getType() == Layer.Type.layerSection) ? (layer1.getIndex() - layer2.getIndex()) : (layer2.getIndex() - layer1.getIndex());
          }
        }
      });
    }

    return null;
  }

  /**
   * Pairwise form of the same choice using the plain square-point measure; a null side yields the
   * other layer, and ties prefer an asset in ASSETS mode or else the higher index.
   */
  private static Layer getTopLayer(Layer layer1, Layer layer2, ViewMode viewMode) {
    if (layer1 == null)
      return layer2;
    if (layer2 == null)
      return layer1;

    float sq1 = layer1.getSquarePoints();
    float sq2 = layer2.getSquarePoints();

    if (sq2 < sq1) {
      return layer2;
    } else if (sq2 == sq1) {
      if (viewMode == ViewMode.ASSETS) {
        return (layer2.getType() == Layer.Type.asset ? layer2 : layer1);
      } else {
        return (layer1.getIndex() < layer2.getIndex() ? layer2 : layer1);
      }
    } else {
      return layer1;
    }
  }

  /**
   * Shrinks but never enlarges; with integer division, 400x200 into 100x100 gives 100x50 from the
   * width step, and the height step then leaves it unchanged.
   */
  public static Dimension getBoundaryFitDimension(Dimension imgSize,
                                                  Dimension boundary) {

    int original_width = imgSize.width;
    int original_height = imgSize.height;
    int bound_width = boundary.width;
    int bound_height = boundary.height;
    int new_width = original_width;
    int new_height = original_height;

    // first check if we need to scale width
    if (original_width > bound_width) {
      //scale width to fit
      new_width = bound_width;
      //scale height to maintain aspect ratio
      new_height = (new_width * original_height) / original_width;
    }

    // then check if we need to scale even with the new height
    if (new_height > bound_height) {
      //scale height to fit instead
      new_height = bound_height;
      //scale width to maintain aspect ratio
      new_width = (new_height * original_width) / original_height;
    }

    return new Dimension(new_width, new_height);
  }

  /**
   * Light-gray and white checkerboard, the usual backdrop for showing transparency.
   */
  public static TexturePaint getChessTexturePaint(Graphics2D g2d) {
    return getChessTexturePaint(g2d, Color.lightGray);
  }

  @SuppressWarnings("SameParameterValue")
  private static TexturePaint getChessTexturePaint(Graphics2D g2d, Color color1, Color color2) {
    int cellSize = 5;

    int patternSize = cellSize * 2;
    java.awt.image.BufferedImage img = UIUtil.createImage(patternSize, patternSize, BufferedImage.TYPE_INT_ARGB);
    Graphics imgPattern = img.getGraphics();
    imgPattern.setColor(color1);
    imgPattern.fillRect(0, 0, patternSize, patternSize);
    imgPattern.setColor(color2);
    imgPattern.fillRect(0, cellSize, cellSize, cellSize);
    imgPattern.fillRect(cellSize, 0, cellSize, cellSize);

    return new TexturePaint(img, new Rectangle(0, 0, patternSize, patternSize));
  }

  public static TexturePaint getChessTexturePaint(Graphics2D g2d, Color color) {
    return getChessTexturePaint(g2d, Color.WHITE, color);
  }

  /**
   * Only works for images whose raster is backed by an int buffer, such as TYPE_INT_ARGB; any
   * other buffer type throws ClassCastException. The returned array is the image's own storage, so
   * writing to it changes the image.
   */
  public static int[] getPixels(BufferedImage image) {
    WritableRaster raster = image.getRaster();
    return ((DataBufferInt) raster.getDataBuffer()).getData();
  }

  /**
   * Builds a pair of spans from the point to the bounds, one horizontal and one vertical. Left of
   * the box the span runs from the point to the left edge, inside it runs from the point to the
   * right edge, and right of it runs from the right edge to the point; top and bottom follow the
   * same rule. The tests use the integer edges while the stored values are the float ones.
   */
  public static Bounds getDistanceToXYCenter(float xPos, float yPos, Bounds b2) {
    Bounds distance = new Bounds();

    if (xPos < b2.getLeftInt()) {
      distance.setLeft(xPos);
      distance.setRight(b2.getLeft());
    } else if (xPos < b2.getRightInt()) {
      distance.setLeft(xPos);
      distance.setRight(b2.getRight());
    } else {
      distance.setLeft(b2.getRight());
      distance.setRight(xPos);
    }

    if (yPos < b2.getTopInt()) {
      distance.setTop(yPos);
      distance.setBottom(b2.getTop());
    } else if (yPos < b2.getBottomInt()) {
      distance.setTop(yPos);
      distance.setBottom(b2.getBottom());
    } else {
      distance.setTop(b2.getBottom());
      distance.setBottom(yPos);
    }

    return distance;
  }

  /**
   * Sets only the children and their descendants, not the container itself.
   */
  public static void enableComponents(Container container, boolean enable) {
    enableComponents(enable, container.getComponents());
  }

  /**
   * Each container is enabled or disabled itself and then all of its descendants through the
   * container overload.
   */
  public static void enableComponents(boolean enable, Component... components) {
    for (Component component : components) {
      component.setEnabled(enable);

      if (component instanceof Container) {
        UIUtils.enableComponents((Container) component, enable);
      }
    }
  }

  /**
   * The window object itself is left as it is; only its contents change.
   */
  public static void enableWindow(Window window, boolean enable) {
    enableComponents(enable, window.getComponents());
  }

  public static void setFontForComponent(Component component, Font font) {
    component.setFont(font);

    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        UIUtils.setFontForComponent(child, font);
      }
    }
  }

  public static void setForegroundForComponent(Component component, Color color) {
    component.setForeground(color);

    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        UIUtils.setForegroundForComponent(child, color);
      }
    }
  }

  public static void setBackgroundForComponent(Component component, Color color) {
    component.setBackground(color);

    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        UIUtils.setBackgroundForComponent(child, color);
      }
    }
  }

  /**
   * The same listener instance is added to every component in the tree, so one event can reach it
   * more than once if handlers overlap.
   */
  public static void addMouseListenerForComponent(Component component, MouseListener listener) {
    component.addMouseListener(listener);

    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        UIUtils.addMouseListenerForComponent(child, listener);
      }
    }
  }

  /**
   * Compares the full text width with the label's current width, so before layout, when the width
   * is 0, any non-empty text counts as trimmed.
   */
  public static boolean isTextTrimmed(JLabel label) {
    if (label == null || label.getText() == null)
      return false;
    Font font = label.getFont();
    FontMetrics metrics = label.getFontMetrics(font);
    return metrics.stringWidth(label.getText()) > label.getWidth();
  }

  public static boolean isTextTrimmed(JTextComponent label) {
    if (label == null || label.getText() == null)
      return false;
    Font font = label.getFont();
    FontMetrics metrics = label.getFontMetrics(font);
    return metrics.stringWidth(label.getText()) > label.getWidth();
  }

  /**
   * Gathers resource directories from every Android facet, then drops any path containing
   * build/generated, ignoring case; with no facets the result is an empty immutable list.
   */
  public static List<VirtualFile> getResourceDirs(Project project) {
    List<AndroidFacet> facets = PluginUtil.findAndroidFacets(project);
    if (facets.isEmpty()) {
      return Collections.emptyList();
    }

    List<VirtualFile> resDirs = new ArrayList<>();
    for (AndroidFacet facet : facets) {
      resDirs.addAll(CompatibilityUtil.getResourceDirs(facet));
    }

    return resDirs.stream()
      .filter(p -> !p.getPath().toLowerCase().contains("build/generated"))
      .collect(Collectors.toList());
  }

  /**
   * Android projects choose among their resource directories; other projects get a plain
   * single-folder chooser.
   */
  public static VirtualFile chooseImportDirectory(Project project, String defaultDir) {
    if (PluginUtil.hasAndroidFacet(project)) {
      return chooseResDirectory(project, defaultDir);
    } else {
      return FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFolderDescriptor()
        .withTitle("Import Directory").withDescription("Select directory to import assets to."), project, null);
    }
  }

  /**
   * Returns null with no directories and skips the dialog when there is only one. Otherwise each
   * choice is shown relative to the project base directory.
   */
  private static VirtualFile chooseResDirectory(Project project, String defaultDir) {
    List<VirtualFile> resDirs = getResourceDirs(project);
    if (resDirs.isEmpty()) {
      return null;
    }

    if (resDirs.size() == 1) {
      return resDirs.get(0);
    }

    int i = 0;
    String[] options = new String[resDirs.size()];
    VirtualFile prjBaseDir = project.getBaseDir();
    String prjDir = prjBaseDir != null ? prjBaseDir.getPath() : null;
    String initialValue = null;
    for (VirtualFile resDir: resDirs) {
      String resPath = resDir.getPath();
      // Strips the base directory and its trailing separator only when the resource path lies
      // under it; otherwise the full path is shown.
      int idx = (prjDir == null || !resPath.startsWith(prjDir)) ? 0 : (prjDir.length() + 1);
      String shortPath = resPath.substring(idx);
      if (resPath.equals(defaultDir)) {
        initialValue = shortPath;
      }
      options[i++] = shortPath;
    }

    // If defaultDir matches none of the directories, the first option is preselected.
    if (initialValue == null) {
      initialValue = options[0];
    }

    // The dialog is editable, so typed text that matches no option, or a cancelled dialog, falls
    // through the loop and returns null.
    String choice = Messages.showEditableChooseDialog("Choose resource directory to use:", "Resource Directory", null, options, initialValue, null);
    i = 0;
    for (String option : options) {
      if (option.equals(choice)) {
        return resDirs.get(i);
      }
      i++;
    }

    return null;
  }

  /**
   * Same pattern for modules: null with none, no dialog with one, otherwise a choice by module
   * name with the first preselected. The first facet whose module name equals the answer wins, and
   * no match gives null.
   */
  public static AndroidFacet chooseAndroidFacet(Project project) {
    List<AndroidFacet> facets = PluginUtil.findAndroidFacets(project);
    if (facets.isEmpty()) {
      return null;
    }

    if (facets.size() == 1) {
      return facets.get(0);
    }

    int i = 0;
    String[] options = new String[facets.size()];

    for (AndroidFacet facet: facets) {
      options[i++] = facet.getModule().getName();
    }

    String choice = Messages.showEditableChooseDialog("Choose Android module to use:", "Choose Android Module", null, options, options[0], null);
    for (AndroidFacet facet: facets) {
      if (facet.getModule().getName().equals(choice)) {
        return facet;
      }
    }

    return null;
  }

  /**
   * Shows only the time when the date has the same day of the year as now and lies within 24 hours
   * in either direction; the second test stops the same day-of-year in another year from counting
   * as today.
   */
  public static String getShortDateOrTime(Date date) {
    Calendar now = Calendar.getInstance();
    Calendar then = Calendar.getInstance();
    then.setTime(date);
    if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
     && Math.abs(System.currentTimeMillis() - date.getTime()) < 24 * 60 * 60L * 1000L) {
      return DateFormatUtil.formatTime(date);
    }

    String dateStr = DateFormatUtil.formatDate(date);
    String year = Integer.toString(then.get(Calendar.YEAR));
    // Shortens a four-digit year to its last two digits inside the formatted date by plain text
    // replacement.
    if (year.length() > 2) {
      String newYear = year.substring(year.length() - 2);
      dateStr = dateStr.replace(year, newYear);
    }

    return dateStr;
  }

  @NotNull
  public static JScrollPane createScrollPane(Component component) {
    // 20 and 30 are the Swing constants for showing vertical and horizontal scrollbars only as
    // needed.
    return createScrollPane(component, 20, 30, false);
  }

  public static JScrollPane createScrollPane(Component component, int vsbPolicy, int hsbPolicy, boolean autoscrolls) {
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(component, vsbPolicy, hsbPolicy);
    scrollPane.setAutoscrolls(autoscrolls);
    setDefaultScrollIncrement(scrollPane);

    return scrollPane;
  }

  public static void setDefaultScrollIncrement(JScrollPane scrollPane) {
    setScrollIncrement(scrollPane, 16, 16);
  }

  /**
   * Values of zero or less leave that scrollbar's increment unchanged; positive values are scaled,
   * so 16 becomes 20 at a scale of 1.25.
   */
  public static void setScrollIncrement(JScrollPane scrollPane, int vertical, int horizontal) {
    if (vertical > 0) {
      scrollPane.getVerticalScrollBar().setUnitIncrement(sysScale(vertical));
    }
    if (horizontal > 0) {
      scrollPane.getHorizontalScrollBar().setUnitIncrement(sysScale(horizontal));
    }
  }

  /**
   * Returns true at the first font in the bundle for which the project has a file; no fonts, or
   * none with files, gives false.
   */
  public static boolean bundleHasFontFiles(ProjectModel projectModel, BundleModel bundleModel) {
    List<FontItem> fonts = bundleModel.getBundle().getData().getFonts();
    if (fonts == null || fonts.isEmpty()) {
      return false;
    }

    for (FontItem fontItem: fonts) {
      File fontFile = projectModel.getFontFile(AssetUtil.getFontId(fontItem));
      if (fontFile != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Clamps the point into the inclusive bounds in place and reports whether it moved; a point
   * already inside is not touched.
   */
  public static boolean normalizePoint(Point2D point, Bounds bounds) {
    double x = point.getX();
    double y = point.getY();
    boolean changed = false;
    if (x < bounds.getLeft()) {
      x = bounds.getLeft();
      changed = true;
    } else if (x > bounds.getRight()) {
      x = bounds.getRight();
      changed = true;
    }
    if (y < bounds.getTop()) {
      y = bounds.getTop();
      changed = true;
    } else if (y > bounds.getBottom()) {
      y = bounds.getBottom();
      changed = true;
    }
    if (changed) {
      point.setLocation(x, y);
    }
    return changed;
  }

  public static void updateCursor(Component component, Cursor cursor) {
    // Compares references, so the cursor is set only when a different Cursor object is given.
    if (component.getCursor() != cursor) {
      component.setCursor(cursor);
    }
  }

  /**
   * The mask drops the alpha byte, so opaque or translucent red both give #FF0000.
   */
  public static String colorToHex(Color color) {
    return String.format("#%06X", (0xffffff & color.getRGB()));
  }

  public static boolean isSingleLeftClick(MouseEvent e) {
    return SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1;
  }

  public static boolean isDoubleLeftClick(MouseEvent e) {
    return SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2;
  }

  /**
   * Searches the lower-cased name for searchText as given. For name MainButton and search button,
   * pos is 4 and nextPos 10, equal to the length, so Button is highlighted and no tail follows.
   * With no match, or an empty search, the name comes back unchanged.
   */
  public static String formatSearchHtml(String name, String searchText) {
    String prinmaryColor = colorToHex(Theme.getTextPrimaryColor());
    String hlfColor = UIUtils.colorToHex(Theme.COLOR_HIGHLIGHT_FOREGROUND);
    String hlbColor = UIUtils.colorToHex(Theme.COLOR_HIGHLIGHT_BACKGROUND);

    if (name != null && !StringUtils.isEmpty(searchText)) {
      int pos = name.toLowerCase().indexOf(searchText);
      int nextPos = pos + searchText.length();
      if (pos >= 0) {
        name = "<html><span style='color:" + prinmaryColor + ";'>" + name.substring(0, pos) +
          "<span style='color:" + hlfColor + ";background-color:" + hlbColor + ";'>" +
          (nextPos < name.length() && nextPos >= 0 ? name.substring(pos, nextPos) : name.substring(pos)) +
          "</span>" + (nextPos < name.length() ? name.substring(nextPos) : "") + "</span></html>";
      }
    }

    return name;
  }

  /**
   * For a scroll pane only the viewport is recursed into; for other components every JComponent
   * child is made transparent as well.
   */
  public static void makeTransparent(JComponent component) {
    component.setBackground(Theme.COLOR_TRANSPARENT);
    component.setOpaque(false);
    if (component instanceof JScrollPane) {
      UIUtils.makeTransparent(((JScrollPane) component).getViewport());
    } else {
      UIUtils.makeTransparent(component.getComponents());
    }
  }

  private static void makeTransparent(Component... components) {
    for (Component c : components) {
      if (c instanceof JComponent) {
        makeTransparent((JComponent) c);
      }
    }
  }

  /**
   * Colors the label and shows a hand cursor even without an action; the action runs on mouse
   * press rather than on a full click.
   */
  public static void setAsLink(final JLabel label, final Runnable onClick) {
    label.setForeground(Theme.COLOR_TEXT_LINK);
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    if (onClick == null) {
      return;
    }
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        onClick.run();
      }
    });
  }

  /**
   * Computes the system scale factor. On macOS and on IDE versions 3.2 and later this is 1;
   * older versions query the scale or derive it from the label font size.
   */
  private static float sysScale() {
    // Returns the cached value once the static field is set; during class loading it is still
    // null, so the factor is computed.
    if (SYSTEM_SCALE_FACTOR != null) {
      return SYSTEM_SCALE_FACTOR;
    }

    if (SystemInfo.isMac) {
      return 1f;
    }

    // A version that fails to parse, or any other exception, falls back to a scale of 1.
    try {
      ApplicationInfo appInfo = ApplicationInfo.getInstance();
      int vMajor = Integer.parseInt(appInfo.getMajorVersion());
      int vMinor = Integer.parseInt(appInfo.getMinorVersion());
      if (vMajor < 3 || (vMajor == 3 && vMinor < 2)) {
        float scale = CompatibilityUtil.sysScale();
        // A non-positive scale falls back to the label font size over 12 points, so a 15-point
        // label gives 1.25.
        return (scale > 0) ? scale : (UIUtil.getLabelFont().getSize() / 12f);
      }
      return 1f;
    } catch (Exception e) {
      return 1f;
    }
  }

  /**
   * Zero and negative values pass through unscaled, so offsets and sentinel values keep their
   * meaning.
   */
  public static float sysScale(float f) {
    if (f > 0) {
      return f * SYSTEM_SCALE_FACTOR;
    } else {
      return f;
    }
  }

  @SuppressWarnings("SameParameterValue")
  public static int sysScale(int i) {
    if (i > 0) {
      // Rounds to the nearest pixel: 10 at a scale of 1.25 gives 12.5, which rounds to 13.
      return Math.round(i * SYSTEM_SCALE_FACTOR);
    } else {
      return i;
    }
  }

  public static Dimension sysScale(int width, int height) {
    return new Dimension(sysScale(width), sysScale(height));
  }
}
