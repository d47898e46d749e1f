/*
 * A toolbar row with an import icon button on the left and a search field filling the rest,
 * forwarding user actions to an optional ImportListener. Each text change sends the full current
 * search text to onSearch, and a button click calls onImport; with no listener set, both are
 * ignored. Both callbacks read the listener field when they fire, so setListener can swap it at
 * any time.
 */
package io.midemex.idea.plugin.workbench.ui;

import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.roots.IconActionComponent;

import icons.MidemexIcons;

import io.midemex.idea.plugin.common.ui.DisposableForm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

public class ImportToolbarForm extends DisposableForm {
    private SearchTextField searchField;
    private IconActionComponent importButton;
    private JPanel mainPanel;

    private ImportListener listener;

    public ImportToolbarForm() {
        this(null);
    }

    public ImportToolbarForm(ImportListener listener) {
        super();
        this.listener = listener;
        // The listener is assigned before the components exist, although callbacks look it up only
        // at event time.
        $$$setupUI$$$();
    }

    public ImportListener getListener() {
        return listener;
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }

    /**
     * Called at the start of the setup method, so both components exist before they are added to
     * the panel.
     */
    private void createUIComponents() {
        searchField = new SearchTextField(true);
        searchField.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(final DocumentEvent documentEvent) {
                if (listener != null) {
                    // Passes the whole field text, not the edited part.
                    listener.onSearch(getText());
                }
            }
        });

        importButton = new IconActionComponent(MidemexIcons.IMPORT, MidemexIcons.IMPORT, "Import", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onImport();
                }
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    public String getText() {
        return searchField.getText();
    }

    public void setImportable(boolean importable) {
        // Hides the button rather than disabling it.
        importButton.setVisible(importable);
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints importButtonConstraints = new GridBagConstraints();
        importButtonConstraints.gridx = 0;
        importButtonConstraints.gridy = 0;
        // Gives the button a 5-unit gap on its left and right.
        importButtonConstraints.insets = new Insets(0, 5, 0, 5);
        mainPanel.add(importButton, importButtonConstraints);
        GridBagConstraints searchFieldConstraints = new GridBagConstraints();
        searchFieldConstraints.gridx = 1;
        searchFieldConstraints.gridy = 0;
        // A weight of 1 with horizontal fill makes the search field take all extra width, while
        // the button keeps its preferred size.
        searchFieldConstraints.weightx = 1.0;
        searchFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(searchField, searchFieldConstraints);
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    public interface ImportListener {
        void onSearch(String text);

        void onImport();
    }
}
