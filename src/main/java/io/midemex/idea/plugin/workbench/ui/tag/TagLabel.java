/*
 * Base Swing panel for pill-shaped tag labels. The trimmed name sits in the centre of a
 * BorderLayout and subclasses add their extras on the sides. paintComponent draws a rounded fill
 * and outline as isDrawBackground and isDrawBorder decide.
 */
package io.midemex.idea.plugin.workbench.ui.tag;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.Tag;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class TagLabel extends JPanel {
    protected Project project;
    protected Tag tag;

    protected JLabel tagName;

    public TagLabel(Project project, Tag tag) {
        super(new BorderLayout());
        this.project = project;
        this.tag = tag;


        init(tag.getName());
    }

    /**
     * Leaves project and tag null, for labels that are not bound to a tag.
     */
    public TagLabel(String name) {
        super(new BorderLayout());

        init(name);
    }

    private void init(String name) {
        tagName = new JLabel(PluginUtil.trimTagName(name));
        add(tagName, BorderLayout.CENTER);

        setBorder(BorderFactory.createEmptyBorder(3, 11, 4, 9));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    abstract public boolean isDrawBackground();

    /**
     * Defaults to the background flag, so a subclass that overrides only isDrawBackground gets
     * fill and outline together.
     */
    public boolean isDrawBorder() {
        return isDrawBackground();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        UIUtils.setupAntialiasing(g2, true);

        // Using the reduced height as both arc sizes makes the ends semicircular. For a 24 px tall
        // label the shape starts at y 1 and is 22 px tall with 22 px arcs. The 1 px inset keeps
        // the outline inside the bounds.
        int height = getHeight() - 2;
        if (isDrawBackground()) {
            g.setColor(Theme.COLOR_CARD_BACKGROUND);
            g.fillRoundRect(1, 1, getWidth() - 2, height, height, height);
        }
        if (isDrawBorder()) {
            g.setColor(Theme.getSeparatorColor());
            g.drawRoundRect(1, 1, getWidth() - 2, height, height, height);
        }
    }
}
