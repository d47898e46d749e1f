/*
 * A toolbar action that draws its text beside its icon, optionally in a given foreground color.
 * When the Android plugin's major version is 1, it adds a small right margin to the button.
 */
package io.midemex.idea.plugin.common.ui;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText;
import com.intellij.openapi.roots.ui.configuration.actions.IconWithTextAction;

import io.midemex.idea.plugin.PluginUtil;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Action with self-showing text
 * Maintain:
 * -create other constructors from this class, if these are needed
 *
 */
public abstract class TextAction extends IconWithTextAction {

    /**
     * A null value leaves the button's default foreground untouched.
     */
    private Color foregroundColor;

    public TextAction(String text, String description, Icon icon) {
        this(text, description, icon, null);
    }

    public TextAction(String text, String description, Icon icon, Color foregroundColor) {
        super(text, description, icon);
        this.foregroundColor = foregroundColor;
    }

    /**
     * Returning true makes the toolbar show the text, not just the icon.
     */
    public boolean displayTextInToolbar() {
        return true;
    }

    public JComponent createCustomComponent(Presentation presentation) {
        JComponent result = new ActionButtonWithText(this, presentation,
                "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        if (foregroundColor != null) {
            result.setForeground(foregroundColor);
        }
        if (PluginUtil.getAndroidPluginVersion().major == 1) { // Fix too-left icon of text in toolbar
            Border border = result.getBorder();
            // The 5-pixel right inset is wrapped around the button's existing border rather than
            // replacing it.
            Border margin = new EmptyBorder(0, 0, 0, 5);
            result.setBorder(new CompoundBorder(border, margin));
        }
        return result;

    }

}
