// IDE stand-in: plain replacement of the IntelliJ Platform's ApplicationInfoImpl, only the members this plug-in calls.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.util.BuildNumber;

/**
 * Fixed versions here, while the platform's reads them from the running product.
 */
public class ApplicationInfoImpl extends ApplicationInfoEx {
    @Override
    public String getMajorVersion() {
        return "2020";
    }

    @Override
    public String getMinorVersion() {
        return "1";
    }

    public String getMicroVersion() {
        return "0";
    }

    @Override
    public BuildNumber getBuild() {
        return BuildNumber.fromString("IC-201.0");
    }
}
