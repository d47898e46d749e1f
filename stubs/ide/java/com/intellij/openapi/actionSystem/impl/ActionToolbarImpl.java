// IDE stand-in: plain replacement of the IntelliJ Platform's ActionToolbarImpl: a row (or column) of buttons that show each action's presentation after its update, refreshed twice a second while showing.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
    private static final Logger LOG = Logger.getInstance(ActionToolbarImpl.class);

    private final String place;
    private final ActionGroup group;
    private final boolean horizontal;
    private final Map<AnAction, Presentation> presentations = new HashMap<>();
    private final Map<AnAction, JComponent> components = new HashMap<>();
    private final List<JSeparator> separators = new ArrayList<>();
    private final Set<AnAction> failed = new HashSet<>();
    private final Timer timer = new Timer(500, e -> updateActionsImmediately());
    private List<Component> shown = new ArrayList<>();
    private JComponent targetComponent;
    private Dimension minimumButtonSize = DEFAULT_MINIMUM_BUTTON_SIZE;

    public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        this.horizontal = horizontal;
        setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        setOpaque(false);
        updateActionsImmediately();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setMinimumButtonSize(Dimension size) {
        // The size applies only to buttons created afterwards in this stub; the platform's toolbar
        // also passes a new minimum size to its existing buttons and revalidates.
        minimumButtonSize = size;
    }

    /**
     * The policy is ignored here, so buttons always sit in one BoxLayout row or column; the
     * platform's toolbar can wrap them or move overflow into a popup.
     */
    @Override
    public void setLayoutPolicy(int layoutPolicy) {
    }

    @Override
    public void setTargetComponent(JComponent component) {
        targetComponent = component;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    @Override
    public void updateActionsImmediately() {
        List<Component> list = new ArrayList<>();
        int[] separatorCount = {0};
        collect(group, list, separatorCount);
        if (!list.equals(shown)) {
            removeAll();
            for (Component c : list) {
                add(c);
            }
            shown = list;
            revalidate();
        }
        repaint();
    }

    private void collect(ActionGroup actionGroup, List<Component> list, int[] separatorCount) {
        if (actionGroup == null) {
            return;
        }
        for (AnAction action : actionGroup.getChildren(createEvent(actionGroup.getTemplatePresentation(), this))) {
            if (action instanceof Separator) {
                if (separators.size() <= separatorCount[0]) {
                    JSeparator separator = new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
                    separator.setMaximumSize(horizontal ? new Dimension(6, Short.MAX_VALUE) : new Dimension(Short.MAX_VALUE, 6));
                    separators.add(separator);
                }
                list.add(separators.get(separatorCount[0]++));
                continue;
            }
            Presentation presentation = presentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
            AnActionEvent event = createEvent(presentation, this);
            boolean selected = false;
            try {
                action.update(event);
                if (action instanceof ActionGroup && ((ActionGroup) action).isPopup()) {
                    ((ActionGroup) action).getChildren(event);
                }
                if (action instanceof ToggleAction) {
                    selected = ((ToggleAction) action).isSelected(event);
                }
            } catch (RuntimeException e) {
                if (failed.add(action)) {
                    LOG.warn("Update of " + action + " failed", e);
                }
                continue;
            }
            if (action instanceof ActionGroup && !((ActionGroup) action).isPopup() && !(action instanceof CustomComponentAction)) {
                collect((ActionGroup) action, list, separatorCount);
                continue;
            }
            if (!presentation.isVisible()) {
                continue;
            }
            JComponent component = components.computeIfAbsent(action, a -> createComponent(a, presentation));
            component.setEnabled(presentation.isEnabled());
            if (action instanceof ToggleAction && component instanceof AbstractButton) {
                ((AbstractButton) component).setSelected(selected);
            }
            list.add(component);
        }
    }

    private JComponent createComponent(AnAction action, Presentation presentation) {
        if (action instanceof CustomComponentAction) {
            return ((CustomComponentAction) action).createCustomComponent(presentation);
        }
        AbstractButton button = action instanceof ToggleAction ? new JToggleButton() : new JButton();
        button.setFocusable(false);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.setMinimumSize(minimumButtonSize);
        showPresentation(button, action, presentation);
        presentation.addPropertyChangeListener(e -> showPresentation(button, action, presentation));
        button.addActionListener(e -> {
            if (action instanceof ActionGroup) {
                ActionManager.getInstance().createActionPopupMenu(place, (ActionGroup) action).getComponent()
                        .show(button, 0, button.getHeight());
            } else {
                // The action runs without a fresh update check, unlike the platform's toolbar
                // buttons, which update first and skip a disabled action.
                action.actionPerformed(createEvent(presentation, button));
            }
            updateActionsImmediately();
        });
        return button;
    }

    private static void showPresentation(AbstractButton button, AnAction action, Presentation presentation) {
        boolean showText = presentation.getIcon() == null || action.displayTextInToolbar();
        button.setIcon(presentation.getIcon());
        button.setText(showText ? presentation.getText() : null);
        button.setToolTipText(presentation.getDescription() != null ? presentation.getDescription() : presentation.getText());
    }

    private AnActionEvent createEvent(Presentation presentation, Component source) {
        MouseEvent input = new MouseEvent(source, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false);
        return new AnActionEvent(input, DataManager.getInstance().getDataContext(targetComponent != null ? targetComponent : this),
                place, presentation);
    }
}
