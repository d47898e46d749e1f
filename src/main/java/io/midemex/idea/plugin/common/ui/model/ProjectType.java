/*
 * Maps each project type to the platform of the same name, available through getPlatform.
 */
package io.midemex.idea.plugin.common.ui.model;

import io.midemex.idea.plugin.model.api.Platform;

public enum ProjectType {
    android(Platform.android),
    web(Platform.web);

    private Platform platform;

    ProjectType(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }
}
