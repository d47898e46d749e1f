/*
 * Swing panel that fills its whole area with either a linear or a radial gradient. Colours are
 * added at integer stops, and each stop is divided by levels to give a fraction. Sorted fraction
 * and colour arrays are built lazily on first use and dropped whenever a colour is added. Angle,
 * scale and the radial flag only affect the paint that is rebuilt on every paint call; the setters
 * do not trigger a repaint.
 */
package io.midemex.idea.plugin.components;

import com.intellij.openapi.util.Pair;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class GradientPainter extends JPanel {

    /**
     * Keyed by fraction, so a second colour added at the same location replaces the first.
     */
    private Map<Float, Color> gradientColors;
    /**
     * Divisor for stop locations: with levels 4, location 1 maps to fraction 0.25 and location 4
     * maps to 1.0.
     */
    private int levels;
    private float fractions[];
    private Color colors[];
    private float angle;
    private float scale = 1;
    private boolean radial;

    public GradientPainter(int levels) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.levels = levels;

        gradientColors = new HashMap<Float, Color>();
    }

    public void addColor(Color color, int location) {
        gradientColors.put(((float) location) / levels, color);
        // Clearing both cached arrays makes the next getter call rebuild them with the new stop
        // included.
        fractions = null;
        colors = null;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRadial(boolean radial) {
        this.radial = radial;
    }

    private Color[] getColors() {
        if (colors == null) {
            initArrays();
        }
        return colors;
    }

    private float[] getFractions() {
        if (fractions == null) {
            initArrays();
        }
        return fractions;
    }

    /**
     * The map's keys have no order, so they are sorted ascending, because the gradient paint
     * classes require increasing fractions. Colours are written at the same indexes so each colour
     * stays paired with its fraction.
     */
    private void initArrays() {
        colors = new Color[gradientColors.size()];
        fractions = new float[gradientColors.size()];

        List<Float> fractionsList = new ArrayList<Float>(gradientColors.size());
        fractionsList.addAll(gradientColors.keySet());

        Collections.sort(fractionsList);
        int i = 0;
        for (Float fraction : fractionsList) {
            colors[i] = gradientColors.get(fraction);
            fractions[i] = fraction;
            i++;
        }
    }

    @Override
    public void paint(Graphics g) {
        // The gradient is filled after super.paint, so it covers everything the panel painted
        // before it, children included.
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();

        g2.setPaint(getGradientPaint(w, h));
        g2.fillRect(0, 0, w, h);
    }

    private Paint getGradientPaint(int w, int h) {
        if (radial) {
            // w / 2 is integer division, and the centre uses it for both x and y. For w 101 the
            // radius is 50, the centre is (50,50) and the paint radius is 50 times scale.
            int radius = Math.round(w / 2);
            return new RadialGradientPaint(radius, radius, radius * scale, getFractions(), getColors());
        } else {
            double angleInRadians = Math.toRadians(angle);
            // endX and endY are the scaled lengths of the gradient vector on each axis. For angle
            // 0, w 200, h 100 and scale 1 they are 200 and 0, so the first branch runs from
            // (0,100) to (200,100).
            float endX = (float) Math.abs(Math.cos(angleInRadians) * w) * scale;
            float endY = (float) Math.abs(Math.sin(angleInRadians) * h) * scale;
            float startX, startY, endX2, endY2;

            // Branches are tested in order, so the boundary angles 0 and 90 take this one. It
            // starts at the bottom-left corner and runs right and up: for 45 degrees on a 100x100
            // panel it goes from (0,100) to about (70.7,29.3).
            if ((angle >= 0 && angle <= 90) || (angle <= -270 && angle >= -360)) {
                startX = 0;
                startY = h;
                endX2 = endX;
                endY2 = h - endY;
            } else if ((angle >= 90 && angle <= 180) || (angle <= -180 && angle >= -270)) {
                // Centres the vertical span and runs left and up from the right edge: for 135
                // degrees on 100x100, h2 is about 14.6, so the start is (100,85) and the end is
                // about (29.3,14.3).
                float h2 = (h - endY) / 2;
                startX = w;
                startY = Math.round(h - h2);
                endX2 = w - endX;
                endY2 = startY - endY;
            } else if ((angle >= 270 && angle <= 360) || (angle <= 0 && angle >= -90)) {
                // Runs right and down, from (0, h-endY) to (endX, h).
                startX = 0;
                startY = h - endY;
                endX2 = endX;
                endY2 = h;
            } else if ((angle >= 180 && angle <= 270) || (angle <= -90 && angle >= -180)) {
                // Centres both spans, then runs left and down from the upper point (startX,
                // endY2-endY) to (startX-endX, endY2).
                float h2 = (h - endY) / 2;
                float w2 = (w - endX) / 2;
                startX = Math.round(w - w2);
                endY2 = Math.round(h - h2);
                endX2 = startX - endX;
                startY = endY2 - endY;
            } else {
                // Angles outside -360..360, and NaN, fall back to the first-quadrant layout.
                startX = 0;
                startY = h;
                endX2 = endX;
                endY2 = h - endY;
            }

            return new LinearGradientPaint(startX, startY, endX2, endY2, getFractions(), getColors());
        }
    }

    /**
     * Sorts pairs by their integer second element in ascending order. Null pairs, and pairs with a
     * null second element, go after all others, and two such pairs compare as equal.
     */
    private class GradientsComparator implements Comparator<Pair<Color, Integer>> {

        @Override
        public int compare(Pair<Color, Integer> o1, Pair<Color, Integer> o2) {
            if (o1 == null || o1.getSecond() == null) {
                return o2 == null || o2.getSecond() == null ? 0 : 1;
            }
            if (o2 == null || o2.getSecond() == null) {
                return -1;
            }
            return o1.getSecond().compareTo(o2.getSecond());
        }

    }
}
