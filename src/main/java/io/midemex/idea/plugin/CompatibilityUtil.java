/*
 * Calls IDE and Android plugin APIs whose class names, method names or parameter types vary across
 * IDE builds, and finds them through reflection at call time. Most static methods try their
 * candidate signatures in a fixed order and return the result of the first call that succeeds.
 * Once the last candidate fails, they usually log a warning and return a fallback such as an empty
 * list, null, -1, a fixed color or a shared executor. No state is kept between calls apart from
 * the logger, so the methods are independent and can be called in any order. isAndroidLayoutXml
 * calls its API directly instead.
 */
package io.midemex.idea.plugin;

import com.android.ide.common.vectordrawable.VdPreview;
import com.android.resources.ResourceFolderType;
import com.android.resources.ResourceType;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.ChangeListManagerImpl;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.Consumer;
import com.intellij.util.net.HttpConfigurable;

import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.android.dom.FileDescriptionUtils;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.ide.PooledThreadExecutor;

public final class CompatibilityUtil {
    /**
     * Holds static helpers only; the private constructor blocks instantiation.
     */
    private CompatibilityUtil() {}

    /**
     * Reports the final failure of a lookup chain. Intermediate failures are caught without
     * logging.
     */
    private static final Logger LOG = Logger.getInstance(CompatibilityUtil.class);

    /**
     * Lists the subfolders of resDir for the given folder type through whichever
     * getResourceSubdirs exists. It tries AndroidResourceUtil with a folder-name String plus
     * array, then ResourceFolderType plus array, then ResourceFolderType plus Collection. After
     * that it tries IdeResourcesUtil with Collection and finally Iterable. If an invoked overload
     * throws, control moves on to the next class rather than to another overload of the same
     * class.
     */
    public static List<VirtualFile> getResourceSubdirs(ResourceFolderType resType, VirtualFile resDir)
    {
        try
        {
            // A missing class throws ClassNotFoundException, which lands in the silent catch below
            // and sends control to IdeResourcesUtil.
            Class baseClass = Class.forName("org.jetbrains.android.util.AndroidResourceUtil");

            try
            {
                // for older version of Android Studio
                Method method = baseClass.getMethod("getResourceSubdirs", String.class, VirtualFile[].class);
                // This overload takes the folder type's name string rather than the enum itself.
                return  (List<VirtualFile>)method.invoke(null, resType.getName(), new VirtualFile[]{resDir});
            }
            catch (NoSuchMethodException e)
            {
                try
                {
                    Method method = baseClass.getMethod("getResourceSubdirs",  ResourceFolderType.class, VirtualFile[].class);
                    return  (List<VirtualFile>)method.invoke(null, resType, new VirtualFile[]{resDir});
                }
                catch (NoSuchMethodException e1)
                {
                    try
                    {
                        Method method = baseClass.getMethod("getResourceSubdirs",  ResourceFolderType.class, Collection.class);
                        return  (List<VirtualFile>)method.invoke(null, resType, Collections.singleton(resDir));
                    }
                    catch (NoSuchMethodException e2)
                    {
                        // do nothing
                    }
                }
            }
        }
        catch (Exception e) {
            // do nothing
        }

        // Reached when AndroidResourceUtil is absent, when none of its three overloads exists, or
        // when an invoked overload threw.
        try
        {
            Class baseClass = Class.forName("com.android.tools.idea.res.IdeResourcesUtil");
            try
            {
                Method method = baseClass.getMethod("getResourceSubdirs",  ResourceFolderType.class, Collection.class);
                return  (List<VirtualFile>)method.invoke(null, resType, Collections.singleton(resDir));
            }
            catch (NoSuchMethodException e)
            {
                // If the Iterable overload is missing too, its NoSuchMethodException escapes to
                // the catch below and is logged.
                Method method = baseClass.getMethod("getResourceSubdirs",  ResourceFolderType.class, Iterable.class);
                return  (List<VirtualFile>)method.invoke(null, resType, Collections.singleton(resDir));
            }
        }
        catch (Exception e)
        {
            // it should never happen, but if it does, let's log this...
            LOG.warn("Cannot invoke reflection method:", e);
        }

        // The fallback comes from Collections.emptyList, so callers cannot add to it.
        return Collections.emptyList();

    }

