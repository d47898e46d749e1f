/*
 * Shows one row of SpotColorPoint dots, one per palette color. It keeps their selected state in
 * step with the active color and optionally pushes that color to SpotForm.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.BundleSpot;
import io.midemex.idea.plugin.workbench.ui.annotation.SpotForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class SpotColorsPanel extends JPanel {
    private final Color[] colors = {
            BundleSpot.COLOR_DEFAULT,
            new Color(236, 138, 51),
            new Color(236, 172, 51),
            new Color(104, 189, 79),
            new Color(50, 143, 84),
            new Color(49, 113, 201),
            new Color(152, 152, 152)
    };
    private SpotForm spotForm;

    public SpotColorsPanel(SpotForm spotForm) {
        this.spotForm = spotForm;

        // One row with 0 columns places every dot in a single row, with 2 scaled pixels between
        // them.
        GridLayout layout = new GridLayout(1, 0, UIUtils.sysScale(2), 0);
        setLayout(layout);

        SpotColorPoint cp;
        for (Color c : colors) {
            cp = new SpotColorPoint(this, c);
            add(cp);
        }
    }

    /**
     * Casts each child to SpotColorPoint, so only those may be added to this panel. Dot clicks
     * pass updateSpot as true; false only moves the highlight without touching the spot.
     */
    public void setActiveColor(Color color, boolean updateSpot) {
        SpotColorPoint colorPoint;
        for (Component comp : getComponents()) {
            colorPoint = (SpotColorPoint) comp;
            colorPoint.setSelectedByColor(color);
        }

        if (updateSpot) {
            spotForm.updateSpotColor(color);
        }
    }
}
