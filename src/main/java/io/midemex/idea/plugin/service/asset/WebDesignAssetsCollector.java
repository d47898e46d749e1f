/*
 * Maps bundle asset names to flat web file names under the bundle's assets root. The shared
 * collector uses these paths to find PNG renditions and an SVG.
 */
package io.midemex.idea.plugin.service.asset;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Scale;

import java.io.File;

public class WebDesignAssetsCollector extends DesignAssetsCollector {

    public WebDesignAssetsCollector(Project project, Bundle bundle) {
        super(project, bundle);
    }

    @Override
    protected File getBitmapFile(Scale scale, String name) {
        // Scale web1x uses the bare name and other scales add a suffix. For example, a scale named
        // s gives icon-s.png.
        String fileName = scale == Scale.web1x ? name : name + "-" + scale.getName();
        return new File(rootDir, fileName + ".png");
    }

    @Override
    protected File getSvgFile(String name) {
        return new File(rootDir, name + ".svg");
    }

}