    /**
     * Resolves the default file name for a resource type. It tries AndroidResourceUtil first and
     * IdeResourcesUtil second, both with the same ResourceType signature, and returns null if
     * neither works.
     */
    public static String getDefaultResourceFileName(ResourceType resType)
    {
        try{
            Class baseClass = Class.forName("org.jetbrains.android.util.AndroidResourceUtil");
            try
            {
                Method method = baseClass.getMethod("getDefaultResourceFileName",  ResourceType.class);
                return  (String)method.invoke(null, resType);
            } catch (NoSuchMethodException e)
            {
                // do nothing
            }

        }catch (Exception e)
        {
            //do nothing
        }

        // Only this second attempt logs on failure. A missing class, a missing method or an
        // exception from the call all end in that log.
        try {
            Class baseClass = Class.forName("com.android.tools.idea.res.IdeResourcesUtil");
            Method method = baseClass.getMethod("getDefaultResourceFileName",  ResourceType.class);
            return  (String)method.invoke(null, resType);
        } catch (Exception e) {
            // it should never happen, but if it does, let's log this...
            LOG.warn("Cannot invoke reflection method:", e);
        }

        return null;
    }

    /**
     * Reads the proxy login from a public PROXY_LOGIN field. If reading the field throws for any
     * reason, it calls a getProxyLogin getter instead. With a null httpConfigurable both instance
     * accesses throw NullPointerException, so the result is the logged fallback of an empty string
     * rather than null.
     */
    public static String getProxyLogin(HttpConfigurable httpConfigurable)
    {
        try {
            Class baseClass = Class.forName("com.intellij.util.net.HttpConfigurable");
            try
            {
                //older version of Studio
                Field field = baseClass.getField("PROXY_LOGIN");
                return  (String)field.get(httpConfigurable);
            } catch (Exception e)
            {
                //current version of Studio
                Method method = baseClass.getMethod("getProxyLogin");
                return  (String)method.invoke(httpConfigurable);
            }
        } catch (Exception e) {
            // it should never happen, but if it does, let's log this...
            LOG.warn("Cannot invoke reflection method:", e);
        }

        return "";
    }

    /**
     * Tries createBoundedApplicationPoolExecutor(int) first, which drops name, then the (String,
     * int) overload. Any failure of the first attempt, including an exception thrown by the call
     * itself, leads to the second. If both fail, the shared PooledThreadExecutor.INSTANCE is
     * returned, and neither name nor maxThreads is applied to it.
     */
    public static ExecutorService getExecutorService(String name, int maxThreads)
    {
        try {
            Class baseClass = Class.forName("com.intellij.util.concurrency.AppExecutorUtil");
            Method method = baseClass.getMethod("createBoundedApplicationPoolExecutor", int.class);
            return  (ExecutorService)method.invoke(null, maxThreads);
        } catch (Exception e) {
            // fall back to the named variant
            try {
                Class baseClass = Class.forName("com.intellij.util.concurrency.AppExecutorUtil");
                Method method = baseClass.getMethod("createBoundedApplicationPoolExecutor", String.class, int.class);
                return  (ExecutorService)method.invoke(null, name, maxThreads);
            } catch (Exception e2) {
                // it should never happen, but if it does, let's log this...
                LOG.warn("Cannot invoke reflection method:", e2);
            }
        }

        return PooledThreadExecutor.INSTANCE;
    }

