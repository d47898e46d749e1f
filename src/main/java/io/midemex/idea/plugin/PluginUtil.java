/*
 * Static helpers shared by the plugin. Settings are read from the classpath resource
 * /plugin.settings on first use and cached until resetProperties; the host URL, integer settings
 * and the plugin descriptor lookup all go through getProperty. Local storage lives under
 * ~/.midemex/idea, with bundles, projects and brandbooks folders created on demand and file paths
 * built from ids beneath them. The other helpers find Android facets and their res directories,
 * load and render Velocity templates from the plugin's classpath, build and parse URIs with UTF-8
 * query encoding, parse loose version strings, format and trim names, and pass new files to the
 * project's version control.
 */
package io.midemex.idea.plugin;

import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.ChangeListManagerImpl;
import com.intellij.openapi.vcs.changes.ChangesUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;

import io.midemex.idea.plugin.model.api.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;

public final class PluginUtil {

    private static final Logger LOG = Logger.getInstance(PluginUtil.class);

    /**
     * Subfolder inside each bundle's id folder that holds its files; getBundleFile inserts it
     * unless told not to.
     */
    private static final String BUNDLE_FOLDER = "bundle";
    private static final String BUNDLE_JSON = "bundle.json";
    private static final String BUNDLE_DATA_JSON = "data.json";

    private static final String PROPERTIES_PATH = "/plugin.settings";

    /**
     * One shared engine, configured in the static block below before any template is loaded.
     */
    private final static VelocityEngine velocityEngine = new VelocityEngine();

    /**
     * Null until the first getProperty call; volatile so that a load or reset by one thread is
     * seen by others.
     */
    private static volatile Properties properties;

    /**
     * Cache for getAndroidPluginVersion; set on the first call, to 0.0.0 on failure, and never
     * cleared.
     */
    private static Version androidPluginVersion = null;

    /**
     * Built on the first getDecimalFormat call and reused afterwards.
     */
    private static DecimalFormat decimalFormat = null;

    static {
        // Templates are looked up on the classpath rather than the file system; loadTemplate sets
        // the thread's context class loader for that lookup.
        velocityEngine.setProperty("resource.loader", "class");
        velocityEngine.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        // Velocity's own log output is discarded.
        velocityEngine.setProperty("runtime.log.logsystem.class",
                "org.apache.velocity.runtime.log.NullLogChute");
    }

    public static String getProperty(final String propName) {
        // Loaded on first use; later calls read the cached set until resetProperties clears it. A
        // missing key gives null.
        if (properties == null) {
            properties = loadProperties(PROPERTIES_PATH);
        }
        return properties.getProperty(propName);
    }

    /**
     * The next getProperty call reloads the resource.
     */
    public static void resetProperties() {
        properties = null;
    }

