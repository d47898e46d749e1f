/*
 * Replaces the HTML view factory so that inline text and paragraphs report almost no minimum
 * width, letting the layout make them narrower than their longest word. Other elements keep the
 * views of the standard HTMLFactory.
 */
package io.midemex.idea.plugin.common.ui;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ParagraphView;

/**
 * HTML editor kit whose text wraps at any letter, so a long word or link never widens the pane.
 */
public class LetterWrapHtmlEditorKit extends HTMLEditorKit {

    /**
     * Created once per kit and returned by every getViewFactory call.
     */
    private final ViewFactory viewFactory = new HTMLFactory() {
        @Override
        public View create(Element elem) {
            View view = super.create(elem);
            if (view instanceof InlineView) {
                // Builds a new InlineView rather than keeping the default one; its minimum X span
                // of 0 stops a long unbroken word from setting the width.
                return new InlineView(elem) {
                    @Override
                    public float getMinimumSpan(int axis) {
                        return axis == View.X_AXIS ? 0 : super.getMinimumSpan(axis);
                    }
                };
            }
            if (view instanceof ParagraphView) {
                return new ParagraphView(elem) {
                    @Override
                    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
                        SizeRequirements req = super.calculateMinorAxisRequirements(axis, r);
                        // Sets the paragraph's minimum width to 1 pixel, whatever its content.
                        req.minimum = 1;
                        return req;
                    }
                };
            }
            return view;
        }
    };

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }
}
