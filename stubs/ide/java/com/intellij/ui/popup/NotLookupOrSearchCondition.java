// IDE stand-in: plain replacement of the IntelliJ Platform's NotLookupOrSearchCondition (no lookup or search popup here, so always true), only the members this plug-in calls.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

public class NotLookupOrSearchCondition implements Condition<Project> {
    public static final NotLookupOrSearchCondition INSTANCE = new NotLookupOrSearchCondition();

    private NotLookupOrSearchCondition() {
    }

    @Override
    public boolean value(Project project) {
        return true;
    }
}
