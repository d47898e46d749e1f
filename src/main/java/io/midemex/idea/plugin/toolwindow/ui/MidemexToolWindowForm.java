/*
 * Hosts the plugin tool window's content as a card-layout stack of panels (login, project list,
 * single project, workbench editor, new-version notice and an empty placeholder) and switches
 * between them on navigation calls and event-bus notifications. The form registers on the
 * project-level and application-level event buses when built and leaves both in dispose. Every
 * subscribed event except the shared-bundle dialog is run through ConditionalLaterInvocator before
 * it touches the UI. Each show method checks login, disposes the forms that should no longer
 * exist, creates the target form if needed, swaps the toolbar action group and flips the card. The
 * new-version card sits on top: while it is current, navigation only records its target, which is
 * restored when the card is hidden.
 */
package io.midemex.idea.plugin.toolwindow.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.AncestorListenerAdapter;
import com.intellij.ui.EditorNotificationPanel;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.schedule.LogEventTask;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.AddSharedBundleDialog;
import io.midemex.idea.plugin.common.ui.NewVersionForm;
import io.midemex.idea.plugin.common.ui.ToolbarUpdater;
import io.midemex.idea.plugin.common.ui.login.LoginForm;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.common.util.ActionUtil;
import io.midemex.idea.plugin.event.action.AddSharedBundleEvent;
import io.midemex.idea.plugin.event.application.PluginVersionCheckedEvent;
import io.midemex.idea.plugin.event.application.SettingsChanged;
import io.midemex.idea.plugin.event.application.SslHandshakeFailureEvent;
import io.midemex.idea.plugin.event.application.UnauthorizedResponseEvent;
import io.midemex.idea.plugin.event.application.UserLoggedIn;
import io.midemex.idea.plugin.event.application.UserLoggedOut;
import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.model.api.Version;
import io.midemex.idea.plugin.project.ui.ProjectForm;
import io.midemex.idea.plugin.project.ui.ProjectsForm;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;
import io.midemex.idea.plugin.workbench.ui.WorkbenchPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class MidemexToolWindowForm extends JPanel implements Disposable {
  /**
   * Card names, used as CardLayout keys in formsPanel and compared against currentCardId to know
   * which view is on screen.
   */
  public static final String PROJECTS_PANEL_NAME = "projects";
  public static final String PROJECT_PANEL_NAME = "project";
  public static final String EDITOR_PANEL_NAME = "workbench";
  public static final String LOGIN_PANEL_NAME = "login";
  public static final String NEWVERSION_PANEL_NAME = "newversion";
  public static final String EMPTY_PANEL_NAME = "empty";

  /**
   * Holds every card; the notification bar goes in this form's North slot, outside the cards, so
   * it survives card switches.
   */
  private JPanel formsPanel;
  private EditorNotificationPanel notificationPanel;

  /**
   * Card to return to when the new-version card is hidden; set either by a card change or directly
   * while the new-version card is on top.
   */
  private String previousCardId;
  private String currentCardId;

  private ActionToolbar toolbar;

  private ProjectForm projectForm;
  private ProjectsForm projectsForm;
  private LoginForm loginForm;
  private NewVersionForm newVersionForm;
  /**
   * The tool window embeds this root pane, not the form itself: getComponent returns it, and the
   * toolbar and one-shot ancestor listener are attached to it.
   */
  private JRootPane layerMain;
  private AncestorListener ancestorListener;
  private WorkbenchPanel workbenchPanel;

  private Project project;
  private ToolbarUpdater toolbarUpdater;

  /**
   * Keeps SSL failures from stacking several identical dialogs; it is volatile because it is set
   * in the event handler and cleared inside the invoked callback.
   */
  private volatile boolean showsPopup = false;

  public MidemexToolWindowForm(Project project, ToolbarUpdater toolbarUpdater) {
    super(new BorderLayout());

    this.project = project;
    this.toolbarUpdater = toolbarUpdater;

    formsPanel = new JPanel(new CardLayout());

    add("Center", formsPanel);
    // Both buses deliver to the @Subscribe methods below; dispose unregisters from the same two.
    MidemexManager.registerEventListener(project, this);
    Midemex.registerEventListener(this);

    layerMain = new JRootPane();
    layerMain.setContentPane(this);

    // Added first, so CardLayout shows this blank card until firstTimeShown picks a real one.
    formsPanel.add(new JPanel(), EMPTY_PANEL_NAME);

    // One-shot: the first time the root pane gains an ancestor it picks the initial view, then
    // removes itself so later re-parenting does not reset the view.
    ancestorListener = new AncestorListenerAdapter() {
      @Override
      public void ancestorAdded(AncestorEvent event) {
        firstTimeShown();
        getComponent().removeAncestorListener(ancestorListener);
        ancestorListener = null;
      }
    };
    getComponent().addAncestorListener(ancestorListener);

    createActionToolbar();
  }

  /**
   * The looked-up action is cast to ActionGroup, so the id must name a group; the stored toolbar
   * is later refreshed by updateViewsOnLoginEvent.
   */
  public ActionToolbar createActionToolbar() {
    ActionManager actionManager = ActionManager.getInstance();
    ActionGroup group = (ActionGroup) actionManager.getAction("Midemex.LoggedInPanel");

    toolbar = ActionUtil.createActionToolbar(getComponent(), "Midemex Navigator Toolbar", true, true, group);
    return toolbar;
  }

  @Subscribe
  public void showObsoleteJavaWarning(SslHandshakeFailureEvent event) {
    // Check-and-set: the flag is cleared only after the modal dialog returns, so failures arriving
    // meanwhile are dropped.
    if (showsPopup) {
      return;
    }
    showsPopup = true;
    new ConditionalLaterInvocator() {
      @Override
      public void execute() {
        Messages.showMessageDialog(MidemexToolWindowForm.this.project,
                "<html>Midemex cannot download design content. If the issue repeats, consider " +
                        "upgrading JDK to the latest version.</html>",
                "Java Version", null);
        showsPopup = false;
      }
    }.start();
  }

  @Subscribe
  public void onUnauthorizedAccess(UnauthorizedResponseEvent event) {
    // Repeated unauthorized responses while the login card is showing would otherwise rebuild the
    // login form each time.
    if (LOGIN_PANEL_NAME.equals(currentCardId)) {
      return;
    }
    new ConditionalLaterInvocator() {
      @Override
      public void execute() {
        showLoginPanel();
      }
    }.start();
  }

  public String getCurrentPanelId() {
    return currentCardId;
  }

  @Subscribe
  public void showAddSharedBundleDialog(AddSharedBundleEvent e) {
    new AddSharedBundleDialog(project).show();
  }

  @Subscribe
  public void settingsChanged(SettingsChanged e) {
    if (loginForm == null) {
      //ignore because login form is not even visible
      return;
    }
    new ConditionalLaterInvocator() {
      @Override
      public void execute() {
        // The old form is dropped so the new one is built after the settings change.
        disposeLoginForm();
        showLoginPanel();
      }
    }.start();
  }

  /**
   * Disposes every other form first and always builds a fresh LoginForm, then switches to the
   * logged-out toolbar group.
   */
  private void showLoginPanel() {
    disposeAll();

    loginForm = new LoginForm();
    formsPanel.add(loginForm.getComponent(), LOGIN_PANEL_NAME);
    toolbarUpdater.showToolbar("Midemex.LoggedOutPanel");
    showPanel(LOGIN_PANEL_NAME);
  }

  public void showNotification(String text, String[] labels, Runnable[] runnables) {
    // Each call builds a new panel; its own border, if any, is kept inside a one-pixel bottom
    // separator line.
    notificationPanel = new EditorNotificationPanel();
    Border border1 = notificationPanel.getBorder();

    Border border2 = BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.getSeparatorColor());
    if (border1 != null) {
      border2 = new CompoundBorder(border2, border1);
    }
    notificationPanel.setBorder(border2);

    notificationPanel.setText(text);
    // Action links are added only when both arrays are non-null and equally long: labels
    // {"Reload"} with one runnable gives one link, two labels with one runnable gives text only.
    if (labels != null && runnables != null && labels.length == runnables.length) {
      for (int i = 0; i < labels.length; i++) {
        notificationPanel.createActionLabel(labels[i], runnables[i]);
      }
    }
    add("North", notificationPanel);
  }

  public void hideNotification() {
    if (notificationPanel == null) {
      return;
    }
    // The null field marks that no notification is shown, which makes repeated calls, including
    // those from disposeWorkbench, no-ops.
    remove(notificationPanel);
    notificationPanel = null;

    revalidate();
    repaint();
  }

  public void showProjects() {
    if (!checkAuthorized()) {
      return;
    }
    // The project list is kept and reused if it exists; only the deeper views and the login form
    // are discarded.
    disposeWorkbench();
    disposeProjectForm();
    disposeLoginForm();

    if (projectsForm == null) {
      projectsForm = new ProjectsForm(project);
      // Registered under this form so it is disposed along with it.
      Disposer.register(this, projectsForm);
      formsPanel.add(projectsForm.getComponent(), PROJECTS_PANEL_NAME);
    }

    toolbarUpdater.showToolbar("Midemex.ProjectsForm");
    showPanel(PROJECTS_PANEL_NAME);
    projectsForm.show();
  }

  public void showProject(String projectId) {
    if (!checkAuthorized()) {
      return;
    }
    disposeWorkbench();

    // Rebuilt when absent, showing another project, or disposed; the current-project lookup runs
    // only when projectForm exists, and disposeProjectForm clears both together.
    if (projectForm == null ||
            !UIController.getInstance(project).getCurrentProject().getId().equals(projectId) ||
            projectForm.isDisposed()) {
      disposeProjectForm();
      projectForm = new ProjectForm(project);
      Disposer.register(this, projectForm);
      formsPanel.add(projectForm.getComponent(), PROJECT_PANEL_NAME);
    }
    ProjectModel projectModel = UIController.getInstance(project).getProject(projectId);
    // Set after any dispose above, because disposeProjectForm resets the current project to null.
    UIController.getInstance(project).setCurrentProject(projectModel);

    toolbarUpdater.showToolbar("Midemex.ProjectForm");
    showPanel(PROJECT_PANEL_NAME);
    projectForm.show(projectModel);
  }

  public void showEditor(BundleModel bundleModel) {
    if (!checkAuthorized()) {
      return;
    }
    // Always replaces the workbench; disposing the old one also clears the current bundle and
    // hides the notification, so the new bundle is recorded afterwards.
    disposeWorkbench();
    UIController.getInstance(project).setCurrentBundle(bundleModel);

    workbenchPanel = new WorkbenchPanel(project, bundleModel);
    Disposer.register(this, workbenchPanel);
    setKeyBindings(workbenchPanel);

    toolbarUpdater.showToolbar("Midemex.CanvasPanel");
    formsPanel.add(workbenchPanel, EDITOR_PANEL_NAME);
    showPanel(EDITOR_PANEL_NAME);

    //workbenchPanel must have focus to let interact with keyboard.
    workbenchPanel.requestFocus();

    logDesignOpened(bundleModel);
  }

  /**
   * On failure the user lands on the login card and the caller must stop, which each show method
   * does by returning.
   */
  private boolean checkAuthorized() {
    if (!AuthorizationService.getInstance().isUserLoggedIn()) {
      disposeAll();
      showLoginPanel();
      return false;
    }
    return true;
  }

  private void disposeAll() {
    disposeWorkbench();
    disposeProjectForm();
    disposeProjectsForm();
    disposeLoginForm();
  }

  /**
   * Each dispose helper is null-guarded, so calling it twice or with nothing shown is harmless; it
   * removes the card, disposes the form and clears the field.
   */
  private void disposeLoginForm() {
    if (loginForm != null) {
      formsPanel.remove(loginForm.getComponent());
      Disposer.dispose(loginForm);
      loginForm = null;
    }
  }

  private void disposeProjectsForm() {
    if (projectsForm != null) {
      formsPanel.remove(projectsForm.getComponent());
      Disposer.dispose(projectsForm);
      projectsForm = null;
    }
  }

  private void disposeProjectForm() {
    if (projectForm != null) {
      formsPanel.remove(projectForm.getComponent());
      Disposer.dispose(projectForm);
      projectForm = null;
      // The project selection in UIController lives only as long as its form.
      UIController.getInstance(project).setCurrentProject(null);
    }
  }

  private void disposeWorkbench() {
    if (workbenchPanel != null) {
      formsPanel.remove(workbenchPanel);
      Disposer.dispose(workbenchPanel);
      workbenchPanel = null;
      UIController.getInstance(project).setCurrentBundle(null);
      hideNotification();
    }
  }

  /**
   * While the new-version card is on top, the switch is deferred: showProjects then sets
   * previousCardId to "projects", the card stays, and hideNewVersionPanel later shows projects.
   */
  private void showPanel(String id) {
    if (NEWVERSION_PANEL_NAME.equals(currentCardId)) {
      previousCardId = id;
    } else {
      showPanel(id, true);
    }
  }

  private void showPanel(String id, boolean showToolbar) {
    toolbarUpdater.setToolbarVisible(showToolbar);
    CardLayout cl = (CardLayout) formsPanel.getLayout();
    cl.show(formsPanel, id);
    // Previous and current shift only on a real change, so showing the same card twice keeps the
    // older previous card.
    if (!id.equals(currentCardId)) {
      previousCardId = currentCardId;
      currentCardId = id;
    }
  }

  public WorkbenchPanel getWorkbench() {
    return workbenchPanel;
  }

  public ProjectForm getProjectForm() {
    return projectForm;
  }

  public ProjectsForm getProjectsForm() {
    return projectsForm;
  }

  /**
   * The form is built once; while it exists, a later call with another version reuses it. The
   * toolbar is hidden for this card.
   */
  public void showNewVersionPanel(Version version) {
    if (newVersionForm == null) {
      newVersionForm = new NewVersionForm(version, project);
      formsPanel.add(newVersionForm.getComponent(), NEWVERSION_PANEL_NAME);
    }
    showPanel(NEWVERSION_PANEL_NAME, false);
  }

  public void hideNewVersionPanel() {
    if (newVersionForm == null) {
      return;
    }
    // The card is switched away before the form's component is removed and the field cleared.
    showPanel(previousCardId, true);
    formsPanel.remove(newVersionForm.getComponent());
    newVersionForm = null;
  }

  @Subscribe
  public void onVersionCheckFinished(PluginVersionCheckedEvent event) {
    // Nothing happens unless Midemex reports a version to show; after showing it, the version is
    // marked as shown there.
    if (!Midemex.getInstance().hasPluginNewVersionToShow()) {
      return;
    }
    new ConditionalLaterInvocator() {
      @Override
      public void execute() {
        Version newVersion = Midemex.getInstance().getPluginNewVersion();
        showNewVersionPanel(newVersion);
        Midemex.getInstance().setNewVersionShown();
      }
    }.start();
  }

  private void updateViewsOnLoginEvent(boolean loggedIn) {
    new ConditionalLaterInvocator() {
      @Override
      public void execute() {
        // Logged out goes to the login card; logged in goes to the project list, which checks
        // authorization again itself.
        if (!loggedIn) {
          showLoginPanel();
        } else
          showProjects();
        // Action states change with login, so the toolbar is refreshed at once instead of waiting
        // for its next update.
        toolbar.updateActionsImmediately();
      }
    }.start();
  }

  @Subscribe
  public void userLoggedIn(UserLoggedIn event) {
    updateViewsOnLoginEvent(true);
  }

  @Subscribe
  public void userLoggedOut(UserLoggedOut event) {
    updateViewsOnLoginEvent(false);
  }

  public JComponent getComponent() {
    return layerMain;
  }

  /**
   * WHEN_IN_FOCUSED_WINDOW makes these bindings fire whenever any component in the window has
   * focus, mirroring modifier state into shared WorkbenchInfo flags.
   */
  private void setKeyBindings(WorkbenchPanel panel){
      final InputMap inputMap= panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      final ActionMap actionMap=panel.getActionMap();

      final String MIDEMEX_SHIFT_PRESSED_KEY = "MIDEMEX_SHIFT_PRESSED";
      // A Shift press already carries SHIFT_DOWN_MASK, while its release carries no modifiers,
      // hence the different masks on the press and release strokes; Ctrl follows the same pattern.
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, InputEvent.SHIFT_DOWN_MASK, false), MIDEMEX_SHIFT_PRESSED_KEY);
      actionMap.put(MIDEMEX_SHIFT_PRESSED_KEY, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              WorkbenchInfo.shiftDown.set(true);
          }
      });

      final String MIDEMEX_SHIFT_RELEASED_KEY= "MIDEMEX_SHIFT_RELEASED";
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0, true), MIDEMEX_SHIFT_RELEASED_KEY);
      actionMap.put(MIDEMEX_SHIFT_RELEASED_KEY, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            WorkbenchInfo.shiftDown.set(false);
          }
      });

      final String MIDEMEX_CTRL_PRESSED_KEY = "MIDEMEX_CTRL_PRESSED";
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK, false), MIDEMEX_CTRL_PRESSED_KEY);
      actionMap.put(MIDEMEX_CTRL_PRESSED_KEY, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              WorkbenchInfo.ctrlDown.set(true);
          }
      });

      final String MIDEMEX_CTRL_RELEASED_KEY = "MIDEMEX_CTRL_RELEASED";
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true), MIDEMEX_CTRL_RELEASED_KEY);
      actionMap.put(MIDEMEX_CTRL_RELEASED_KEY, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              WorkbenchInfo.ctrlDown.set(false);
          }
      });

      final String MIDEMEX_SHIFT_LEFT_PRESSED_KEY="MIDEMEX_SHIFT_LEFT_PRESSED";
      // Shift+Left and Shift+Right act on key release, stepping to the previous or next bundle
      // through UIController.
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK, true), MIDEMEX_SHIFT_LEFT_PRESSED_KEY);
      actionMap.put(MIDEMEX_SHIFT_LEFT_PRESSED_KEY, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              UIController.getInstance(project).showPrevBundle();
          }
      });
      final String MIDEMEX_SHIFT_RIGHT_PRESSED_KEY="MIDEMEX_SHIFT_RIGHT_PRESSED";
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK, true), MIDEMEX_SHIFT_RIGHT_PRESSED_KEY);
      actionMap.put(MIDEMEX_SHIFT_RIGHT_PRESSED_KEY, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              UIController.getInstance(project).showNextBundle();
          }
      });
  }

  private void firstTimeShown() {
    // Called directly with null to show a new version found before the window was first displayed;
    // the handler never reads its argument.
    onVersionCheckFinished(null);

    AuthorizationService authService = AuthorizationService.getInstance();
    if (authService.isUserLoggedIn()) {
      // UIController is told about an existing session before the initial view is chosen.
      UIController.getInstance(project).userLoggedIn(null);
    }
    updateViewsOnLoginEvent(authService.isUserLoggedIn());
  }

  public void dispose() {
    // A null project marks the form as already disposed, so a second call does nothing.
    if (project == null) {
      return;
    }
    MidemexManager.unregisterEventListener(project, this);
    Midemex.unregisterEventListener(this);
    project = null;
  }

  private void logDesignOpened(BundleModel bundleModel) {
      // Records a VIEWED_DESIGN event carrying the bundle id and its project, and runs it through
      // LogEventTask.
      Event event = new Event(Event.Name.VIEWED_DESIGN);
      event.addEntry("bundle", bundleModel.getId());
      event.addEntry("project", bundleModel.getBundle().getProject());
      new LogEventTask(event).execute();
  }
}
