// IDE stand-in: the host's part of starting the plug-in: reads plugin.xml, creates the application components and services, opens the project folder and shows its tool window, a Settings menu and a plain editor in one window.
package standin.ide;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class IdeMain {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: IdeMain <project folder>");
            System.exit(1);
        }
        File folder = new File(args[0]).getAbsoluteFile();
        Project project = start(folder);
        SwingUtilities.invokeAndWait(() -> showFrame(project));
    }

    /**
     * Starts the plug-in on the folder (created if missing) as the host does, without a window:
     * application components (initComponent) and services, then the project with its components
     * (initComponent, then projectOpened). Runs on the Swing thread.
     */
    public static Project start(File folder) {
        if (!SwingUtilities.isEventDispatchThread()) {
            Project[] result = new Project[1];
            try {
                SwingUtilities.invokeAndWait(() -> result[0] = start(folder));
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return result[0];
        }
        // IntelliJ creates most services lazily on first request; here every application component
        // and service is created at this point.
        ApplicationManager.getApplication().createComponentsAndServices();
        return ProjectManager.getInstance().loadAndOpenProject(folder.getAbsolutePath());
    }

    /**
     * The one window: the Settings menu, the editor in the centre and the project's tool windows at the
     * right.
     */
    public static JFrame showFrame(Project project) {
        JFrame frame = new JFrame("IDE stand-in - " + project.getBasePath());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ProjectManager.getInstance().closeProject(project);
            }
        });

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem settingsItem = new JMenuItem("Settings...");
        settingsItem.addActionListener(e -> showSettings(frame));
        fileMenu.add(settingsItem);
        menuBar.add(fileMenu);
        frame.setJMenuBar(menuBar);

        File file = findFileToEdit(new File(project.getBasePath()));
        JComponent editor = file != null
                ? new EditorPanel(project, file)
                : new JLabel("No .xml, .java or .css file in " + project.getBasePath(), SwingConstants.CENTER);

        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        JTabbedPane toolWindows = new JTabbedPane();
        for (String id : manager.getToolWindowIds()) {
            ToolWindow toolWindow = manager.getToolWindow(id);
            toolWindows.addTab(id, toolWindow.getIcon(), toolWindow.getComponent());
        }

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editor, toolWindows);
        splitPane.setResizeWeight(0.5);
        frame.getContentPane().add(splitPane, BorderLayout.CENTER);
        frame.setSize(1400, 900);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        splitPane.setDividerLocation(0.45);
        return frame;
    }

    /**
     * The first layout file of res/layout or src/main/res/layout, else the first .xml, .java or .css file
     * of the folder, else null.
     */
    static File findFileToEdit(File folder) {
        for (String layoutDir : new String[]{"res/layout", "src/main/res/layout"}) {
            File[] files = new File(folder, layoutDir).listFiles((dir, name) -> name.endsWith(".xml"));
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                return files[0];
            }
        }
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            Optional<Path> found = paths.filter(Files::isRegularFile)
                    .filter(p -> p.toString().endsWith(".xml") || p.toString().endsWith(".java") || p.toString().endsWith(".css"))
                    .sorted()
                    .findFirst();
            return found.map(Path::toFile).orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A modal dialog with the registered settings pages; OK and Apply apply the modified ones.
     */
    static void showSettings(JFrame frame) {
        List<Configurable> configurables = new ArrayList<>();
        JTabbedPane pages = new JTabbedPane();
        for (IdeaPluginDescriptor descriptor : PluginManagerCore.getPlugins()) {
            // IntelliJ also reads projectConfigurable entries, the provider attribute and parentId
            // grouping; here only applicationConfigurable entries with an instance class and a
            // no-argument constructor become flat tabs.
            for (Element entry : ((IdeaPluginDescriptorImpl) descriptor).getExtensions("applicationConfigurable")) {
                try {
                    Constructor<?> c = Class.forName(entry.getAttribute("instance"), true, IdeMain.class.getClassLoader())
                            .getDeclaredConstructor();
                    c.setAccessible(true);
                    Configurable configurable = (Configurable) c.newInstance();
                    // IntelliJ builds a page's component when that page is first shown; here every
                    // page is created and reset as the dialog opens, so one failing page stops the
                    // whole dialog.
                    JComponent component = configurable.createComponent();
                    configurable.reset();
                    // IntelliJ can also take the name from the key and bundle attributes; those
                    // are ignored here.
                    String name = entry.hasAttribute("displayName") ? entry.getAttribute("displayName") : configurable.getDisplayName();
                    pages.addTab(name, component);
                    configurables.add(configurable);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot open settings page " + entry.getAttribute("instance"), e);
                }
            }
        }

        JDialog dialog = new JDialog(frame, "Settings", true);
        JButton ok = new JButton("OK");
        JButton apply = new JButton("Apply");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            if (apply(dialog, configurables)) {
                close(dialog, configurables);
            }
        });
        apply.addActionListener(e -> apply(dialog, configurables));
        cancel.addActionListener(e -> close(dialog, configurables));
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(dialog, configurables);
            }
        });
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(apply);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(pages, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    private static boolean apply(JDialog dialog, List<Configurable> configurables) {
        for (Configurable configurable : configurables) {
            if (configurable.isModified()) {
                try {
                    configurable.apply();
                } catch (ConfigurationException e) {
                    JOptionPane.showMessageDialog(dialog, e.getMessage(), "Cannot Save Settings", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    private static void close(JDialog dialog, List<Configurable> configurables) {
        dialog.dispose();
        for (Configurable configurable : configurables) {
            configurable.disposeUIResources();
        }
    }
}