    /**
     * Finds the module's root directory through three reflective chains, in order. First
     * facet.getAndroidModel().getRootDirPath(), then
     * facet.getConfiguration().getModel().getRootDirPath(), then the static
     * AndroidModuleModel.get(module).getRootDirPath(). A null intermediate object makes the next
     * getClass call throw, which also moves control on to the next chain.
     */
    public static File getRootDirFile(AndroidFacet facet)
    {
        try
        {
            // getMethod on the runtime class only sees public methods, including inherited ones.
            Method method = facet.getClass().getMethod("getAndroidModel");
            Object androidModel = method.invoke(facet);
            method = androidModel.getClass().getMethod("getRootDirPath");
            return  (File)method.invoke(androidModel);
        }catch (Exception e)
        {
            try
            {
                // for older version of Android Studio
                Method method = facet.getClass().getMethod("getConfiguration");
                Object configuration = method.invoke(facet);
                method = configuration.getClass().getMethod("getModel");
                Object androidModel = method.invoke(configuration);
                method = androidModel.getClass().getMethod("getRootDirPath");
                return  (File)method.invoke(androidModel);
            }catch (Exception e2)
            {
                try{
                    Class baseClass = Class.forName("com.android.tools.idea.gradle.project.model.AndroidModuleModel");
                    Method method = baseClass.getMethod("get",  com.intellij.openapi.module.Module.class);
                    Object androidModel = method.invoke(null, facet.getModule());
                    method = androidModel.getClass().getMethod("getRootDirPath");
                    return  (File)method.invoke(androidModel);
                }catch (Exception e3) {
                    // it should never happen, but if it does, let's log this...
                    LOG.warn("Cannot invoke reflection method:", e3);
                }

            }
        }

        // Used as a last resort when all chains fail: the parent folder of the module's own file,
        // built from that folder's path string.
        return new File(facet.getModule().getModuleFile().getParent().getPath());

    }

    /**
     * Adds files to the default change list through addUnversionedFiles with four, three and then
     * two parameters. The four-parameter form receives null for its Consumer. Failures of the
     * first two forms are ignored.
     */
    public static void addUnversionedFiles(ChangeListManagerImpl clm, List<VirtualFile> files, Condition<FileStatus> condition)
    {
        // The default change list is read once, before any reflection, and passed to whichever
        // overload is called.
        LocalChangeList list = clm.getDefaultChangeList();

        try
        {
            // each available signature is tried in turn
            try {
                Method addMethod = clm.getClass().getMethod("addUnversionedFiles", LocalChangeList.class, List.class, Condition.class, Consumer.class);
                addMethod.invoke(clm, list, files, condition, null);
            } catch (Exception  e)
            {
                //do nothing
            }

            try {
                Method addMethod = clm.getClass().getMethod("addUnversionedFiles", LocalChangeList.class, List.class, Condition.class);
                addMethod.invoke(clm, list, files, condition);
            } catch (Exception e)
            {
                //do nothing
            }

            // This form has no inner catch. If it is missing or throws, the outer catch logs the
            // failure.
            Method addMethod = clm.getClass().getMethod("addUnversionedFiles", LocalChangeList.class, List.class);
            addMethod.invoke(clm, list, files);

        } catch (Exception e)
        {
            // it should never happen, but if it does, let's log this...
            LOG.warn("Cannot invoke reflection method:", e);
        }
    }


    /**
     * Returns JBUI.sysScale() as a float; invoke boxes the primitive result and the cast to Float
     * unboxes it again. The value -1 is returned when the lookup fails, so callers must check for
     * a negative result before using it as a scale.
     */
    public static float sysScale()
    {
        try {
            Class baseClass = Class.forName("com.intellij.util.ui.JBUI");
            Method method = baseClass.getMethod("sysScale");
            return  (Float)method.invoke(null);
        } catch (Exception e)
        {
            // it should never happen, but if it does, let's log this...
            LOG.warn("Cannot invoke reflection method:", e);
        }

        return -1f;
    }

