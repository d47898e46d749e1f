// IDE stand-in: plain replacement of the IntelliJ Platform's DarculaTreeUI (a BasicTreeUI), only the members this plug-in calls.
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Empty, so trees paint as plain BasicTreeUI, without the platform's Darcula look.
 */
public class DarculaTreeUI extends BasicTreeUI {
}