    public static int getIntProperty(final String propName, final int defaultValue) {
        try {
            // A missing key reaches parseInt as null and throws, as a non-numeric value such as
            // "abc" does; either way defaultValue is returned.
            return Integer.parseInt(getProperty(propName));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getHostUrl() {
        final String hostUrl = getProperty("host.url");
        // Surrounding whitespace in the settings value is removed.
        return StringUtil.trim(hostUrl);
    }

    public static boolean isDevelopmentEnv() {
        // Matches "dev" anywhere in the trimmed host URL.
        return getHostUrl().contains("dev");
    }

    public static File getPluginHome() {
        // Resolved from the user.home system property; mkdirs creates any missing levels on every
        // call.
        final File folder = new File(System.getProperty("user.home"), ".midemex" + File.separator + "idea");
        folder.mkdirs();
        return folder;
    }

    public static File getBundlesDirectory() {
        return getDirectory("bundles");
    }

    public static File getProjectsDirectory() {
        return getDirectory("projects");
    }

    public static File getBrandbooksDirectory() {
        return getDirectory("brandbooks");
    }

    /**
     * Points at the bundle subfolder, not the id folder, because the two-argument overload always
     * includes it.
     */
    public static File getBundleRoot(final Bundle bundleFile) {
        return getBundleFile(bundleFile.getId());
    }

    public static File getBundlePreviewFile(final String bundleId) {
        return getBundleFile(bundleId, "preview.png");
    }

    public static File getBundleDocumentFile(final String bundleId, final boolean highRes) {
        File previewFile = null;
        if (highRes) {
            previewFile = getBundleFile(bundleId, "document@2x.png");
        }
        // Reached when highRes is false and when the @2x file is missing; the document.png path is
        // returned even if that file does not exist either.
        if (previewFile == null || !previewFile.exists()) {
            previewFile = getBundleFile(bundleId, "document.png");
        }
        return previewFile;
    }

    public static File getBundleFile(final String bundleId, final String... path) {
        return getBundleFile(bundleId, true, path);
    }

    public static File getBundleFile(final String bundleId, final boolean includeBundleDir, final String... path) {
        final StringBuilder sb = new StringBuilder();
        // Path is <home>/bundles/<bundleId>[/bundle]/<path...>. For example, getBundleFile("abc",
        // "preview.png") gives ~/.midemex/idea/bundles/abc/bundle/preview.png, and with
        // includeBundleDir false the bundle segment is left out. With no path names, the folder
        // itself is returned.
        sb.append(getBundlesDirectory()).append(File.separator).append(bundleId);
        if (includeBundleDir) {
            sb.append(File.separator).append(BUNDLE_FOLDER);
        }
        for (String name : path) {
            sb.append(File.separator).append(name);
        }
        return new File(sb.toString());
    }

    public static File getProjectJsonFile(final String projectId) {
        // Laid out as projects/<projectId>/project.json; only the projects folder is created, not
        // the per-project one.
        return new File(getProjectsDirectory(), projectId + File.separator + "project.json");
    }

    public static File getBrandbookDirectory(final String brandbookId) {
        return new File(getBrandbooksDirectory(), brandbookId);
    }
    public static File getBrandbookJsonFile(final String brandbookId) {
        return new File(getBrandbookDirectory(brandbookId), "brandbook.json");
    }
    public static File getBrandbookFontFile(final String brandbookId, final String fontFileName) {
        // Brandbook fonts sit in a fonts folder inside brandbooks/<brandbookId>.
        return new File(getBrandbookDirectory(brandbookId), "fonts" + File.separator + fontFileName);
    }

    public static File getBundleJsonFile(final String bundleId) {
        return getBundleFile(bundleId, BUNDLE_JSON);
    }

    public static File getDataJsonFile(final String bundleId) {
        return getBundleFile(bundleId, BUNDLE_DATA_JSON);
    }

    /*
   * Finds or creates each sub directory along the relative path
   */
    public static VirtualFile findOrCreateRelativeDirectory(VirtualFile baseDir, String relativePath) throws IOException {
        VirtualFile result = baseDir;
        // Empty sections are skipped, so leading, trailing or doubled slashes add no levels:
        // "a//b/" walks into a and then b, and an empty path returns baseDir.
        String[] sections = relativePath.split("/");
        for (String section : sections) {
            if (!StringUtil.isEmpty(section)) {
                result = findOrCreateDirectory(result, section);
            }
        }
        return result;
    }


    /*
    * Finds or creates a directory with the given name in parent
    */
    public static VirtualFile findOrCreateDirectory(VirtualFile parent, String name) throws IOException {
        VirtualFile resDir = parent.findChild(name);
        if (resDir == null) {
            // The parent is passed as the requestor; a failure to create surfaces as IOException.
            resDir = parent.createChildDirectory(parent, name);
        }
        return resDir;
    }

    /*
    * Checks whether any of the project's modules has an android facet
    */
    public static boolean hasAndroidFacet(Project project) {
        // Stops at the first module that has an Android facet.
        for (com.intellij.openapi.module.Module module : ModuleManager.getInstance(project).getModules()) {
            AndroidFacet facet = AndroidFacet.getInstance(module);
            if (facet != null) {
                return true;
            }
        }
        return false;
    }

    public static List<AndroidFacet> findAndroidFacets(Project project) {
        // Facets come back in module order; the list is empty when no module has one.
        final List<AndroidFacet> facets = Lists.newLinkedList();
        for (com.intellij.openapi.module.Module module : ModuleManager.getInstance(project).getModules()) {
            AndroidFacet facet = AndroidFacet.getInstance(module);
            if (facet != null) {
                facets.add(facet);
            }
        }
        return facets;
    }

    /**
     * Returns main res directory for the {@link AndroidFacet}'s module
     */
    public static VirtualFile getFacetResDir(AndroidFacet facet) {
        final List<VirtualFile> dirs = CompatibilityUtil.getResourceDirs(facet);
        // The first of the facet's resource directories is taken as the main one; null when there
        // are none.
        return !dirs.isEmpty() ? dirs.get(0) : null;
    }

    /**
     * Returns main res directory path for the {@link AndroidFacet}'s module
     */
    public static String getResDirString(AndroidFacet facet) {
        return FileUtil.toSystemIndependentName(getFacetResDir(facet).getPath());
    }

    public static String getFacetFontsDir(AndroidFacet facet) {
        // Absolute path of res/font with forward slashes; the folder does not have to exist.
        return FileUtil.toSystemIndependentName(new File(getResDirString(facet), "font").getAbsolutePath());
    }

    public static VirtualFile createFacetFontsDir(AndroidFacet facet) throws IOException {
        // Creates res/font under the main res directory if it is missing and returns it.
        return findOrCreateRelativeDirectory(getFacetResDir(facet), "font");
    }

    public static AndroidFacet findAndroidAssetByFile(@NotNull Project project, @NotNull VirtualFile file) {
        final String filePath = file.getCanonicalPath();
        AndroidFacet candidate = null;
        String path = null;
        for (com.intellij.openapi.module.Module module : ModuleManager.getInstance(project).getModules()) {
            AndroidFacet facet = AndroidFacet.getInstance(module);
            if (facet != null) {
                String rootDirPath = FileUtil.toSystemIndependentName(CompatibilityUtil.getRootDirFile(facet).getAbsolutePath());
                // Keeps the facet whose root path is the longest prefix of the file's path, so the
                // innermost module wins: with roots /p and /p/app, the file /p/app/src/A.java
                // picks /p/app. Null when no root matches.
                if (filePath.startsWith(rootDirPath) && (path == null || path.length() < rootDirPath.length())) {
                    candidate = facet;
                    path = rootDirPath;
                }
            }
        }
        return candidate;
    }

    public static IdeaPluginDescriptor getPluginDescriptor() {
        // The plugin id comes from the plugin.id setting.
        return PluginManager.getPlugin(PluginId.getId(getProperty("plugin.id")));
    }

    private static File getDirectory(String dirName) {
        final File folder = new File(getPluginHome(), dirName);
        // mkdir makes one level only; getPluginHome has already created the parent.
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    private static Properties loadProperties(String resource) {
        final InputStream resInputStream = Midemex.class.getResourceAsStream(resource);
        // A missing resource fails at once instead of leaving the settings empty.
        if (resInputStream == null) {
            throw new RuntimeException("Cannot find resource " + resource);
        }
        try {
            final Properties properties = new Properties();
            properties.load(resInputStream);
            return properties;
        } catch (IOException e) {
            LOG.warn("Cannot read " + resource);
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure, so the stream is closed either way.
            Closeables.closeQuietly(resInputStream);
        }
    }

    public static Template loadTemplate(String templateName) {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // The context class loader is set to the plugin's own for the lookup and restored in
            // finally, even when the lookup throws. Names map to templates/<name>.codetemplate.
            Thread.currentThread().setContextClassLoader(PluginUtil.class.getClassLoader());
            return velocityEngine.getTemplate("templates/" + templateName + ".codetemplate");
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    public static String generateCode(Template template, Map<String, Object> params) {
        StringWriter writer = new StringWriter();
        template.merge(new VelocityContext(params), writer);
        // Carriage returns are stripped so the output uses only line-feed line breaks.
        return writer.toString().replace("\r", "");
    }

    public static JComponent findRootComponent(Project project) {
        // Prefers the project's own frame, then any visible frame; null when neither exists.
        if (project != null) {
            IdeFrame frame = WindowManager.getInstance().getIdeFrame(project);
            if (frame != null) {
                return frame.getComponent();
            }
        }
        JFrame frame = WindowManager.getInstance().findVisibleFrame();
        return frame != null ? frame.getRootPane() : null;
    }

    public static URI createURI(String host, Object... path) {
        // Same as createURIWithParams with no query parameters, so no '?' is appended.
        return createURIWithParams(host, path, Collections.EMPTY_MAP);
    }

    public static URI createURIWithParams(String host, Object[] path, Map<String, Object> queryParams) {
        StringBuilder sb = new StringBuilder(host);
        addPath(sb, path);
        if (!queryParams.isEmpty()) {
            sb.append('?');
            encodeParams(sb, queryParams);
        }
        return URI.create(sb.toString()).normalize();
    }

    public static void addPath(StringBuilder sb, Object[] path) {
        // Nested arrays are flattened recursively and nulls skipped, with each element preceded by
        // '/': {"a", {"b", null}, 3} appends /a/b/3.
        for (Object p : path) {
            if (p instanceof Object[]) {
                addPath(sb, (Object[]) p);
            } else if (p != null) {
                sb.append('/').append(p);
            }
        }
    }

    public static String encodeParams(Map<String, Object> queryParams) {
        StringBuilder sb = new StringBuilder();
        // Returns only the encoded pairs, without a leading '?'.
        return encodeParams(sb, queryParams);
    }

    private static String encodeParams(StringBuilder sb, Map<String, Object> queryParams) {
        try {
            int i = 0;
            for (Map.Entry<String, Object> param : queryParams.entrySet()) {
                // Pairs with a null key or value are left out; i counts written pairs, so '&' goes
                // only between them and never after a skipped one.
                if (param.getKey() != null && param.getValue() != null) {
                    if (i > 0) {
                        sb.append('&');
                    }
                    // Keys and values are form-encoded, so a space becomes '+'.
                    sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    i++;
                }
            }
        } catch (Exception e) {
        }
        // Returns everything in sb, including text appended before the call; createURIWithParams
        // ignores this result and keeps using the builder.
        return sb.toString();
    }

    public static String getIdeVersion() {
        // Cast to the implementation class because the overload below takes ApplicationInfoImpl.
        ApplicationInfoImpl appInfo = (ApplicationInfoImpl) ApplicationInfoEx.getInstanceEx();
        StringBuilder sb = new StringBuilder();
        getIdeVersion(appInfo, sb);
        return sb.toString();
    }

    public static void getIdeVersion(ApplicationInfoImpl appInfo, StringBuilder sb) {
        if (appInfo.getMajorVersion() != null) {
            sb.append(appInfo.getMajorVersion());
        }

        if (appInfo.getMinorVersion() != null) {
            // A dot is added only if the text does not already end in one. Example: major 2017,
            // minor 3 and no micro give 2017.3.
            if (sb.charAt(sb.length() - 1) != '.') {
                sb.append('.');
            }
            sb.append(appInfo.getMinorVersion());
        }

        if (appInfo.getMicroVersion() != null) {
            if (sb.charAt(sb.length() - 1) != '.') {
                sb.append('.');
            }
            sb.append(appInfo.getMicroVersion());
        }
    }

    public static Version getAndroidPluginVersion() {
        // Computed once; later calls return the cached value, including a 0.0.0 fallback.
        if (androidPluginVersion == null) {
            IdeaPluginDescriptor desc = PluginManager.getPlugin(PluginId.getId("org.jetbrains.android"));
            if (desc == null) {
                // A missing Android plugin is reported as 0.0.0.
                androidPluginVersion = new Version(0, 0, 0);
                return androidPluginVersion;
            }
            String version = desc.getVersion();
            if (version == null) {
                androidPluginVersion = new Version(0, 0, 0);
                return androidPluginVersion;
            }
            try {
                // Text up to and including the first dot is dropped before parsing: "10.3.2"
                // becomes "3.2", which parses to 3.2.0. Without a dot, indexOf gives -1 and the
                // whole string is kept.
                version = version.substring(version.indexOf('.') + 1);
                androidPluginVersion = parseVersion(version);
                if (androidPluginVersion == null) {
                    androidPluginVersion = new Version(0, 0, 0);
                }
            } catch (Exception e) {
                // Any parse failure falls back to 0.0.0, so callers never get null.
                androidPluginVersion = new Version(0, 0, 0);
            }
        }

        return androidPluginVersion;
    }

    public static Version parseVersion(String versionStr) throws Exception {
        if (versionStr == null) {
            return null;
        }
        // Splits on '.', '_' or '-'.
        String[] parts = versionStr.split("[\\.\\_\\-]");
        // At least three slots, so missing parts stay 0; only the first three are used.
        int[] numbers = new int[parts.length > 3 ? parts.length : 3];
        for (int idx = 0; idx < parts.length; idx++) {
            // Each part contributes its leading digits, and anything else counts as 0: "3.2-beta1"
            // gives 3.2.0 and "2_1rc" gives 2.1.0. A digit run too large for an int makes parseInt
            // throw.
            String p = getFirstNumbers(parts[idx]);
            if (p.matches("\\d+")) {
                numbers[idx] = Integer.parseInt(p);
            } else {
                numbers[idx] = 0;
            }
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    public static String getFirstNumbers(String str) {
        if (StringUtil.isEmpty(str)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Collects digits up to the first non-digit: "12ab3" gives "12" and "ab" gives "".
        for (char c : str.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            } else {
                break;
            }
        }
        return sb.toString();
    }

    public static DecimalFormat getDecimalFormat() {
        if (decimalFormat == null) {
            // US symbols with '.' as the decimal separator. The "#.##" pattern gives at most two
            // fraction digits and no trailing zeros: 3.14159f formats as "3.14" and 2.0f as "2".
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator('\0');
            decimalFormat = new DecimalFormat("#.##", dfs);
        }
        return decimalFormat;
    }

    public static String getFloatStr(float f) {
        return getDecimalFormat().format(f);
    }

    public static String trimTagName(String tagName) {
        return trimName(tagName, 40);
    }

    public static String trimName(String name, int length) {
        // Longer names keep length - 1 characters plus "...", so the result is length + 2 long: a
        // 50-character tag becomes 39 characters and "...", 42 in all.
        if (StringUtil.length(name) > length) {
            return name.substring(0, length - 1)+"...";
        }
        return name;
    }

    public static String getFreeName(Collection<String> existingNames, String newName) {
        if (!existingNames.contains(newName)) {
            return newName;
        }
        int i = 1;
        String result;
        do {
            // Tries newName_1, newName_2 and so on until one is unused: with a and a_1 taken, "a"
            // gives "a_2".
            result = newName + "_" + i++;
        } while (existingNames.contains(result));
        return result;
    }

    public static void addFilesToVcs(Project project, List<File> files) {
        if (files == null) {
            return;
        }
        // Refreshed first so that files just written to disk are visible to findFileByIoFile.
        LocalFileSystem.getInstance().refreshIoFiles(files);
        List<VirtualFile> vcsFiles = new ArrayList<VirtualFile>();
        for (File file : files) {
            VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
            // Only files that exist in the virtual file system and fall under a VCS root are
            // passed on.
            if (vf != null && ChangesUtil.getVcsForFile(vf, project) != null) {
                vcsFiles.add(vf);
            }
        }
        addVFilesToVcs(project, vcsFiles);
    }

    public static void addVFilesToVcs(Project project, List<VirtualFile> vcsFiles) {
        if (vcsFiles == null) {
            return;
        }
        ChangeListManagerImpl clm = (ChangeListManagerImpl) ChangeListManager.getInstance(project);
        try {
            CompatibilityUtil.addUnversionedFiles(clm, vcsFiles, new Condition<FileStatus>() {
                @Override
                public boolean value(FileStatus status) {
                    // The filter accepts only files whose status is UNKNOWN or NOT_CHANGED.
                    return status == FileStatus.UNKNOWN || status == FileStatus.NOT_CHANGED;
                }
            });
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers continue whether or not the files were
            // added.
            LOG.warn("Cannot add file to version control", e);
        }
    }

    public static Map<String, String> parseQuery(URI url) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        // Returns an empty map when the URI has no query.
        if (url.getQuery() == null) {
            return params;
        }
        // The raw query is split before decoding, so an encoded %26 or %3D inside a value does not
        // break the pair: "a=1&b=x%26y" gives a=1 and b=x&y.
        String query = url.getRawQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // A pair without '=' is taken as a key with an empty value. For a repeated key, the
            // last value wins.
            String key = idx >= 0 ? pair.substring(0, idx) : pair;
            String value = idx >= 0 ? pair.substring(idx + 1) : "";
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

}