    /**
     * Builds a VdPreview.TargetSize from a scale factor, trying createSizeFromScale(float),
     * createFromScale(float) and createFromScale(double) in turn. Returns null if none of them
     * works.
     */
    public static VdPreview.TargetSize createTargetSize(float w)
    {
        try
        {
            // The nested class is loaded by its binary name, with $ separating TargetSize from
            // VdPreview.
            Class baseClass = Class.forName("com.android.ide.common.vectordrawable.VdPreview$TargetSize");
            Method method = baseClass.getMethod("createSizeFromScale",  float.class);
            return  (VdPreview.TargetSize)method.invoke(null, w);
        }  catch (Exception e)
        {
            try
            {
                Class baseClass = Class.forName("com.android.ide.common.vectordrawable.VdPreview$TargetSize");
                Method method = baseClass.getMethod("createFromScale",  float.class);
                return  (VdPreview.TargetSize)method.invoke(null, w);
            }catch (Exception e2){
                try
                {
                    Class baseClass = Class.forName("com.android.ide.common.vectordrawable.VdPreview$TargetSize");
                    Method method = baseClass.getMethod("createFromScale",  double.class);
                    // The boxed Float argument still fits the double parameter because
                    // Method.invoke applies widening primitive conversion; for example, 1.5f is
                    // passed as 1.5.
                    return  (VdPreview.TargetSize)method.invoke(null, w);
                }  catch (Exception e3)
                {
                    // it should never happen, but if it does, let's log this...
                    LOG.warn("Cannot invoke reflection method:", e3);
                }
            }
        }

        return null;
    }

    /**
     * Collects the facet's resource directories from getAllResourceDirectories. When that call
     * fails, it uses ResourceFolderManager.getInstance(facet).getFolders() instead. An empty
     * result means both failed.
     */
    public static List<VirtualFile> getResourceDirs(AndroidFacet facet)
    {
        try
        {
            // for current version of Android Studio
            Method method = facet.getClass().getMethod("getAllResourceDirectories");
            return (List<VirtualFile>) method.invoke(facet);
        }catch (Exception e)
        {
            //for older version of Android Studio
            try {
                Class<?> c = Class.forName("org.jetbrains.android.facet.ResourceFolderManager");
                Method method = c.getMethod("getInstance", AndroidFacet.class);
                Object rfm = method.invoke(null, facet);
                method = rfm.getClass().getMethod("getFolders");
                return (List<VirtualFile>) method.invoke(rfm);
            } catch (Exception e2)
            {
                // it should never happen, but if it does, let's log this...
                LOG.warn("Cannot invoke reflection method:", e2);
            }
        }

        return Collections.emptyList();
    }


    /**
     * Returns UIUtil.getSeparatorColor() or, failing that,
     * JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground(), whose class is loaded by its
     * $-joined binary name. Returns gray when neither is available.
     */
    public static Color getSeparatorColor()
    {
        try {
            //for older version of Android Studio
            Class<?> c = Class.forName("com.intellij.util.ui.UIUtil");
            Method method = c.getMethod("getSeparatorColor");
            return  (Color)method.invoke(null);
        } catch (Exception e1)
        {
            //for current version of Android Studio
            try {
                Class<?> c = Class.forName("com.intellij.util.ui.JBUI$CurrentTheme$CustomFrameDecorations");
                Method method = c.getMethod("separatorForeground");
                return  (Color)method.invoke(null);
            } catch (Exception e2)
            {
                // it should never happen, but if it does, let's log this...
                LOG.warn("Cannot invoke reflection method:", e2);
            }
        }


        return Color.GRAY;
    }

    /**
     * Calls FileDescriptionUtils directly, without reflection. A PsiFile that is not an XmlFile
     * makes the cast throw ClassCastException, which is logged and answered with false; any other
     * exception from the check is handled the same way.
     */
    public static boolean isAndroidLayoutXml(PsiFile psiFile)
    {
        try {
            return FileDescriptionUtils.isResourceOfTypeWithRootTag((XmlFile)psiFile, ResourceFolderType.LAYOUT, Collections.emptySet());
        }catch (Exception e)
        {
            LOG.warn(e);
        }

        return false;
    }


