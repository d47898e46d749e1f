// IDE stand-in: plain replacement of the IntelliJ Platform's ActionButtonWithText: an ActionButton that also shows the presentation's text.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;

public class ActionButtonWithText extends ActionButton {
    public ActionButtonWithText(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        super(action, presentation, place, minimumSize);
    }

    @Override
    protected void showPresentation() {
        super.showPresentation();
        setText(myPresentation.getText());
    }
}
