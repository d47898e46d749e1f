/*
 * Shows one image in a scroll pane above a zoom toolbar, and hands both out together through
 * getComponent. The scale is clamped to 0.05–10. Any change to the scale drops the cached scaled
 * copy, which the next paint rebuilds and uses to size the panel, so scroll ranges follow the
 * zoom. A Ctrl+wheel zoom first records the image point under the cursor, and updateScrollPane
 * uses that point once to scroll the view back under the cursor. setImage and zoom do nothing
 * visible until the viewport has a width, so adding the container to a parent re-runs setImage.
 */
package io.midemex.idea.plugin.workbench.ui.layerinfo;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ComboBoxAction;
import com.intellij.ui.AncestorListenerAdapter;
import com.intellij.util.ui.UIUtil;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.MouseDragHelper;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.workbench.Background;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.component.BackgroundLayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;

import org.jetbrains.annotations.NotNull;

public class LayerImagePanel extends JPanel {

  /**
   * Multiplier per zoom step: from 1.0, zoomIn gives 1.3 and zoomOut gives about 0.769.
   */
  private static final float SCALE_STEP = 1.3f;
  private static final float SCALE_MIN = 0.05f;
  private static final float SCALE_MAX = 10f;

  private Background background = Background.CHESSBOARD;
  private JScrollPane scrollPane;
  private JPanel container;
  private ActionToolbar zoomToolbar;
  private BufferedImage originalImage;

  private BufferedImage scaledImage;
  /**
   * Size of scaledImage; paintComponent draws with it, so it is only read after getScaledImage has
   * built the cache.
   */
  private Dimension cachedBounds;
  private float scale = 1f;
  /**
   * Image-space point under the cursor and the matching point in scroll-pane coordinates, set by
   * the wheel handler and cleared by updateScrollPane after one use.
   */
  private volatile Point lastZoomImagePoint = null;
  private volatile Point lastZoomScrollPoint = null;

  public LayerImagePanel() {
    scrollPane = UIUtils.createScrollPane(this, 20, 30, false);
    scrollPane.setBorder(null);

    Dimension scrollPaneSize = UIUtils.sysScale(-1, 180);
    scrollPane.setMinimumSize(scrollPaneSize);
    scrollPane.setMaximumSize(scrollPaneSize);
    scrollPane.setPreferredSize(scrollPaneSize);

    scrollPane.addMouseWheelListener(new MouseWheelListener() {
      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        // Wheel zoom applies only while the shared Ctrl flag is set; plain wheel events fall
        // through to normal scrolling.
        if (!WorkbenchInfo.ctrlDown.get() || e.getWheelRotation() == 0) {
          return;
        }

        // keep cursor position
        lastZoomScrollPoint = e.getPoint();
        // Divide by the current scale to get unscaled image coordinates, rounded by Point to whole
        // pixels; e.g. the cursor at panel x 260 with scale 2 records image x 130.
        lastZoomImagePoint = SwingUtilities.convertPoint(scrollPane, e.getX(), e.getY(), LayerImagePanel.this);
        lastZoomImagePoint.setLocation(lastZoomImagePoint.x / scale, lastZoomImagePoint.y / scale);

        // A positive rotation zooms out and a negative one zooms in.
        if (e.getWheelRotation() > 0) {
          zoomOut();
        }
        else {
          zoomIn();
        }
      }
    });

    // The listeners go on the panel so that drags over the image reach the helper, which was given
    // the scroll pane.
    MouseDragHelper dragHelper = new MouseDragHelper(scrollPane, true);
    addMouseListener(dragHelper);
    addMouseMotionListener(dragHelper);

