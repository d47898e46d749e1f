// IDE stand-in: plain replacement of the IntelliJ Platform's JDOMUtil, only the members this plug-in calls.
package com.intellij.openapi.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JDOMUtil {
    private JDOMUtil() {}

    public static Document loadDocument(InputStream stream) throws JDOMException, IOException {
        try {
            return new SAXBuilder().build(stream);
        } finally {
            stream.close();
        }
    }

    public static void writeDocument(Document document, OutputStream stream, String lineSeparator) throws IOException {
        createOutputter(lineSeparator).output(document, stream);
        stream.flush();
    }

    public static String writeDocument(Document document, String lineSeparator) {
        try {
            StringWriter writer = new StringWriter();
            createOutputter(lineSeparator).output(document, writer);
            return writer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static XMLOutputter createOutputter(String lineSeparator) {
        return new XMLOutputter(Format.getPrettyFormat().setIndent("  ").setLineSeparator(lineSeparator).setEncoding("UTF-8"));
    }
}
