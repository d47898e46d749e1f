// IDE stand-in: the PSI that the editor panel builds from its text for the completion contributors (an XML tree, a Java reference, any other file as one plain-text element).
package standin.ide;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayList;
import java.util.List;

final class CompletionPsi {
    private CompletionPsi() {}

    // The element at the caret and where the typed prefix before the caret starts.
    static final class Position {
        final PsiFile file;
        final PsiElement element;
        final int prefixStart;

        Position(PsiFile file, PsiElement element, int prefixStart) {
            this.file = file;
            this.element = element;
            this.prefixStart = prefixStart;
        }
    }

    // Builds the file from text (which holds the dummy identifier at offset) and finds the element at offset.
    static Position build(String name, VirtualFile virtualFile, Language language, boolean xml, String text, int offset) {
        if (xml) {
            XmlFileElement file = new XmlFileElement(name, virtualFile, language, text);
            return parseXml(file, offset);
        }
        FileElement file = new FileElement(name, virtualFile, language, text);
        if (language == JavaLanguage.INSTANCE) {
            return findJavaIdentifier(file, offset);
        }
        int start = offset;
        while (start > 0 && isTokenChar(text.charAt(start - 1))) {
            start--;
        }
        int end = offset;
        while (end < text.length() && isTokenChar(text.charAt(end))) {
            end++;
        }
        return new Position(file, new Element(file, file, null, start, end), start);
    }

    // A character of a plain-text token: not whitespace and not one of the separators ":;{}".
    private static boolean isTokenChar(char c) {
        return !Character.isWhitespace(c) && ":;{}".indexOf(c) < 0;
    }