    container = new JPanel(new BorderLayout());
    container.add(scrollPane, BorderLayout.CENTER);
    container.add(createZoomToolbar(), BorderLayout.SOUTH);
    container.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor()));

    // adding to parent panel triggers ancestor added event
    container.addAncestorListener(new AncestorListenerAdapter() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
        // Before the container is shown the viewport width is 0 and setImage stops early, so the
        // stored image is applied again here once a real size may exist.
        setImage(originalImage);
      }
    });
  }

  /**
   * Resets the scale to 1 and drops the cache. fit(false) then shrinks the image only if it does
   * not fit, so small images open at 100%.
   */
  public void setImage(BufferedImage image) {
    originalImage = image;
    scaledImage = null;
    scale = 1f;

    if (scrollPane.getViewport().getWidth() <= 0) {
      return;
    }

    fit(false);
    repaint();
  }

  void fit(boolean force) {
    if (originalImage == null) {
      return;
    }

    // Example: a 400x180 viewport and an 800x200 image give 0.5 and 0.9, so the fit scale is 0.5.
    // A 100x50 image gives 3.6, which is applied only when forced.
    float widthScale = (float)scrollPane.getViewport().getWidth() / originalImage.getWidth();
    float heightScale = (float)scrollPane.getViewport().getHeight() / originalImage.getHeight();

    float newScale = Math.min(widthScale, heightScale);
    if (force || newScale < 1f) {
      zoom(newScale);
    }
  }

  void fitWidth() {
    if (originalImage == null) {
      return;
    }

    zoom((float)scrollPane.getViewport().getWidth() / originalImage.getWidth());
  }

  void fitHeight() {
    if (originalImage == null) {
      return;
    }

    zoom((float)scrollPane.getViewport().getHeight() / originalImage.getHeight());
  }

  void zoomIn() {
    float newVal = scale * SCALE_STEP;
    zoom(newVal);
  }

  void zoomOut() {
    float newVal = scale / SCALE_STEP;
    zoom(newVal);
  }

  /**
   * Clamps to [SCALE_MIN, SCALE_MAX] and ignores a value equal to the current scale. While the
   * viewport has no width it also returns, leaving the scale unchanged.
   */
  void zoom(float newValue) {
    if (newValue < SCALE_MIN) {
      newValue = SCALE_MIN;
    }

    if (newValue > SCALE_MAX) {
      newValue = SCALE_MAX;
    }

    if (newValue == scale) {
      return;
    }

    if (scrollPane.getViewport().getWidth() <= 0) {
      return;
    }

    scale = newValue;
    scaledImage = null;

    // Refreshes the toolbar at once so the combo shows the new percentage, e.g. 1.3 becomes
    // "130%".
    zoomToolbar.updateActionsImmediately();

    repaint();

    // Runs after the new scale is stored, because the target position is computed from it; without
    // a pending wheel point it does nothing.
    updateScrollPane();
  }

  private void updateScrollPane() {
    if (lastZoomImagePoint == null) {
      return;
    }

    // compute new position
    Point panelPoint = new Point(lastZoomImagePoint);
    // Where the recorded image point now lies in the panel, e.g. image point (100, 50) at scale
    // 1.3 becomes (130, 65).
    panelPoint.setLocation(panelPoint.x * scale, panelPoint.y * scale);
    Point newCanvasPoint = SwingUtilities.convertPoint(scrollPane, lastZoomScrollPoint.x, lastZoomScrollPoint.y, this);

    // scroll panel position
    Point pos = scrollPane.getViewport().getViewPosition();
    // Shifts the view by the gap between that point and the cursor's current panel position, so
    // the same image pixel lands under the cursor again.
    int newX = pos.x + panelPoint.x - newCanvasPoint.x;
    int newY = pos.y + panelPoint.y - newCanvasPoint.y;
    scrollPane.getViewport().setViewPosition(new Point(newX, newY));

    lastZoomImagePoint = null;
    lastZoomScrollPoint = null;
  }

  @Override
  public void paintComponent(Graphics g) {
    // Nothing is painted, not even the background, until the viewport has been laid out.
    if (scrollPane.getViewport().getWidth() <= 0) {
      return;
    }

    Graphics2D g2d = (Graphics2D)g;

    paintBackground(g2d);

    BufferedImage image = getScaledImage();
    if (image == null) {
      return;
    }

    // Centres the image in the viewport and clamps to 0 when it is larger. For example, a width of
    // 400 and an image of 200 give x 100; an image of 600 gives -100, drawn at 0.
    int x = (scrollPane.getViewport().getWidth() - image.getWidth()) / 2;
    int y = (scrollPane.getViewport().getHeight() - image.getHeight()) / 2;
    g.drawImage(image, x > 0 ? x : 0, y > 0 ? y : 0, cachedBounds.width, cachedBounds.height, null);
  }

  private void paintBackground(Graphics2D g) {
    switch (background) {
      case DEFAULT:
        g.setColor(UIUtil.getPanelBackground());
        break;
      case DARK:
        g.setColor(BackgroundLayer.BG_DARK);
        break;
      case LIGHT:
        g.setColor(BackgroundLayer.BG_LIGHT);
        break;
      case CHESSBOARD:
        g.setPaint(UIUtils.getChessTexturePaint(g));
        break;
    }
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  /**
   * Builds the cache lazily and resizes the panel to it, so the scroll pane's ranges match the
   * zoomed image.
   */
  private BufferedImage getScaledImage() {
    if (scaledImage == null) {
      if (originalImage == null || scale == 0f) {
        return null;
      }

      createCachedImage();
      setPreferredSize(new Dimension(scaledImage.getWidth(), scaledImage.getHeight()));
      setSize(scaledImage.getWidth(), scaledImage.getHeight());
    }
    return scaledImage;
  }

  private void createCachedImage() {
    // Each side is at least 1 pixel, e.g. a 10px side at scale 0.05 rounds 0.5 to 1, so the
    // BufferedImage constructor never gets zero.
    cachedBounds = new Dimension(
      Math.max(1, Math.round(originalImage.getWidth() * scale)),
      Math.max(1, Math.round(originalImage.getHeight() * scale)));
    scaledImage = new BufferedImage(cachedBounds.width, cachedBounds.height, BufferedImage.TYPE_INT_ARGB);

    Graphics g = scaledImage.createGraphics();
    g.drawImage(originalImage, 0, 0, cachedBounds.width, cachedBounds.height, null);
    g.dispose();
  }

  /**
   * Returns the wrapper holding the scroll pane and the toolbar; the panel itself sits inside the
   * scroll pane and is not added directly.
   */
  public JPanel getComponent() {
    return container;
  }

  private JComponent createZoomToolbar() {
    AnAction zoomInAction = new AnAction("Zoom In", "Zoom In", MidemexIcons.ZOOM_IN) {
      @Override
      public void actionPerformed(final AnActionEvent e) {
        zoomIn();
      }
    };

    AnAction zoomOutAction = new AnAction("Zoom Out", "Zoom Out", MidemexIcons.ZOOM_OUT) {
      @Override
      public void actionPerformed(final AnActionEvent e) {
        zoomOut();
      }
    };

    AnAction actualZoomAction = new AnAction("100%", "100%", null) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        zoom(1);
      }
    };

    AnAction fitAction = new AnAction("Fit", "Fit", null) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        fit(true);
      }
    };

    AnAction fitWidthAction = new AnAction("Fit width", "Fit width", null) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        fitWidth();
      }
    };

    AnAction fitHeightAction = new AnAction("Fit height", "Fit height", null) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        fitHeight();
      }
    };

    ComboBoxAction zoomInfoAction = new ComboBoxAction() {
      // The popup group is built on first open and reused afterwards.
      private DefaultActionGroup myItems;

      @Override
      public void update(AnActionEvent e) {
        // Text shows the current scale as a rounded percentage.
        e.getPresentation().setText(Math.round(scale * 100f) + "%");
      }

      @Override
      protected @NotNull DefaultActionGroup createPopupActionGroup(JComponent button) {
        if (myItems == null) {
          myItems = ActionUtil.createActionGroup(actualZoomAction, fitAction, fitWidthAction, fitHeightAction);
        }

        return myItems;
      }
    };

    // Assigns the zoomToolbar field, which zoom later uses to refresh the percentage; the toolbar
    // shows zoom out, the percentage combo and zoom in.
    zoomToolbar = ActionUtil.createActionToolbar(container, "Midemex.LayerImageZoomToolbar", true, true, zoomOutAction, zoomInfoAction, zoomInAction);
    return zoomToolbar.getComponent();
  }
}
