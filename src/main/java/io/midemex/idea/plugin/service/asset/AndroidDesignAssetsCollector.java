/*
 * Maps a design bundle's asset names to Android file locations under the bundle's assets root. The
 * shared collector uses these paths to look up one PNG per scale folder and one SVG in the plain
 * drawable folder.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Scale;

import java.io.File;

public class AndroidDesignAssetsCollector extends DesignAssetsCollector {

    public AndroidDesignAssetsCollector(Project project, Bundle bundle) {
        super(project, bundle);
    }

    @Override
    protected File getBitmapFile(Scale scale, String name) {
        // For a scale whose getName() returns s and the name icon, this is drawable-s/icon.png
        // under rootDir.
        return new File(rootDir, "drawable-" + scale.getName() + "/" + name + ".png");
    }

    @Override
    protected File getSvgFile(String name) {
        return new File(rootDir, "drawable/" + name + ".svg");
    }

}
