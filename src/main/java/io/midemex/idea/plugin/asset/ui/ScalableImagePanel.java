/*
 * Displays one image with a title row, a scrollable view on a transparency chessboard that can be
 * panned by dragging, and a toolbar whose zoom actions all drive the same inner zoom model. The
 * model keeps no zoom value of its own: it reads and writes the ImageComponent's canvas size and
 * derives the factor as canvas width divided by image width. Above 1, zooming doubles or halves.
 * At or below 1, it moves in linear steps. Setting a preferred size fits the whole image into that
 * area.
 */
package io.midemex.idea.plugin.asset.ui;

import com.intellij.openapi.actionSystem.ActionToolbar;

import io.midemex.idea.plugin.common.ui.ImageContainerPane;
import io.midemex.idea.plugin.common.ui.MouseDragHelper;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.workbench.action.ActualSizeAction;
import io.midemex.idea.plugin.workbench.action.ZoomInAction;
import io.midemex.idea.plugin.workbench.action.ZoomOutAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.intellij.images.editor.ImageZoomModel;
import org.intellij.images.ui.ImageComponent;

public class ScalableImagePanel extends JPanel {
    private ImageZoomModelImpl zoomModel = new ImageZoomModelImpl();
    private ImageComponent imageComp = new ImageComponent();
    public ScalableImagePanel(BufferedImage image, String title, String density) {
        super(new BorderLayout());
        imageComp.setTransparencyChessboardVisible(true);
        imageComp.getDocument().setValue(image);
        // Starts with the canvas at the image's natural size. A later setPreferredSize() call
        // replaces this with a fitted factor.
        zoomModel.setZoomFactor(1.0d);
        JScrollPane scrollPane = UIUtils.createScrollPane(new ImageContainerPane(imageComp, ImageContainerPane.Location.CENTER));
        scrollPane.setBorder(null);
        MouseDragHelper dragHelper = new MouseDragHelper(scrollPane, true);
        imageComp.addMouseListener(dragHelper);
        imageComp.addMouseMotionListener(dragHelper);
        add(createTitle(title, density), BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(createToolbar(), BorderLayout.SOUTH);
    }

    private JPanel createToolbar() {
        ZoomInAction zoomInAction = new ZoomInAction(zoomModel);
        ZoomOutAction zoomOutAction = new ZoomOutAction(zoomModel);
        ActualSizeAction actualSizeAction = new ActualSizeAction(zoomModel);

        JPanel panel = new JPanel();
        ActionToolbar actionToolbar = ActionUtil.createActionToolbar(panel,
                "Midemex.ViewImageToolbar", true, true, zoomInAction, zoomOutAction, actualSizeAction);
        panel.add(actionToolbar.getComponent());
        return panel;
    }

    private JPanel createTitle(String title, String density) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, UIUtils.sysScale(5), UIUtils.sysScale(5), UIUtils.sysScale(5)));
        panel.add(new JLabel(title), BorderLayout.WEST);
        panel.add(new JLabel(density), BorderLayout.EAST);
        return panel;
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // Fits before storing the size, into the area minus fixed margins of 6 and 65 pixels
        // scaled by sysScale. At scale 1, a 300 by 300 size gives a 294 by 235 area.
        zoomModel.fit(preferredSize.getWidth() - UIUtils.sysScale(6), preferredSize.getHeight() - UIUtils.sysScale(65));
        super.setPreferredSize(preferredSize);
    }

    private class ImageZoomModelImpl implements ImageZoomModel {
        /**
         * True after zoomIn(), zoomOut() or fit(), and false after a plain setZoomFactor() call.
         */
        private boolean myZoomLevelChanged = false;
        public void fitZoomToWindow() {}

        public void setZoomLevelChanged(boolean changed) {}

        public double getZoomFactor() {
            Dimension size = imageComp.getCanvasSize();
            BufferedImage image = imageComp.getDocument().getValue();
            // Uses width only. A 200-pixel-wide image on a 100-pixel canvas gives 0.5, and no
            // image gives 0.
            return image != null ? size.getWidth() / (double) image.getWidth() : 0.0D;
        }

        public void setZoomFactor(double zoomFactor) {
            Dimension size = imageComp.getCanvasSize();
            BufferedImage image = imageComp.getDocument().getValue();
            if(image != null) {
                // Both sides scale by the same factor, so a 200 by 100 image at 0.5 gets a 100 by
                // 50 canvas. Revalidation then lets the scroll pane pick up the new size.
                size.setSize((double) image.getWidth() * zoomFactor, (double) image.getHeight() * zoomFactor);
                imageComp.setCanvasSize(size);
            }

            imageComp.revalidate();
            imageComp.repaint();
            myZoomLevelChanged = false;
        }

        private double getMinimumZoomFactor() {
            BufferedImage image = imageComp.getDocument().getValue();
            // The smallest factor leaves the image one pixel wide, for example 0.01 for a
            // 100-pixel width.
            return image != null ?  1.0D / (double) image.getWidth() : 0.0D;
        }

        public void zoomOut() {
            double factor = getZoomFactor();
            if(factor > 1.0D) {
                setZoomFactor(factor / 2.0D);
            } else {
                double minFactor = getMinimumZoomFactor();
                // Steps split the range from the minimum factor up to 1 into MICRO_ZOOM_LIMIT
                // equal parts. The step index is rounded up before one more step is taken, so a
                // factor 2.5 steps below 1 drops to 4 steps below, while a factor exactly on a
                // step moves down by one.
                double stepSize = (1.0D - minFactor) / MICRO_ZOOM_LIMIT;
                int step = (int)Math.ceil((1.0D - factor) / stepSize);
                setZoomFactor(1.0D - stepSize * (double) (step + 1));
            }
            myZoomLevelChanged = true;
        }

        public void zoomIn() {
            double factor = getZoomFactor();
            if(factor >= 1.0D) {
                setZoomFactor(factor * 2.0D);
            } else {
                double minFactor = getMinimumZoomFactor();
                double stepSize = (1.0D - minFactor) / MICRO_ZOOM_LIMIT;
                // The index is not rounded here, so the result works out to the current factor
                // plus one step size, with no doubling until the factor reaches 1.
                double step = (1.0D - factor) / stepSize;
                setZoomFactor(1.0D - stepSize * (step - 1.0D));
            }
            myZoomLevelChanged = true;
        }

        public void fit(double width, double height) {
            BufferedImage image = imageComp.getDocument().getValue();
            if(image == null) {
                return;
            }

            double scale = 1.0;
            int imageHeight = image.getHeight();
            int imageWidth = image.getWidth();
            double xScale = width / imageWidth;
            double yScale = height / imageHeight;
            // Taking the smaller ratio keeps the aspect ratio and shows the whole image. A 600 by
            // 200 image in a 294 by 235 area gives 0.49, and a small image can be scaled above 1.
            scale = Math.min(xScale, yScale);
            zoomModel.setZoomFactor(scale);
            myZoomLevelChanged = true;
        }

        public boolean canZoomOut() {
            double factor = getZoomFactor();
            double minFactor = getMinimumZoomFactor();
            double stepSize = (1.0D - minFactor) / MICRO_ZOOM_LIMIT;
            // A factor above 1 yields a negative step, so zooming out stays allowed until the
            // factor is MICRO_ZOOM_LIMIT steps below 1.
            double step = Math.ceil((1.0D - factor) / stepSize);
            return (step < MICRO_ZOOM_LIMIT);
        }

        public boolean canZoomIn() {
            double zoomFactor = getZoomFactor();
            return (zoomFactor < MACRO_ZOOM_LIMIT);
        }

        public boolean isZoomLevelChanged() {
            return myZoomLevelChanged;
        }
    }
}
