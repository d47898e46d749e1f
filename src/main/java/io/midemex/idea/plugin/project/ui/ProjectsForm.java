/*
 * Shows one IDE project's list of projects as a wrapping grid of cards inside a scroll pane. A
 * message panel replaces the grid when there is nothing to list, and a spinner shows while loading
 * runs with no cards yet. Event-bus subscribers hand their work to ConditionalLaterInvocator, and
 * most of them rebuild the cards from UIController's current projects. The search field writes its
 * text into UIController's name filter, and that filter is read back to word the empty-list
 * message. Each rebuild disposes the existing cell forms before creating new ones, and dispose
 * unregisters both event listeners.
 */
package io.midemex.idea.plugin.project.ui;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.SearchTextField;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.AnimatedIcon;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.WrapLayout;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.event.ProjectsEvent;
import io.midemex.idea.plugin.event.application.InitCacheFinished;
import io.midemex.idea.plugin.event.application.InitCacheStarted;
import io.midemex.idea.plugin.service.MessagingService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProjectsForm extends DisposableForm {
  /**
   * These gaps also set the message label's left and top padding, so the message lines up with
   * where the first card would sit.
   */
  public static final int PROJECTS_HGAP = UIUtils.sysScale(20);
  public static final int PROJECTS_VGAP = UIUtils.sysScale(20);

  private JPanel mainPanel;

  private JScrollPane scrollPane;
  private JPanel listPanel;
  private JPanel messagesPanel;
  private JLabel messageLabel;

  /**
   * Only assigned in the constructor, but checked for null before each rebuild.
   */
  private volatile Project project;
  private AnimatedIcon spinnerIcon;

  /**
   * Cell forms currently shown in listPanel; show() and showSpinnerIfEmpty treat an empty list as
   * meaning no cards are on screen.
   */
  private List<ProjectsCellForm> projectForms;
  private SearchTextField searchTextField;

  public ProjectsForm(final Project project) {
    super();
    // Must run first, because it creates mainPanel, listPanel and the other components used below.
    $$$setupUI$$$();
    this.projectForms = Lists.newArrayList();
    this.project = project;

    this.messageLabel.setBorder(BorderFactory
        .createEmptyBorder(PROJECTS_VGAP, PROJECTS_HGAP, 0, 0));

    UIUtils.setFontForComponent(this.messageLabel, UIUtils.FONT_DEFAULT);
    this.messagesPanel.add(this.messageLabel, BorderLayout.CENTER);

    // Replaces the GridLayoutManager set in setupUI, so cards flow left to right and wrap to new
    // rows.
    listPanel.setLayout(new WrapLayout(
        FlowLayout.LEFT,
        PROJECTS_HGAP,
        PROJECTS_VGAP));

    UIUtils.setScrollIncrement(scrollPane, 16, 0);
    scrollPane.setBorder(null);

    // Created once and reused: it is suspended and resumed rather than rebuilt.
    this.spinnerIcon = new AsyncProcessIcon.Big(getClass().getName());
    this.spinnerIcon.setOpaque(false);

    final UIController uiController = UIController.getInstance(project);
    // Setting the text fires the field's document listener, which writes the same value back into
    // the controller's filter.
    if (!StringUtil.isEmpty(uiController.getProjectsNameFilter())) {
      getSearchField().setText(uiController.getProjectsNameFilter());
    }

    // Register global event listener
    Midemex.registerEventListener(this);

    // Register project event listener
    MidemexManager.registerEventListener(project, this);
  }

  @Override
  public JComponent getComponent() {
    return mainPanel;
  }

  public void show() {
    final UIController uiController = UIController.getInstance(project);
    // Shows the spinner if an update is running with no projects cached yet, or while
    // initialization runs; otherwise cards are built only when none exist, so repeated show()
    // calls don't rebuild them.
    if ((uiController.getUpdatingProjects() && uiController.getProjects().isEmpty())
        || UIController.getInstance(this.project).isInitializingProjects()) {

      showSpinnerIfEmpty();
    } else if (this.projectForms.isEmpty()) {
      setProjects(uiController.getProjects());
    }
    // A non-empty search field is handed to the main panel so the active filter stays on screen.
    if (this.searchTextField != null && !StringUtil.isEmpty(this.searchTextField.getText())) {
      MidemexManager.getInstance(project).getMainPanel().setSearchField(searchTextField);
    }
  }

  @Subscribe
  public void onProjectsEvent(final ProjectsEvent event) {
    if (event == null)
      return;
    new ConditionalLaterInvocator() {

      @Override
      public void execute() {
        if (project == null)
          return;

        switch (event.getEvent()) {
          case UPDATE_STARTED:
            showSpinnerIfEmpty();
            break;

          // All three outcomes rebuild from whatever the controller holds, so a failed or
          // cancelled update still clears the spinner and shows either the cached projects or the
          // empty message.
          case UPDATE_FINISHED:
          case UPDATE_CANCELLED:
          case UPDATE_FAILED:
            final UIController uiController = UIController.getInstance(project);
            setProjects(uiController.getProjects());
            break;
        }
      }

    }.start();
  }

  @Subscribe
  public void onProjectEvent(final ProjectEvent event) {
    if (event == null)
      return;

    // Only deletions trigger a rebuild; every other project event is ignored.
    if (event.getEvent() != ProjectEvent.Event.PROJECT_DELETED)
      return;

    new ConditionalLaterInvocator() {

      @Override
      public void execute() {
        setProjects(UIController.getInstance(project).getProjects());
      }

    }.start();
  }

  @Subscribe
  public void onInitCacheStarted(InitCacheStarted event) {
    new ConditionalLaterInvocator() {

      @Override
      public void execute() {
        showSpinnerIfEmpty();
      }

    }.start();
  }

  @Subscribe
  public void onInitCacheFinished(InitCacheFinished event) {
    new ConditionalLaterInvocator() {

      @Override
      public void execute() {
        // Only removes the spinner and does not rebuild the cards.
        hideSpinner();
      }

    }.start();
  }

  public void setProjects(final List<ProjectModel> apiProjects) {
    // The spinner is suspended here, and clearProjectsList then removes it from listPanel along
    // with the cards.
    this.spinnerIcon.suspend();

    clearProjectsList();

    // Checked after clearing, so a null project leaves an empty list and no message.
    if (this.project == null)
      return;

    if (apiProjects == null || apiProjects.isEmpty()) {

      // Non-null only when a name filter is set; that message uses the primary text colour, while
      // the plain no-projects text uses the tertiary colour.
      String emptyMessage = getFilteredEmptyMessage();
      if (emptyMessage == null) {
        this.messageLabel.setForeground(Theme.COLOR_TEXT_TERTIARY);
        String text;
        if (MessagingService.getInstance().isOffline()) {
          text = "<html>No projects yet. Network connection seems to be unavailable.</html>";
        } else {
          text = "<html>No projects yet</html>";
        }
        this.messageLabel.setText(text);

      } else {
        this.messageLabel.setForeground(Theme.getTextPrimaryColor());
        this.messageLabel.setText(emptyMessage);
      }
      // The label's text changes its preferred size, so the panel is revalidated and not just
      // repainted.
      setMessagesVisible(true);
      this.messagesPanel.revalidate();
      this.messagesPanel.repaint();
    } else {
      setMessagesVisible(false);
      for (ProjectModel apiProject : apiProjects) {
        createProjectItem(apiProject);
      }

      this.listPanel.revalidate();
      this.listPanel.repaint();
    }
  }

  private void setMessagesVisible(boolean visible) {
    this.messagesPanel.setVisible(visible);
    // The message panel and the scroll pane are never visible together.
    this.scrollPane.setVisible(!visible);
  }

  private String getFilteredEmptyMessage() {
    String nameFilter = UIController.getInstance(project).getProjectsNameFilter();
    if (StringUtil.isEmpty(nameFilter)) {
      return null;
    }
    // Trimmed with PluginUtil.trimName to 28, then XML-escaped because the label renders HTML, so
    // a filter such as "<b>x" shows literally instead of turning the text bold.
    nameFilter = StringUtil.escapeXml(PluginUtil.trimName(nameFilter, 28));

    final StringBuilder sb = new StringBuilder("<html>Seems like you don't have any project ")
        .append("with \"")
        .append(nameFilter)
        .append("\" in its name</html>");

    return sb.toString();
  }

  public void clearProjectsList() {
    // Removes the Swing children first, then disposes each cell through Disposer and empties the
    // list, so the list and listPanel stay in step.
    this.listPanel.removeAll();

    for (ProjectsCellForm projectForm : projectForms) {
      Disposer.dispose(projectForm);
    }
    this.projectForms.clear();
  }

  private void showSpinnerIfEmpty() {
    // When cards already exist they stay visible during an update instead of being swapped for the
    // spinner.
    if (this.projectForms.isEmpty()) {
      // Clears any earlier spinner before adding it, so it is never added twice.
      this.listPanel.removeAll();
      this.listPanel.add(this.spinnerIcon);
      this.spinnerIcon.resume();
      setMessagesVisible(false);

      this.listPanel.repaint();
    }
  }

  private void hideSpinner() {
    this.spinnerIcon.suspend();
    // Removing a component that isn't a child has no effect, so this is harmless when the spinner
    // was never added.
    this.listPanel.remove(this.spinnerIcon);
    this.listPanel.repaint();
  }

  private void createProjectItem(final ProjectModel apiProject) {
    ProjectsCellForm projectCellForm = new ProjectsCellForm(project, apiProject);
    // Kept in the list so clearProjectsList can dispose it on the next rebuild.
    projectForms.add(projectCellForm);

    Component component = projectCellForm.getComponent();
    this.listPanel.add(component);
  }

  public void resetSearchField() {
    if (this.searchTextField != null) {
      // This fires the document listener with an empty document, which resets the controller's
      // filter to "".
      this.searchTextField.setText(null);
    }
  }

  public SearchTextField getSearchField() {
    // Created lazily on first use and cached; the constructor may trigger this when it restores a
    // saved filter.
    if (this.searchTextField != null)
      return this.searchTextField;

    this.searchTextField = createSearchField(new Consumer<String>() {
      @Override
      public void accept(String text) {
        performSearch(text);
      }
    });
    return this.searchTextField;
  }

  /**
   * A search field with the toolbar's padding that hands its text to onSearch on every change.
   */
  static SearchTextField createSearchField(final Consumer<String> onSearch) {
    SearchTextField searchTextField = new SearchTextField(false);
    searchTextField.addDocumentListener(new DocumentAdapter() {

      @Override
      protected void textChanged(DocumentEvent documentEvent) {

        String text;
        try {
          Document doc = documentEvent.getDocument();
          // Reads the whole document, not just the edited range; a BadLocationException falls back
          // to "", which clears the filter.
          text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
          text = "";
        }

        onSearch.accept(text);
      }
    });

    Border border = searchTextField.getBorder();
    Border emptyBorder = JBUI.Borders.empty(3, 0, 2, 0);
    // For a compound border, the outer part is replaced with padding and the inner part kept,
    // except under Darcula, where the border is left as it is; any other border is replaced by the
    // padding alone.
    if (border instanceof CompoundBorder) {
      if (!UIUtil.isUnderDarcula()) {
        searchTextField.setBorder(new CompoundBorder(emptyBorder, ((CompoundBorder) border).getInsideBorder()));
      }
    } else {
      searchTextField.setBorder(emptyBorder);
    }

    return searchTextField;
  }

  private void performSearch(String text) {
    if (project == null)
      return;

    final UIController uiController = UIController.getInstance(project);
    // Only stores the filter; the list is not rebuilt here.
    uiController.setProjectsNameFilter(text);
  }

  @Override
  public void dispose() {
    // Guards against disposing twice, which would also unregister twice.
    if (isDisposed())
      return;

    // Cells are disposed before the listeners are removed.
    clearProjectsList();
    MidemexManager.unregisterEventListener(project, this);
    Midemex.unregisterEventListener(this);

    super.dispose();
  }

  /**
   * Builds the form's component tree.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    scrollPane = new JScrollPane();
    // 31 is JScrollPane.HORIZONTAL_SCROLLBAR_NEVER; with it, WrapLayout wraps cards to the
    // viewport width instead of scrolling sideways.
    scrollPane.setHorizontalScrollBarPolicy(31);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    listPanel = new JPanel();
    // The constructor replaces this with WrapLayout.
    listPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
    scrollPane.setViewportView(listPanel);
    messagesPanel = new JPanel();
    messagesPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.add(messagesPanel, BorderLayout.NORTH);
    messageLabel = new JLabel();
    // A placeholder that setProjects overwrites whenever the list turns out to be empty.
    messageLabel.setText("No projects yet");
    messagesPanel.add(messageLabel, BorderLayout.CENTER);
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

}
