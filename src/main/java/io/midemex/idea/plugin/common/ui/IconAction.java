/*
 * Base class for toolbar actions that always appear as an icon-only ActionButton, which this class
 * builds itself instead of leaving it to the toolbar.
 */
package io.midemex.idea.plugin.common.ui;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * An action with custom component that does not ignore the specified custom icon and remove button text.
 */
public abstract class IconAction extends AnAction implements CustomComponentAction {

    public IconAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public IconAction() {
    }

    /**
     * Returning false keeps the action's text out of the toolbar, so only the icon shows.
     */
    @Override
    public boolean displayTextInToolbar()
    {
        return false;
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation)
    {
        // The button keeps its original border with a 5-pixel margin added left and right, and its
        // maximum size is capped at 32 by 32.
        JComponent result = new ActionButton(this, presentation, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        Border border = result.getBorder();
        Border margin = new EmptyBorder(0, 5, 0, 5);
        result.setMaximumSize(new Dimension(32, 32));
        result.setBorder(new CompoundBorder(border, margin));
        return result;
    }
}
