// IDE stand-in: the launcher's plain text editor for a file of the project, in which Ctrl+Space runs the completion contributors registered for its language.
package standin.ide;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Element;

public class EditorPanel extends JPanel {
    // Put in at the caret while completing, as the contributors expect.
    private static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
    private static final Language XML = new Language("XML") {};
    private static final Language CSS = new Language("CSS") {};

    private final File file;
    private final Language language;
    private final Editor editor;
    private final JTextComponent textComponent;
    private final List<CompletionContributor> contributors;

    public EditorPanel(Project project, File file) {
        super(new BorderLayout());
        this.file = file;
        language = languageOf(file.getName());
        String text = "";
        try {
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        EditorFactory editorFactory = EditorFactory.getInstance();
        editor = editorFactory.createEditor(editorFactory.createDocument(text), project);
        textComponent = (JTextComponent) editor.getContentComponent();
        contributors = language == null ? Collections.emptyList() : loadContributors(language.getID());

        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "codeCompletion");
        textComponent.getActionMap().put("codeCompletion", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showCompletion();
            }
        });
        add(new JLabel(file.getPath() + "  (Ctrl+Space: code completion)"), BorderLayout.NORTH);
        add(editor.getComponent(), BorderLayout.CENTER);
    }

    private static Language languageOf(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".xml")) {
            return XML;
        } else if (name.endsWith(".java")) {
            return JavaLanguage.INSTANCE;
        } else if (name.endsWith(".css")) {
            return CSS;
        }
        return null;
    }

    // The contributors of the completion.contributor entries of plugin.xml for the language.
    private static List<CompletionContributor> loadContributors(String languageId) {
        List<CompletionContributor> result = new ArrayList<>();
        for (IdeaPluginDescriptor descriptor : PluginManagerCore.getPlugins()) {
            for (Element entry : ((IdeaPluginDescriptorImpl) descriptor).getExtensions("completion.contributor")) {
                // IntelliJ also runs contributors registered for the language "any" and honours
                // the order attribute; here only an entry whose language matches this file's
                // language ID, ignoring case, is used, in plugin order.
                if (languageId.equalsIgnoreCase(entry.getAttribute("language"))) {
                    try {
                        Class<?> c = Class.forName(entry.getAttribute("implementationClass"));
                        result.add((CompletionContributor) c.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create the completion contributor " + entry.getAttribute("implementationClass"), e);
                    }
                }
            }
        }
        return result;
    }

    private void showCompletion() {
        String text = editor.getDocument().getText();
        int offset = textComponent.getCaretPosition();
        String textWithDummy = text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset);
        CompletionPsi.Position position = CompletionPsi.build(file.getName(), LocalFileSystem.getInstance().findFileByIoFile(file),
                language, language == XML, textWithDummy, offset);
        CompletionParameters parameters = new CompletionParameters(position.element, position.file, CompletionType.BASIC, offset, editor);

        // Only the elements whose lookup string starts with the text typed before the caret are listed.
        String prefix = text.substring(position.prefixStart, offset).toLowerCase();
        List<LookupElement> items = new ArrayList<>();
        CompletionResultSet resultSet = new CompletionResultSet(item -> {
            // IntelliJ's result set matches with a camel-hump prefix matcher and narrows the list
            // as typing goes on; here the filter is a plain case-insensitive startsWith on the
            // prefix taken once when Ctrl+Space is pressed.
            if (item.getLookupString().toLowerCase().startsWith(prefix)) {
                items.add(item);
            }
        });
        for (CompletionContributor contributor : contributors) {
            try {
                contributor.fillCompletionVariants(parameters, resultSet);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // IntelliJ orders items through a chain of weighers; here only the priority counts,
        // highest first, and the stable sort leaves equal items in the order the contributors gave
        // them.
        items.sort(Comparator.comparingDouble(item -> item instanceof PrioritizedLookupElement ? -((PrioritizedLookupElement) item).getPriority() : 0));

        JPopupMenu popup = new JPopupMenu();
        if (items.isEmpty()) {
            JMenuItem none = new JMenuItem("No suggestions");
            none.setEnabled(false);
            popup.add(none);
        }
        for (LookupElement item : items) {
            LookupElementPresentation presentation = new LookupElementPresentation();
            item.renderElement(presentation);
            String label = presentation.getItemText() + (presentation.getTypeText() == null ? "" : "    " + presentation.getTypeText());
            JMenuItem menuItem = new JMenuItem(label, presentation.getIcon());
            menuItem.addActionListener(e -> insert(item, position, offset));
            popup.add(menuItem);
        }
        try {
            Rectangle caret = textComponent.modelToView2D(offset).getBounds();
            popup.show(textComponent, caret.x, caret.y + caret.height);
        } catch (BadLocationException e) {
            popup.show(textComponent, 0, 0);
        }
    }

    // Replaces the typed prefix with the lookup string, runs the insert handler and saves the file.
    private void insert(LookupElement item, CompletionPsi.Position position, int offset) {
        String lookupString = item.getLookupString();
        try {
            textComponent.getDocument().remove(position.prefixStart, offset - position.prefixStart);
            textComponent.getDocument().insertString(position.prefixStart, lookupString, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        int tailOffset = position.prefixStart + lookupString.length();
        textComponent.setCaretPosition(tailOffset);
        item.handleInsert(new InsertionContext(editor, position.file, position.prefixStart, tailOffset));
        try {
            // IntelliJ keeps the edit in the document and saves it later; here every accepted item
            // writes the whole text to the file at once.
            Files.write(file.toPath(), editor.getDocument().getText().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + file, e);
        }
    }
}