    /**
     * Loads a plugin descriptor from a jar, first with PluginManagerCore.loadDescriptor(File,
     * String), then with PluginManager.loadDescriptor(Path, String), converting jarFile with
     * toPath. Returns null when both fail.
     */
    public static IdeaPluginDescriptor loadPluginDescriptor(File jarFile, String fileName)
    {
        try {
            Class<?> c1 = Class.forName("com.intellij.ide.plugins.PluginManagerCore");
            Method method = c1.getMethod("loadDescriptor", File.class, String.class);
            return  (IdeaPluginDescriptor)method.invoke(null, jarFile, fileName);
        } catch (Exception ce) {
            try {
                Class<?> c2 = Class.forName("com.intellij.ide.plugins.PluginManager");
                Method method = c2.getMethod("loadDescriptor", Path.class, String.class);
                return  (IdeaPluginDescriptor)method.invoke(null, jarFile.toPath(), fileName);
            } catch (Exception e) {
                // it should never happen, but if it does, let's log this...
                LOG.warn("Cannot invoke reflection method:", e);
            }
        }

        return null;
    }

    /**
     * Prefers the two-argument getListForeground, passing true as its second flag, and falls back
     * to the one-argument form. If UIUtil itself cannot be loaded, the outer catch returns black
     * without logging; black is also returned after a logged failure of both forms.
     */
    public static Color getListForeground(boolean selected)
    {
        try {
            Class<?> c2 = Class.forName("com.intellij.util.ui.UIUtil");

            try {
                Method method = c2.getMethod("getListForeground", boolean.class, boolean.class);
                return  (Color)method.invoke(null, selected, true);
            } catch (Exception e) {
                try {
                    Method method = c2.getMethod("getListForeground", boolean.class);
                    return  (Color)method.invoke(null, selected);
                } catch (Exception e2) {
                    // it should never happen, but if it does, let's log this...
                    LOG.warn("Cannot invoke reflection method:", e2);
                }
            }
        } catch (Exception ce) {
        }


        return Color.BLACK;
    }

    /**
     * Mirrors getListForeground for backgrounds, with white as the fallback color.
     */
    public static Color getListBackground(boolean selected)
    {
        try {
            Class<?> c2 = Class.forName("com.intellij.util.ui.UIUtil");

            try {
                Method method = c2.getMethod("getListBackground", boolean.class, boolean.class);
                return (Color) method.invoke(null, selected, true);
            } catch (Exception e) {
                try {
                    Method method = c2.getMethod("getListBackground", boolean.class);
                    return  (Color)method.invoke(null, selected);
                } catch (Exception e2) {
                    // it should never happen, but if it does, let's log this...
                    LOG.warn("Cannot invoke reflection method:", e2);
                }
            }
        } catch (Exception ce) {
        }


        return Color.WHITE;
    }


    /**
     * Converts an SVG file to vector drawable XML written into os, and returns the string the
     * parser returns. The Path overload of Svg2Vector.parseSvgToXml is preferred over the File
     * overload. The method does not close os.
     */
    public static String parseSvgToXml(File file, OutputStream os)
    {
        try {

            Class<?> SVG2Vector = Class.forName("com.android.ide.common.vectordrawable.Svg2Vector");

            try
            {
                Method method = SVG2Vector.getMethod("parseSvgToXml", Path.class, OutputStream.class );
                return (String)method.invoke(null, file.toPath(), os);
            }catch (Exception e1) {
                try
                {
                    Method method = SVG2Vector.getMethod("parseSvgToXml", File.class, OutputStream.class );
                    return (String)method.invoke(null, file, os);
                }catch (Exception e2) {
                    // it should never happen, but if it does, let's log this...
                    LOG.warn("Cannot invoke reflection method:", e2);
                }
            }
        }catch (Exception e)
        {
            // A missing Svg2Vector class returns this message without logging. If both overloads
            // fail, the failure is logged first and the same text is returned below.
            return "Error when calling Svg2Vector.parseSvgToXml";
        }

        return "Error when calling Svg2Vector.parseSvgToXml";
    }


}
