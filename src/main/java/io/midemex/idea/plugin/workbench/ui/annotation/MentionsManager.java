/*
 * Adds @-mention completion to a text component. Whenever the caret moves or focus arrives, it
 * finds an "@" word that ends at the caret, asks the current project model for matching users and
 * shows them in a list popup below the caret. Enter, Tab or a double-click replaces the typed
 * fragment with the selected user's nickname plus a space. Enter with no popup calls the
 * subclass's finish, and Shift+Enter inserts a newline. The component's forward focus traversal
 * keys are emptied, so Tab no longer moves focus.
 */
package io.midemex.idea.plugin.workbench.ui.annotation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.HintHint;

import io.midemex.idea.plugin.common.ui.ListHint;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.model.api.User;
import io.midemex.idea.plugin.service.UIController;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public abstract class MentionsManager {

    private Project project;
    private JTextComponent parent;
    private ListHint hint;

    public MentionsManager(Project project, JTextComponent parent) {
        this.project = project;
        this.parent = parent;
        hint = new ListHint(parent) {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (UIUtils.isDoubleLeftClick(e)) {
                    insertMention();
                }
            }
        };

        installListeners();
    }

    private void installListeners() {
        // An empty set lets the Tab press reach the input-map binding below instead of moving
        // focus to the next component.
        parent.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);

        InputMap inputMap = parent.getInputMap();
        ActionMap actionMap = parent.getActionMap();

        String action;

        action = "MIDEMEX_AMSG_ENTER_PRESSED";
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), action);
        actionMap.put(action, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With the popup showing, Enter completes the mention; otherwise it hands over to
                // finish.
                if (!insertMention()) {
                    finish();
                }
            }
        });

        // Putting a null action removes any binding for the key release, so only the press acts;
        // the same is done for Shift+Enter and Tab.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), null);


        action = "MIDEMEX_AMSG_SHIFT_ENTER_PRESSED";
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, false), action);
        actionMap.put(action, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Inserts the newline into the document at the caret's dot, whether or not text is
                // selected.
                insert("\n", parent.getCaret().getDot());
            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, true), null);

        action = "MIDEMEX_AMSG_TAB_PRESSED";
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), action);
        actionMap.put(action, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Tab only completes a mention; with no popup, insertMention returns false and
                // nothing else happens.
                insertMention();
            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, true), null);

        parent.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                showHint(e.getDot(), e.getMark());
            }
        });

        parent.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                showHint(parent.getCaret().getDot(), parent.getCaret().getMark());
            }

            @Override
            public void focusLost(FocusEvent e) {
                hint.hide();
            }
        });
    }

    private void insert(String str, int pos) {
        Document doc = parent.getDocument();
        if (doc != null) {
            try {
                doc.insertString(pos, str, null);
            } catch (BadLocationException e) {
                // Turns the checked exception for a bad position into an unchecked one.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    private String getMention(String text, int startIdx, int dot) {
        String mention;
        if (startIdx + 1 >= dot) {
            mention = null;
        } else {
            mention = text.substring(startIdx + 1, dot);
        }

        return mention;
    }

    private int getMentionStart(String text, int dot, int mark) {
        if (dot != mark) {
            return -1;
        }
        if (dot == 0) {
            return -1;
        }

        if (text == null) {
            return -1;
        }

        int idx = text.lastIndexOf("@", dot - 1);
        if (idx == -1) {
            return -1;
        }

        if (idx > 0 && !StringUtil.isWhiteSpace(text.charAt(idx - 1))) {
            return -1;
        }

        return idx;
    }

    private void showHint(int dot, int mark) {
        String text = parent.getText();

        int startIdx = getMentionStart(text, dot, mark);
        if (startIdx == -1) {
            hint.hide();
            return;
        }

        showHint(getMention(text, startIdx, dot), startIdx);
    }

    private void showHint(String mention, int startIdx) {
        ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
        // Without a current project it returns and leaves the popup as it is.
        if (projectModel == null) {
            return;
        }

        List<User>  users = projectModel.getMentionedUsers(mention);
        if (users.isEmpty()) {
            hint.hide();
            return;
        }

        // The list model is rebuilt from the users on every caret or focus update.
        DefaultListModel listModel = new DefaultListModel<>();
        for (User user : users) {
            listModel.addElement(user);
        }

        hint.setModel(listModel, mention);

        // The position is worked out only when the popup first appears; while it stays open only
        // the model changes. It sits 3 pixels below the caret's line, and if modelToView fails the
        // popup falls back to the component's origin.
        if (!hint.isVisible()) {
            Point p;
            try {
                Rectangle caretRect = parent.modelToView(parent.getCaretPosition());
                p = new Point(caretRect.x, caretRect.y + caretRect.height + 3);
            } catch (Exception e) {
                p = new Point();
            }

            HintHint hintInfo = new HintHint(parent, p);
            hint.show(parent, p.x, p.y, parent, hintInfo);
        }
    }

    private boolean insertMention() {
        if (!hint.isVisible()) {
            return false;
        }

        User user = (User)hint.getSelectedObject();

        if (user != null) {
            String text = parent.getText();
            Caret caret = parent.getCaret();

            // The start is recomputed from the current caret. Incrementing it keeps the "@" and
            // replaces only the typed fragment: "hi @an" with the caret at 6 gives start 4,
            // removes 2 chars and inserts the nickname plus a space.
            int startIdx = getMentionStart(text, caret.getDot(), caret.getMark());
            if (startIdx != -1) {
                startIdx++;
                try {
                    parent.getDocument().remove(startIdx, caret.getDot() - startIdx);
                    parent.getDocument().insertString(startIdx, user.getNickname() + " ", null);
                } catch (BadLocationException e) {
                }
            }
        }

        // It hides the popup and returns true even when no user was selected, so that Enter does
        // not go on to call finish.
        hint.hide();
        return true;
    }

    /**
     * Called by Enter when no mention popup is showing; the subclass decides what finishing the
     * input means.
     */
    abstract public void finish();

}
