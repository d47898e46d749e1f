/*
 * Pairs a tab title with a CodeTemplate and that template's parameters. The file type and the
 * template name are read from the template on every call, so the template must not be null.
 */
package io.midemex.idea.plugin.codegeneration;

import com.intellij.openapi.fileTypes.FileType;

import java.util.Map;

/**
 * One generated code tab: its title, the template that produces it and the template's parameters.
 */
public class CodeSnippet {
    private String title;
    private CodeTemplate template;
    private Map<String, Object> params;

    public CodeSnippet(String title, CodeTemplate template, Map<String, Object> params) {
        this.title = title;
        this.template = template;
        this.params = params;
    }

    public String getTitle() {
        return title;
    }

    public FileType getFileType() {
        return template.getFileType();
    }

    public String getTemplateName() {
        return template.getTemplateName();
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
