// IDE stand-in: plain replacement of the IntelliJ Platform's ComponentPopupBuilder (builds an undecorated window popup), only the members this plug-in calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

public class ComponentPopupBuilder {
    private final JComponent myContent;
    private final JComponent myFocusComponent;
    private final List<JBPopupListener> myListeners = new ArrayList<JBPopupListener>();
    private boolean myRequestFocus;

    ComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
        myContent = content;
        myFocusComponent = preferableFocusComponent;
    }

    public ComponentPopupBuilder setRequestFocusCondition(Project project, Condition<Project> condition) {
        myRequestFocus = condition.value(project);
        return this;
    }

    /**
     * The project is ignored by this stub.
     */
    public ComponentPopupBuilder setProject(Project project) {
        return this;
    }

    /**
     * Ignored: the popup is an undecorated JWindow that has no resize border, whatever value is
     * passed.
     */
    public ComponentPopupBuilder setResizable(boolean resizable) {
        return this;
    }

    /**
     * Ignored: the undecorated JWindow has no title bar, so the popup cannot be dragged.
     */
    public ComponentPopupBuilder setMovable(boolean movable) {
        return this;
    }

    public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
        myRequestFocus = requestFocus;
        return this;
    }

    public ComponentPopupBuilder addListener(JBPopupListener listener) {
        myListeners.add(listener);
        return this;
    }

    public JBPopup createPopup() {
        return new WindowPopup(myContent, myFocusComponent, myRequestFocus, new ArrayList<JBPopupListener>(myListeners));
    }

    /**
     * An undecorated window that closes on Escape or when the focus moves to a window it does not own.
     */
    private static class WindowPopup implements JBPopup {
        private final JComponent myContent;
        private final JComponent myFocusComponent;
        private final boolean myRequestFocus;
        private final List<JBPopupListener> myListeners;
        private JWindow myWindow;
        private boolean myClosed;

        WindowPopup(JComponent content, JComponent focusComponent, boolean requestFocus, List<JBPopupListener> listeners) {
            myContent = content;
            myFocusComponent = focusComponent;
            myRequestFocus = requestFocus;
            myListeners = listeners;
        }

        @Override
        public JComponent getContent() {
            return myContent;
        }

        @Override
        public void show(RelativePoint point) {
            if (myClosed || myWindow != null) {
                return;
            }
            myWindow = new JWindow(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            myWindow.getContentPane().add(myContent);
            myWindow.pack();
            myWindow.setLocation(point.getScreenPoint());
            myWindow.getRootPane().registerKeyboardAction(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            myWindow.addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowLostFocus(WindowEvent e) {
                    if (!isOwnedByPopup(e.getOppositeWindow())) {
                        cancel();
                    }
                }
            });
            for (JBPopupListener listener : myListeners) {
                listener.beforeShown(new LightweightWindowEvent(this));
            }
            myWindow.setVisible(true);
            if (myRequestFocus) {
                myWindow.toFront();
                (myFocusComponent != null ? myFocusComponent : myContent).requestFocusInWindow();
            }
        }

        private boolean isOwnedByPopup(Window window) {
            for (Window w = window; w != null; w = w.getOwner()) {
                if (w == myWindow) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void cancel() {
            if (myClosed) {
                return;
            }
            myClosed = true;
            if (myWindow != null) {
                myWindow.dispose();
            }
            for (JBPopupListener listener : myListeners) {
                listener.onClosed(new LightweightWindowEvent(this));
            }
            // Disposes whatever was registered with this popup (Disposer.register(popup, ...)).
            Disposer.dispose(this);
        }

        @Override
        public void dispose() {
            cancel();
        }
    }
}