    private static Position findJavaIdentifier(FileElement file, int offset) {
        String text = file.text;
        int start = offset;
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
            start--;
        }
        int end = offset;
        while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
            end++;
        }
        // The reference holding the identifier: the qualifiers joined to it by dots, as in R.drawable.name.
        int refStart = start;
        while (refStart > 1 && text.charAt(refStart - 1) == '.' && Character.isJavaIdentifierPart(text.charAt(refStart - 2))) {
            refStart--;
            while (refStart > 0 && Character.isJavaIdentifierPart(text.charAt(refStart - 1))) {
                refStart--;
            }
        }
        Element reference = new Element(file, file, null, refStart, end);
        return new Position(file, new Element(file, reference, JavaTokenType.IDENTIFIER, start, end), start);
    }

    private static Position parseXml(XmlFileElement file, int offset) {
        String text = file.text;
        int n = text.length();
        Element current = file;
        Position position = null;
        int i = 0;
        while (i < n) {
            if (text.charAt(i) != '<') {
                int next = text.indexOf('<', i);
                next = next < 0 ? n : next;
                if (offset >= i && offset < next) {
                    // The data characters token is the word at the caret, inside the text of the tag.
                    Element xmlText = new Element(file, current, null, i, next);
                    int start = offset;
                    while (start > i && !Character.isWhitespace(text.charAt(start - 1))) {
                        start--;
                    }
                    int end = offset;
                    while (end < next && !Character.isWhitespace(text.charAt(end))) {
                        end++;
                    }
                    position = new Position(file, new Element(file, xmlText, XmlTokenType.XML_DATA_CHARACTERS, start, end), start);
                }
                i = next;
            } else if (text.startsWith("<!--", i)) {
                i = skipPast(text, i + 4, "-->");
            } else if (text.startsWith("<![CDATA[", i)) {
                i = skipPast(text, i, "]]>");
            } else if (text.startsWith("<?", i) || text.startsWith("<!", i)) {
                i = skipPast(text, i, ">");
            } else if (text.startsWith("</", i)) {
                int nameEnd = scanName(text, i + 2);
                String name = text.substring(i + 2, nameEnd);
                i = skipPast(text, nameEnd, ">");
                // Closes the innermost open tag of that name, and the unclosed tags inside it.
                for (Element e = current; e instanceof TagElement; e = e.parent) {
                    if (((TagElement) e).name.equals(name)) {
                        for (Element t = current; t != e.parent; t = t.parent) {
                            t.end = i;
                        }
                        current = e.parent;
                        break;
                    }
                }
            } else if (i + 1 < n && isNameStart(text.charAt(i + 1))) {
                int nameEnd = scanName(text, i + 1);
                TagElement tag = new TagElement(file, current, i, text.substring(i + 1, nameEnd));
                if (current == file && file.rootTag == null) {
                    file.rootTag = tag;
                }
                i = nameEnd;
                boolean closed = false;
                while (i < n && text.charAt(i) != '<') {
                    char c = text.charAt(i);
                    if (c == '>') {
                        i++;
                        break;
                    }
                    if (text.startsWith("/>", i)) {
                        i += 2;
                        closed = true;
                        break;
                    }
                    int attrNameEnd = scanName(text, i);
                    if (attrNameEnd == i) {
                        i++;
                        continue;
                    }
                    AttributeElement attribute = new AttributeElement(file, tag, i, text.substring(i, attrNameEnd));
                    tag.attributes.add(attribute);
                    i = skipWhitespace(text, attrNameEnd);
                    if (i < n && text.charAt(i) == '=') {
                        i = skipWhitespace(text, i + 1);
                        if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
                            int valueEnd = text.indexOf(text.charAt(i), i + 1);
                            valueEnd = valueEnd < 0 ? n : valueEnd;
                            attribute.value = text.substring(i + 1, valueEnd);
                            Element value = new Element(file, attribute, null, i, Math.min(valueEnd + 1, n));
                            if (offset > i && offset < valueEnd) {
                                position = new Position(file, new Element(file, value, XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, i + 1, valueEnd), i + 1);
                            }
                            i = Math.min(valueEnd + 1, n);
                        }
                    }
                    attribute.end = i;
                }
                if (closed) {
                    tag.end = i;
                } else {
                    current = tag;
                }
            } else {
                i++;
            }
        }
        if (position == null) {
            // The caret is in markup: a plain element that no pattern matches.
            position = new Position(file, new Element(file, file, null, offset, offset), offset);
        }
        return position;
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static int scanName(String text, int i) {
        while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_:-.".indexOf(text.charAt(i)) >= 0)) {
            i++;
        }
        return i;
    }

    private static int skipWhitespace(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int skipPast(String text, int i, String end) {
        int index = text.indexOf(end, i);
        return index < 0 ? text.length() : index + end.length();
    }

    private static class Element implements PsiElement, ASTNode {
        final FileElement file;
        final Element parent;
        final IElementType type;
        final int start;
        int end;

        Element(FileElement file, Element parent, IElementType type, int start, int end) {
            this.file = file;
            this.parent = parent;
            this.type = type;
            this.start = start;
            this.end = end;
        }

        @Override
        public PsiElement getParent() {
            return parent;
        }

        @Override
        public String getText() {
            return file.text.substring(start, end);
        }

        @Override
        public PsiFile getContainingFile() {
            return file;
        }

        @Override
        public Language getLanguage() {
            return file.language;
        }

        @Override
        public ASTNode getNode() {
            return this;
        }

        @Override
        public IElementType getElementType() {
            return type;
        }
    }

    private static class FileElement extends Element implements PsiFile {
        final String name;
        final VirtualFile virtualFile;
        final Language language;
        final String text;

        FileElement(String name, VirtualFile virtualFile, Language language, String text) {
            super(null, null, null, 0, text.length());
            this.name = name;
            this.virtualFile = virtualFile;
            this.language = language;
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public PsiFile getContainingFile() {
            return this;
        }

        @Override
        public Language getLanguage() {
            return language;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public VirtualFile getVirtualFile() {
            return virtualFile;
        }
    }

    private static class XmlFileElement extends FileElement implements XmlFile {
        TagElement rootTag;

        XmlFileElement(String name, VirtualFile virtualFile, Language language, String text) {
            super(name, virtualFile, language, text);
        }

        @Override
        public XmlTag getRootTag() {
            return rootTag;
        }
    }

    private static class TagElement extends Element implements XmlTag {
        final String name;
        final List<AttributeElement> attributes = new ArrayList<>();

        TagElement(FileElement file, Element parent, int start, String name) {
            super(file, parent, null, start, file.text.length());
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getLocalName() {
            return name.substring(name.indexOf(':') + 1);
        }

        @Override
        public XmlAttribute getAttribute(String qname) {
            for (AttributeElement attribute : attributes) {
                if (attribute.name.equals(qname)) {
                    return attribute;
                }
            }
            return null;
        }

        @Override
        public XmlTag getParentTag() {
            return parent instanceof XmlTag ? (XmlTag) parent : null;
        }

        @Override
        public String getNamespaceByPrefix(String prefix) {
            XmlAttribute declaration = getAttribute(prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix);
            if (declaration != null && declaration.getValue() != null) {
                return declaration.getValue();
            }
            XmlTag parentTag = getParentTag();
            return parentTag == null ? "" : parentTag.getNamespaceByPrefix(prefix);
        }
    }

    private static class AttributeElement extends Element implements XmlAttribute {
        final String name;
        String value;

        AttributeElement(FileElement file, TagElement tag, int start, String name) {
            super(file, tag, null, start, start + name.length());
            this.name = name;
        }

        @Override
        public XmlTag getParent() {
            return (XmlTag) parent;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getLocalName() {
            return name.substring(name.indexOf(':') + 1);
        }

        @Override
        public String getNamespacePrefix() {
            int index = name.indexOf(':');
            return index < 0 ? "" : name.substring(0, index);
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
