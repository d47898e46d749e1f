/*
 * Floating single-selection list driven from a parent component instead of taking focus itself.
 * Up, Down and Escape are bound on the parent. While the hint is visible they move the selection
 * or hide the hint; otherwise they move a text parent's caret to the start or end, or move focus
 * backward. setModel swaps the contents and keeps the previous selection when it is still present,
 * and mouseClicked is a hook for subclasses.
 */
package io.midemex.idea.plugin.common.ui;

import com.intellij.ui.LightweightHint;
import com.intellij.ui.components.JBList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lightweight hint to show a floating list with user selection.
 */
public class ListHint extends LightweightHint {

    private JBList myList;
    private ListHintCellRenderer myCellRenderer;

    public ListHint(JComponent parent) {
        super(new JBList());
        myCellRenderer = new ListHintCellRenderer();
        myList = (JBList) getComponent();
        myList.setCellRenderer(myCellRenderer);

        // The list never takes focus, so typing continues in the parent while the hint is shown.
        myList.setFocusable(false);
        setParent(myList, parent);
        myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        myList.getExpandableItemsHandler();
        myList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                ListHint.this.mouseClicked(e);
            }
        });

        installKeyBindings(parent);
    }

    /**
     * Sets the accessibility parent of component; a parent that is not Accessible, including null,
     * clears it.
     */
    public static void setParent(@NotNull JComponent component, @Nullable Component newParent) {
        if (newParent instanceof Accessible) {
            component.getAccessibleContext().setAccessibleParent((Accessible) newParent);
        } else {
            component.getAccessibleContext().setAccessibleParent(null);
        }
    }

    private void installKeyBindings(JComponent parent) {
        // default key actions for the specified parent that hides this hint by Escape, etc.

        InputMap inputMap = parent.getInputMap();
        ActionMap actionMap = parent.getActionMap();

        String key = "MIDEMEX_LISTHINT_UP_PRESSED";
        // Bindings go into the parent's default input map, so they fire while the parent has
        // focus.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), key);
        actionMap.put(key, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isVisible()) {
                    moveSelectionUp();
                } else if (parent instanceof JTextComponent) {
                    ((JTextComponent) parent).setCaretPosition(0);
                }
            }
        });

        // Mapping the key-release stroke to null removes any binding for it, so only the press is
        // handled.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), null);
        key = "MIDEMEX_LISTHINT_DOWN_PRESSED";
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), key);
        actionMap.put(key, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isVisible()) {
                    moveSelectionDown();
                } else if (parent instanceof JTextComponent) {
                    JTextComponent field = ((JTextComponent) parent);
                    field.setCaretPosition(field.getDocument().getLength());
                }
            }
        });

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), null);
        key = "MIDEMEX_LISTHINT_ESC_PRESSED";
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), key);
        actionMap.put(key, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isVisible()) {
                    hide();
                } else {
                    parent.transferFocusBackward();
                }
            }
        });

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), null);
    }

    /**
     * Empty hook called for each mouse click on the list; subclasses override it to act on the
     * click.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Stops at the first row, and with no selection it selects row 0. For three rows with index 2
     * selected, it moves to 1.
     */
    private void moveSelectionUp() {
        if (myList.getModel().getSize() == 0) return;

        int selIndex = myList.getSelectedIndex();
        if (selIndex == 0) return;

        if (myList.getSelectedIndex() == -1) {
            myList.setSelectedIndex(0);
        } else {
            myList.setSelectedIndex(selIndex - 1);
        }
    }

    /**
     * Mirrors moveSelectionUp: it stops at the last row, and with no selection it jumps to the
     * last row, e.g. index 2 of three.
     */
    private void moveSelectionDown() {
        int size = myList.getModel().getSize();
        if (size == 0) return;

        int selIndex = myList.getSelectedIndex();
        if (selIndex == size - 1) return;

        if (myList.getSelectedIndex() == -1) {
            myList.setSelectedIndex(size - 1);
        } else {
            myList.setSelectedIndex(selIndex + 1);
        }
    }

    public void setModel(DefaultListModel model, String searchText) {
        // Read before setModel because JList.setModel clears the selection.
        Object selection = myList.getSelectedValue();

        myList.setModel(model);
        // The renderer uses this text to highlight matches in unselected rows.
        myCellRenderer.setSearchText(searchText);

        // An empty model skips reselection and pack. Otherwise the old value is reselected and
        // scrolled to if the model contains an equal element, else the first row is chosen, and
        // the hint is resized.
        if (model.size() > 0) {
            if (selection != null && model.contains(selection)) {
                myList.setSelectedValue(selection, true);
            } else {
                myList.setSelectedIndex(0);
            }

            pack();
        }
    }

    public Object getSelectedObject() {
        return myList.getSelectedValue();
    }

}
