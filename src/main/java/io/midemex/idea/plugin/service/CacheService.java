/*
 * Keeps a file-based cache of bundle, project and brandbook JSON under the plugin home directory
 * and reads it back through GsonService. Save methods write the raw JSON text as given, one file
 * per object id, and log rather than throw on I/O failure. Read methods list the matching id
 * directories, parse each JSON file into a ResponseEnvelope and return its data, skipping anything
 * missing or unparsable. Construction runs a version check that wipes the whole cache when the
 * plugin version differs from the last run, so stale files are cleared before this instance reads
 * any of them.
 */
package io.midemex.idea.plugin.service;

import com.google.common.collect.Maps;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.io.IOUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.model.BundleWithResponse;
import io.midemex.idea.plugin.model.ObjectWithResponse;
import io.midemex.idea.plugin.model.api.Brandbook;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class CacheService {

  private static final Logger LOG = Logger.getInstance(CacheService.class);

  /**
   * Runs when the IDE service container creates the singleton, so the version check happens before
   * any cached file is read through this instance.
   */
  public CacheService() {
    checkCache();
  }

  @NotNull
  public static CacheService getInstance() {
    return ServiceManager.getService(CacheService.class);
  }

  /**
   * The bundle file is written only when the raw response text is present. The data file is then
   * either overwritten or deleted, so a response with no data removes data left by an earlier save
   * instead of leaving it beside the new bundle.
   */
  public void saveBundle(@NotNull BundleWithResponse resp) {
    ObjectWithResponse<Bundle> bundle = resp.getBundle();
    if (bundle != null && bundle.getRawResponse() != null) {
      saveContent(PluginUtil.getBundleJsonFile(bundle.getObject().getId()), bundle.getRawResponse());
    }
    File dataFile = PluginUtil.getDataJsonFile(bundle.getObject().getId());
    if (resp.getData() != null) {
      saveContent(dataFile, resp.getData());
    } else {
      deleteFile(dataFile);
    }
  }

  public void saveProject(Project project, String json) {
    saveContent(PluginUtil.getProjectJsonFile(project.getId()), json);
  }

  public void saveBrandbook(Brandbook brandbook, String json) {
    saveContent(PluginUtil.getBrandbookJsonFile(brandbook.getId()), json);
  }

  /**
   * Errors are logged and swallowed; callers get no signal that the cache was not updated.
   */
  private void saveContent(File file, String json) {
    try {
      FileUtil.writeToFile(file, json);
    } catch (IOException ioe) {
      LOG.warn("Cannot persist JSON to FS, path=" + file, ioe);
    }
  }

  /**
   * A false return from FileUtil.delete and a thrown exception both end in a warning only.
   */
  private void deleteFile(File file) {
    try {
      if (!FileUtil.delete(file)) {
        LOG.warn("Cannot delete file, path=" + file);
      }
    } catch (Exception e) {
      LOG.warn("Cannot delete file, path=" + file, e);
    }
  }

  private void checkCache() {
    String lastRunVersion = Midemex.getInstance().getLastRunVersion();
    String installedVersion = Midemex.getInstance().getInstalledPluginVersion();
    // compareVersionNumbers compares numeric parts, so for example 2.1 and 2.10 count as different
    // and trigger a full clear.
    if (StringUtil.compareVersionNumbers(lastRunVersion, installedVersion) != 0) {
      // plugin version changed since last run
      clearAllCache();
      return;
    }
  }

  /**
   * Reports a cache when the plugin home has at least one entry. A missing directory makes list
   * return null and yields false, while an exception while listing yields true.
   */
  public boolean hasCache() {
    try {
      File midemexDir = PluginUtil.getPluginHome();
      String[] children = midemexDir.list();
      return children != null && children.length > 0;
    } catch (Exception e) {
      LOG.info("Cannot list Midemex home directories", e);
      return true;
    }
  }

  public void clearAllCache() {
    try {
      // IOUtil.deleteAllFilesStartingWith deletes entries in the parent directory whose names
      // start with the plugin home's name, which includes the home directory itself.
      IOUtil.deleteAllFilesStartingWith(PluginUtil.getPluginHome());
    } catch (Exception e) {
      LOG.info("Cannot delete cached files", e);
    }
  }

  @Nullable
  public Bundle getBundle(@NotNull String bundleId) {
    // The map is keyed by the id read from the JSON, not the directory name, so a file whose
    // stored id differs from its directory yields null here.
    final Map<String, Bundle> bundles = getBundles(Collections.singleton(bundleId));
    return bundles.get(bundleId);
  }

  @NotNull
  public Map<String, Bundle> getBundles(final Set<String> bundleIds) {
    // A null id set accepts no names, so the result is the empty map.
    File[] files = PluginUtil.getBundlesDirectory().listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return bundleIds != null && bundleIds.contains(name);
      }
    });
    if (files == null || files.length == 0) {
      // Returned when the directory is missing, unlistable or has no matching entry; this empty
      // map is immutable, unlike the map built below.
      return Collections.emptyMap();
    }
    Map<String, Bundle> bundles = Maps.newHashMap();
    for (File bundleDir : files) {
      if (bundleDir.isDirectory()) {
        File bundleFile = PluginUtil.getBundleJsonFile(bundleDir.getName());
        if (bundleFile.exists()) {
          ResponseEnvelope<Bundle> model = null;
          try {
            model = GsonService.getInstance().load(GsonService.BUNDLE_TYPE, bundleFile);
          } catch (Exception ignored) { }
          if (model != null && model.getData() != null) {
            bundles.put(model.getData().getId(), model.getData());
          }
        }
      }
    }
    return bundles;
  }

  @Nullable
  public Project getProject(@NotNull String projectId) {
    final Map<String, Project> projects = getProjects(Collections.singleton(projectId));
    return projects.get(projectId);
  }

  @NotNull
  public Map<String, Project> getProjects(final Set<String> projectIds) {
    // Works like getBundles: only directories named by an id in the set are read, and a null set
    // matches nothing.
    File[] files = PluginUtil.getProjectsDirectory().listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return projectIds != null && projectIds.contains(name);
      }
    });
    if (files == null || files.length == 0) {
      return Collections.emptyMap();
    }
    Map<String, Project> projects = Maps.newHashMap();
    for (File projectDir : files) {
      if (projectDir.isDirectory()) {
        File projectFile = PluginUtil.getProjectJsonFile(projectDir.getName());
        if (projectFile.exists()) {
          ResponseEnvelope<Project> model = null;
          try {
            model = GsonService.getInstance().load(GsonService.PROJECT_TYPE, projectFile);
          } catch (Exception ignored) { }
          if (model != null && model.getData() != null) {
            // Keyed by the parsed id, as in getBundles.
            projects.put(model.getData().getId(), model.getData());
          }
        }
      }
    }
    return projects;
  }

  @Nullable
  public Brandbook getBrandbook(@NotNull String brandbookId) {
    File[] files = PluginUtil.getBrandbooksDirectory().listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.equals(brandbookId);
      }
    });
    if (files == null || files.length == 0) {
      return null;
    }
    // Names within one directory are unique, so at most one entry can match and only that one is
    // read.
    File brandbookDir = files[0];
    if (!brandbookDir.isDirectory()) {
      return null;
    }
    File brandbookFile = PluginUtil.getBrandbookJsonFile(brandbookDir.getName());
    if (!brandbookFile.exists()) {
      return null;
    }

    ResponseEnvelope<Brandbook> model = null;
    try {
      model = GsonService.getInstance().load(GsonService.BRANDBOOK_TYPE, brandbookFile);
    } catch (Exception ignored) { }
    if (model == null) {
      return null;
    }
    // Can still be null when the envelope parsed but carried no data.
    return model.getData();
  }
}
