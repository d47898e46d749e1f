package io.midemex.idea.plugin.codegeneration;

import com.google.common.collect.Maps;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.common.ui.DisposableForm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.velocity.Template;

public class CodeSnippetsForm extends DisposableForm {
    private JPanel mainPanel;
    private JPanel xmlPanel;
    private JPanel javaPanel;
    private JTextField nameTextField;
    private JPanel xmlTopPanel;
    private JTabbedPane xmlTabbedPane;
    private JPanel calligraphyPanel;
    private JPanel calligraphyTopPanel;
    private JTabbedPane calligraphyTabbedPane;
    private JTextField calligraphyNameTextField;

    private Map<String, EditorEx> xmlEditors;
    private Map<String, EditorEx> calligraphyEditors;
    private EditorEx javaEditor;
    private Map<String,Template> templates;

    public CodeSnippetsForm() {
        $$$setupUI$$$();

        templates=Maps.newHashMap();
        xmlEditors=new HashMap<>();
        calligraphyEditors=new HashMap<>();

        final CodeSnippetForm form=new CodeSnippetForm();
        javaEditor=createEditor(StdFileTypes.JAVA);
        form.setEditor(javaEditor,"Java code:");
        javaPanel.add(form.getComponent());
    }

    public JTextField getCalligraphyNameField()
    {
        return calligraphyNameTextField;
    }

    public JTextField getNameField()
    {
        return nameTextField;
    }

