// IDE stand-in: plain replacement of the IntelliJ Platform's DialogWrapper (a JDialog with a centre panel, OK and Cancel), only the members this plug-in calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Validation here runs only when OK is pressed, never while typing as the platform allows after
 * initValidation, and its message shows in a red label above the buttons rather than beside the
 * component; there are no exit codes or help button.
 */
public abstract class DialogWrapper {
    /** Bounds of closed dialogs by their dimension service key, kept for this run only. */
    private static final Map<String, Rectangle> ourBounds = new HashMap<String, Rectangle>();

    private final JDialog myDialog;
    private final JLabel myErrorLabel = new JLabel();
    private final Action myOKAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            ValidationInfo info = doValidate();
            if (info != null) {
                myErrorLabel.setText(info.message);
                myErrorLabel.setVisible(true);
                fit();
                if (info.component != null) {
                    info.component.requestFocusInWindow();
                }
                return;
            }
            myErrorLabel.setVisible(false);
            doOKAction();
        }
    };
    private final Action myCancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };
    private boolean myOK;
    private boolean myDisposed;

    protected DialogWrapper(Project project) {
        this(project, true);
    }

    protected DialogWrapper(Project project, boolean canBeParent) {
        // The project and canBeParent are ignored in this stub: the owner is whichever window is
        // active, whereas the platform picks a parent from the project's window.
        this(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), canBeParent);
    }

    protected DialogWrapper(Component parent, boolean canBeParent) {
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        myDialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        myDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                JComponent focused = getPreferredFocusedComponent();
                if (focused != null) {
                    focused.requestFocusInWindow();
                }
            }
        });
        myDialog.getRootPane().registerKeyboardAction(myCancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected abstract JComponent createCenterPanel();

    protected JComponent createNorthPanel() {
        return null;
    }

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    protected String getDimensionServiceKey() {
        return null;
    }

    /**
     * Returns null when the input is accepted; otherwise OK shows the message and the dialog stays open.
     */
    protected ValidationInfo doValidate() {
        return null;
    }

    protected void init() {
        JPanel root = new JPanel(new BorderLayout(0, 8));
        root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JComponent north = createNorthPanel();
        if (north != null) {
            root.add(north, BorderLayout.NORTH);
        }
        JComponent center = createCenterPanel();
        if (center != null) {
            root.add(center, BorderLayout.CENTER);
        }
        JPanel south = new JPanel(new BorderLayout(0, 4));
        myErrorLabel.setForeground(Color.RED);
        myErrorLabel.setVisible(false);
        south.add(myErrorLabel, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        for (Action action : createActions()) {
            buttons.add(new JButton(action));
        }
        south.add(buttons, BorderLayout.CENTER);
        root.add(south, BorderLayout.SOUTH);
        myDialog.setContentPane(root);
    }

    /**
     * Packs the dialog, never smaller than its content's minimum (a centre panel may prefer less).
     */
    private void fit() {
        myDialog.pack();
        Dimension size = myDialog.getSize();
        Dimension min = myDialog.getMinimumSize();
        myDialog.setSize(Math.max(size.width, min.width), Math.max(size.height, min.height));
    }

    /**
     * Sized when shown, so content set after init() is laid out, unless bounds were saved for the dialog.
     */
    public void show() {
        String key = getDimensionServiceKey();
        Rectangle bounds = key != null ? ourBounds.get(key) : null;
        if (bounds != null) {
            myDialog.setBounds(bounds);
        } else {
            fit();
            myDialog.setLocationRelativeTo(myDialog.getOwner());
        }
        myDialog.setVisible(true);
    }

    /**
     * Shows the dialog and waits, so it needs a modal dialog. True when it was closed with OK.
     */
    public boolean showAndGet() {
        show();
        return myOK;
    }

    public void setTitle(String title) {
        myDialog.setTitle(title);
    }

    public void setModal(boolean modal) {
        myDialog.setModal(modal);
    }

    /**
     * Nothing to do here: show() always packs the dialog to its content.
     */
    public void setAutoAdjustable(boolean autoAdjustable) {
    }

    public void setResizable(boolean resizable) {
        myDialog.setResizable(resizable);
    }

    public Action getOKAction() {
        return myOKAction;
    }

    public Action getCancelAction() {
        return myCancelAction;
    }

    public void setOKActionEnabled(boolean enabled) {
        myOKAction.setEnabled(enabled);
    }

    public void setCancelButtonText(String text) {
        myCancelAction.putValue(Action.NAME, text);
    }

    public JRootPane getRootPane() {
        return myDialog.getRootPane();
    }

    public Window getWindow() {
        return myDialog;
    }

    protected void doOKAction() {
        if (myOKAction.isEnabled()) {
            close(true);
        }
    }

    public void doCancelAction() {
        close(false);
    }

    private void close(boolean ok) {
        if (myDisposed) {
            return;
        }
        myOK = ok;
        dispose();
    }

    protected void dispose() {
        if (myDisposed) {
            return;
        }
        myDisposed = true;
        String key = getDimensionServiceKey();
        if (key != null && myDialog.isShowing()) {
            ourBounds.put(key, myDialog.getBounds());
        }
        myDialog.dispose();
    }
}
