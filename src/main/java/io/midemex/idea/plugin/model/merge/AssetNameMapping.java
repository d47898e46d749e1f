/*
 * Project-level persistent state holding a string-to-string map, which the platform saves to
 * assetNames.xml.
 */
package io.midemex.idea.plugin.model.merge;

import com.google.common.collect.Maps;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.Map;

@State(
    name = "assetNames",
    storages = @Storage("assetNames.xml")
)
public class AssetNameMapping implements PersistentStateComponent<AssetNameMapping> {
  public Map<String, String> mapping = Maps.newHashMap();

  public static AssetNameMapping getInstance(Project project) {
    return ServiceManager.getService(project, AssetNameMapping.class);
  }

  @Override
  public AssetNameMapping getState() {
    // Returning this lets the platform serialize the public mapping field directly.
    return this;
  }

  @Override
  public void loadState(AssetNameMapping state) {
    // Copies the loaded bean's fields into this instance, so callers already holding it from
    // getInstance see the restored mapping.
    XmlSerializerUtil.copyBean(state, this);
  }
}