    public void removeTopPanels()
    {
        if(xmlTopPanel!=null)
        {
            xmlPanel.remove(xmlTopPanel);
        }
        nameTextField=null;
        xmlTopPanel=null;

        if(calligraphyTopPanel!=null)
        {
            calligraphyPanel.remove(calligraphyTopPanel);
        }
        calligraphyNameTextField=null;
        calligraphyTopPanel=null;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    protected EditorEx createEditor(FileType fileType) {
        final EditorFactory editorFactory = EditorFactory.getInstance();
        final Document editorDocument = editorFactory.createDocument("");
        final EditorEx editor = (EditorEx)editorFactory.createEditor(editorDocument);

        editor.setEmbeddedIntoDialogWrapper(true);
        fillEditorSettings(editor.getSettings());
        editor.setHighlighter(createHighlighter(editor.getColorsScheme(),fileType, editor.getProject()));

        return editor;
    }

    private void fillEditorSettings(EditorSettings editorSettings) {
        editorSettings.setWhitespacesShown(true);
        editorSettings.setLineMarkerAreaShown(false);
        editorSettings.setIndentGuidesShown(false);
        editorSettings.setLineNumbersShown(false);
        editorSettings.setFoldingOutlineShown(false);
        editorSettings.setAdditionalColumnsCount(0);
        editorSettings.setAdditionalLinesCount(1);
        editorSettings.setUseSoftWraps(false);
    }

    private EditorHighlighter createHighlighter(EditorColorsScheme scheme,FileType fileType, Project project) {
        return ((EditorHighlighterProvider)FileTypeEditorHighlighterProviders.INSTANCE.forFileType(fileType))
                .getEditorHighlighter(project, fileType, null, scheme);
    }

    public String getXMLFontStyleName(String fontStyleName)
    {
        int fontStyle=getFontStyle(fontStyleName);
        switch(fontStyle)
        {
            case Font.BOLD:
                return "bold";

            case Font.ITALIC:
                return "italic";

            case(Font.BOLD|Font.ITALIC):
                return "bold|italic";
        }
        return "normal";
    }

    public int getFontStyle(String fontStyleName)
    {
        int fontStyle=Font.PLAIN;
        if(fontStyleName == null)
        {
            return fontStyle;
        }

        String lowercaseStyle=fontStyleName.toLowerCase();
        if(lowercaseStyle.contains("bold") || lowercaseStyle.contains("heavy"))
        {
            fontStyle |= Font.BOLD;
        }

        if(lowercaseStyle.contains("italic"))
        {
            fontStyle |= Font.ITALIC;
        }
        return fontStyle;
    }

    public String getJavaFontStyleName(String fontStyleName)
    {
        int fontStyle=getFontStyle(fontStyleName);

        switch(fontStyle)
        {
            case Font.BOLD:
                return "Typeface.BOLD";

            case Font.ITALIC:
                return "Typeface.ITALIC";

            case(Font.BOLD|Font.ITALIC):
                return "Typeface.BOLD_ITALIC";
        }
        return "Typeface.NORMAL";
    }

    public Template getTemplate(final String templateName)
    {
        Template template=templates.get(templateName);
        if(template == null)
        {
            template=PluginUtil.loadTemplate(templateName);
            templates.put(templateName,template);
        }
        return template;
    }

    public void setJavaEditorText(String templateName,Map<String,Object> params)
    {
        setEditorText(javaEditor,templateName,params);
    }

    public void addOrUpdateEditor(CodeSnippet codeSnippet)
    {
        EditorEx editor=xmlEditors.get(codeSnippet.getTitle());
        if(editor == null)
        {
            editor=createEditor(codeSnippet.getFileType());
            final CodeSnippetForm form=new CodeSnippetForm();
            form.setEditor(editor,null);
            xmlEditors.put(codeSnippet.getTitle(),editor);
            xmlTabbedPane.addTab(codeSnippet.getTitle(),null,form.getComponent(),codeSnippet.getTitle());
        }
        setEditorText(editor,codeSnippet.getTemplateName(),codeSnippet.getParams());
    }

    public void addOrUpdateCalligraphyEditor(CodeSnippet codeSnippet)
    {
        EditorEx editor=calligraphyEditors.get(codeSnippet.getTitle());
        if(editor == null)
        {
            editor = createEditor(codeSnippet.getFileType());
            final CodeSnippetForm form=new CodeSnippetForm();
            form.setEditor(editor,null);
            calligraphyEditors.put(codeSnippet.getTitle(),editor);
            calligraphyTabbedPane.addTab(codeSnippet.getTitle(),null,form.getComponent(),codeSnippet.getTitle());
        }
        setEditorText(editor,codeSnippet.getTemplateName(),codeSnippet.getParams());
    }

    public void setEditorText(Editor editor,final String templateName,final Map<String,Object> params)
    {
        final Template velocityTemplate=PluginUtil.loadTemplate(templateName);
        final String text=PluginUtil.generateCode(velocityTemplate,params);
        setEditorText(editor,text);
    }

    public void setEditorText(Editor editor,final String text)
    {
        new WriteActionRunner() {
            @Override
            public void run() {
                editor.getDocument().setText(text);
            }
        }.start();
    }

    @Override
    public void dispose() {
        final EditorFactory editorFactory = EditorFactory.getInstance();
        for(EditorEx editor : xmlEditors.values()) {
            editorFactory.releaseEditor(editor);
        }
        for(EditorEx editor : calligraphyEditors.values()) {
            editorFactory.releaseEditor(editor);
        }
        editorFactory.releaseEditor(javaEditor);
        super.dispose();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JTabbedPane tabbedPane1 = new JTabbedPane();
        tabbedPane1.setTabLayoutPolicy(1);
        mainPanel.add(tabbedPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        xmlPanel = new JPanel();
        xmlPanel.setLayout(new BorderLayout(0, 0));
        tabbedPane1.addTab("XML", null, xmlPanel, "Android Code");
        xmlTopPanel = new JPanel();
        xmlTopPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        xmlPanel.add(xmlTopPanel, BorderLayout.NORTH);
        final JLabel label1 = new JLabel();
        label1.setText("TextView ID:");
        xmlTopPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        xmlTopPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        nameTextField = new JTextField();
        xmlTopPanel.add(nameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Spacer spacer1 = new Spacer();
        xmlTopPanel.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 40), null, null));
        xmlTabbedPane = new JTabbedPane();
        xmlTabbedPane.setTabLayoutPolicy(1);
        xmlPanel.add(xmlTabbedPane, BorderLayout.CENTER);
        javaPanel = new JPanel();
        javaPanel.setLayout(new BorderLayout(0, 0));
        tabbedPane1.addTab("Java", null, javaPanel, "Standalone Java code");
        calligraphyPanel = new JPanel();
        calligraphyPanel.setLayout(new BorderLayout(0, 0));
        tabbedPane1.addTab("Calligraphy", null, calligraphyPanel, null);
        calligraphyTopPanel = new JPanel();
        calligraphyTopPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        calligraphyPanel.add(calligraphyTopPanel, BorderLayout.NORTH);
        final JLabel label2 = new JLabel();
        label2.setText("TextView ID:");
        calligraphyTopPanel.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        calligraphyTopPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        calligraphyNameTextField = new JTextField();
        calligraphyTopPanel.add(calligraphyNameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Spacer spacer2 = new Spacer();
        calligraphyTopPanel.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 40), null, null));
        calligraphyTabbedPane = new JTabbedPane();
        calligraphyTabbedPane.setTabLayoutPolicy(1);
        calligraphyPanel.add(calligraphyTabbedPane, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
