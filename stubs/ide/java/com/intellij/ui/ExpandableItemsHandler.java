// IDE stand-in: plain replacement of the IntelliJ Platform's ExpandableItemsHandler (a type only), only the members this plug-in calls.
package com.intellij.ui;

public interface ExpandableItemsHandler<T> {
}
