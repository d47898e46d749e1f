/*
 * Each constant pairs a short template name with the file type its generated text is treated as,
 * either Java or XML; both values are set once in the constructor and only read afterwards.
 */
package io.midemex.idea.plugin.codegeneration;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;

public enum CodeTemplate {
    VIEW_JAVA("viewjava", StdFileTypes.JAVA),
    VIEW_XML("viewxml",StdFileTypes.XML),
    DISTANCE_JAVA("distjava",StdFileTypes.JAVA),
    DISTANCE_XML("distxml",StdFileTypes.XML),
    JAVA("javaxmltextview",StdFileTypes.JAVA),
    LAYOUT("layoutxml",StdFileTypes.XML),
    STYLES("stylesxml",StdFileTypes.XML),
    COLORS("colorsxml",StdFileTypes.XML),
    DIMENS("dimensxml",StdFileTypes.XML),
    JAVA_CALLIGRAPHY("javacalligraphy",StdFileTypes.JAVA),
    STYLES_CALLIGRAPHY("stylescalligraphy",StdFileTypes.XML);

    /**
     * Every constant has a distinct name, so it can serve as a lookup key.
     */
    private String templateName;
    /**
     * Only StdFileTypes.JAVA or StdFileTypes.XML occur here.
     */
    private FileType fileType;

    CodeTemplate(String templateName,FileType fileType)
    {
        this.templateName=templateName;
        this.fileType=fileType;
    }

    public FileType getFileType()
    {
        return fileType;
    }

    public String getTemplateName()
    {
        return templateName;
    }
}
