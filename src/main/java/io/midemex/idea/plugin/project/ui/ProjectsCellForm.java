/*
 * Builds one fixed-size card in a project list that shows a project's name, company, design count,
 * last update time, platform baseline, demo and shared markers, and an auto-sync checkbox. The
 * constructor builds the Swing components, registers the form as an event listener with both
 * MidemexManager for this IDE project and Midemex, styles the components, and then fills the
 * labels through updateProject. A single left click on the card or its name asks UIController to
 * show the project, and toggling the checkbox passes the new sync flag to UIController. A
 * PROJECT_UPDATED event carrying this card's project id runs updateProject again, and dispose
 * removes both listener registrations.
 */
package io.midemex.idea.plugin.project.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.text.DateFormatUtil;

import icons.MidemexIcons;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.event.ProjectEvent;
import io.midemex.idea.plugin.service.AuthorizationService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.util.AssetUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

public class ProjectsCellForm extends DisposableForm {
    /**
     * mainPanel is the card root returned by getComponent. middlePanel holds the company and info
     * rows, bottomPanel holds the sync, demo and baseline row, and namePanel wraps the name label.
     */
    private JPanel mainPanel;
    private JPanel middlePanel;
    private JPanel bottomPanel;
    private JLabel projectName;
    private JCheckBox syncCheckBox;
    private JLabel baseline;
    private JLabel firstDotSeparator;
    private JLabel designsCountLabel;
    private JLabel updatedAtLabel;
    private JLabel demoLabel;
    private JLabel companyLabel;
    private JPanel namePanel;
    private JLabel sharedLabel;
    private JLabel secondDotSeparator;
    /**
     * Set to null by dispose once the listeners are removed.
     */
    private Project project;
    private ProjectModel projectModel;

    public ProjectsCellForm(Project project, ProjectModel projectModel) {
        this.project = project;
        this.projectModel = projectModel;
        // This must run first because it assigns every component field that the lines below use.
        $$$setupUI$$$();

        // Each of these registrations is matched by an unregister call in dispose, so both sides
        // must change together.
        MidemexManager.registerEventListener(project, this);
        Midemex.registerEventListener(this);
        // Replaces the unscaled 300x105 size set during setup with a system-scaled one. Setting
        // both preferred and minimum size keeps the layout from shrinking the card.
        Dimension fixedSize = UIUtils.sysScale(300, 105);
        mainPanel.setPreferredSize(fixedSize);
        mainPanel.setMinimumSize(fixedSize);
        mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        mainPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                onMainClick(e);
            }
        });
        namePanel.setBorder(null);
        // The name label gets the same handler as the card, so a click on the name also opens the
        // project.
        projectName.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                onMainClick(e);
            }
        });
        syncCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The checkbox has already toggled when the action fires, so isSelected gives the
                // new value to send.
                boolean toSync = syncCheckBox.isSelected();
                UIController.getInstance(project).changeProjectSync(projectModel, toSync);
            }
        });
        projectName.setFont(UIUtils.FONT_HEADER_LIGHT);
        projectName.setBorder(null);
        // The space available for the name changes with the panel's size, so the wrap and ellipsis
        // are worked out again on each resize.
        namePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                adjustProjectName();
            }
        });
        companyLabel.setFont(UIUtils.FONT_SMALL);
        companyLabel.setForeground(Theme.getTextSecondaryColor());
        UIUtils.setFontForComponent(middlePanel, UIUtils.FONT_SMALL);
        UIUtils.setFontForComponent(bottomPanel, UIUtils.FONT_SMALL);
        UIUtils.setBackgroundForComponent(mainPanel, Theme.COLOR_CARD_BACKGROUND);
        UIUtils.setForegroundForComponent(projectName, Theme.getTextPrimaryColor());
        UIUtils.setForegroundForComponent(middlePanel, Theme.getTextSecondaryColor());
        UIUtils.setForegroundForComponent(bottomPanel, Theme.getTextSecondaryColor());

        // This is checked once here and updateProject does not change it. A role of "Demo" or
        // "DEMO" also shows the label.
        boolean demoLabelVisible = projectModel.getProject() != null && "demo".equalsIgnoreCase(projectModel.getProject().getRole());
        demoLabel.setVisible(demoLabelVisible);
        // Runs after all styling so the first shown text uses the final fonts and colours.
        updateProject();
    }

    private void onMainClick(MouseEvent e) {
        // A double click releases twice, with click counts 1 and then 2, so it opens the project
        // only once.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
            openProject();
        }
    }

    @Subscribe
    public void projectUpdated(ProjectEvent event) {
        // Events for other projects are ignored, which requires a non-null id on the model.
        if (!projectModel.getId().equals(event.getProjectId())) return;

        // Event types other than these two fall through the switch with no effect.
        switch (event.getEvent()) {
            case UPDATE_STARTED:
                new ConditionalLaterInvocator() {
                    @Override
                    public void execute() {
                    }
                }.start();
                break;
            case PROJECT_UPDATED:
                new ConditionalLaterInvocator() {
                    @Override
                    public void execute() {
                        // Refreshes every label from the model's current project data.
                        updateProject();
                    }
                }.start();
                break;
        }
    }

    // Wraps a name that is too wide onto a second line and cuts that line with an ellipsis.
    private void adjustProjectName() {
        // getGraphics is null until the label is displayable, so no measuring is done before the
        // card is shown.
        if (projectModel == null) return;

        Graphics g = projectName.getGraphics();
        if (g == null) return;

        FontMetrics fontMetrics = g.getFontMetrics();
        char[] chars = projectModel.getProject().getName().toCharArray();
        Rectangle nameBounds = namePanel.getBounds();
        // The card width minus the name panel's left offset counted on both sides. For example, a
        // 300-pixel card with the panel at x 6 gives 288.
        int maxNameWidth = mainPanel.getWidth() - nameBounds.x * 2;
        // If the name panel is not wider than the limit, the name fits and the label is left
        // unchanged.
        if (nameBounds.width <= maxNameWidth) {
            return;
        }

        String ellipsis = "...";
        // Width budget for the second line, leaving room for the ellipsis plus one pixel.
        int row2w = maxNameWidth - fontMetrics.stringWidth(ellipsis) - 1;
        StringBuilder sb = new StringBuilder("<html>");

        int offset = 0;
        // w is the width of the characters from the start of the current line through i. Example
        // with a limit of 100, 10-pixel characters and a 12-pixel ellipsis, so row2w is 87: at i
        // 10, w is 110, so a line break is added and offset becomes 10. Characters 10 to 17 then
        // measure 80, and at i 18, w is 90, which is more than 87, so the ellipsis ends the text.
        for (int i = 0; i < chars.length; i++) {
            int w = fontMetrics.charsWidth(chars, offset, i + 1 - offset);
            if (offset == 0 && w > maxNameWidth) {
                sb.append("<br>");
                offset = i;
            } else if (offset > 0 && w > row2w) {
                sb.append(ellipsis);
                break;
            }
            // The character that triggered the break starts the second line, while the one that
            // triggered the ellipsis is dropped.
            sb.append(chars[i]);
        }
        sb.append("</html>");
        // The result is set only when the name is too wide, and updateProject later puts back the
        // full name.
        projectName.setText(sb.toString());
    }

    private void updateProject() {
        io.midemex.idea.plugin.model.api.Project p = projectModel.getProject();

        // A 1-pixel card-colour line with scaled inner padding of 6 at the top, left and right and
        // 3 at the bottom.
        mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Theme.COLOR_CARD_BORDER, 1), BorderFactory.createEmptyBorder(UIUtils.sysScale(6), UIUtils.sysScale(6), UIUtils.sysScale(3), UIUtils.sysScale(6))));
        // HTML text lets the label wrap. adjustProjectName may replace this text after the next
        // resize.
        projectName.setText("<html>" + p.getName() + "</html>");
        // For example, a type label "Android" with baseline "mdpi" gives "Android@mdpi", and a
        // missing type or empty label leaves only the baseline.
        String baselineLabel = p.getType() != null ? p.getType().getLabel() : null;
        if (!StringUtil.isEmpty(baselineLabel)) {
            baselineLabel += "@" + p.getBaseline();
        } else {
            baselineLabel = p.getBaseline();
        }
        baseline.setText(baselineLabel);
        baseline.setIcon(MidemexIcons.getPlatformIcon(p.getType()));

        updatedAtLabel.setText(DateFormatUtil.formatPrettyDateTime(p.getBundlesUpdatedAt()));

        int count = p.getBundlesCount();
        // A count of 1 gives "1 design", while 0 or 2 give "0 designs" or "2 designs".
        designsCountLabel.setText(count + " design" + (count != 1 ? "s" : ""));

        AuthorizationService authService = AuthorizationService.getInstance();
        AuthorizationService.State state = authService.getState();
        // The company is hidden when there is none or when AssetUtil finds the user's accesses own
        // it. The text is cleared so no earlier name stays behind.
        if (p.getCompany() == null || AssetUtil.isCompanyOwner(state.getAccesses(), p.getCompany())) {
            companyLabel.setVisible(false);
            companyLabel.setText(null);
        } else if (p.getCompany() != null) {
            companyLabel.setText(p.getCompany().getName());
            companyLabel.setVisible(true);
        }

        // A programmatic setSelected does not fire an ActionEvent, so this refresh does not call
        // changeProjectSync.
        syncCheckBox.setSelected(projectModel.isSyncEnabled());

        // The project counts as shared when its user differs from the signed-in id, and this shows
        // both the second dot and the shared label.
        boolean shared = state != null && !StringUtil.equals(p.getUser(), state.getId());
        secondDotSeparator.setVisible(shared);
        sharedLabel.setVisible(shared);
    }

    private void openProject() {
        // The card sends only the project id, and UIController takes over from there.
        UIController.getInstance(project).showProject(projectModel.getId());
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Override
    public void dispose() {
        // Both registrations from the constructor are undone before project is cleared and the
        // base dispose runs.
        MidemexManager.unregisterEventListener(project, this);
        Midemex.unregisterEventListener(this);
        project = null;
        super.dispose();
    }

    /**
     * Builds the tree: a three-row root with the name panel in row 0, the info panel in row 1 and
     * the footer in row 2. The placeholder texts below are replaced by updateProject.
     */
    private void $$$setupUI$$$() {
        JPanel rootPanel = new JPanel();
        mainPanel = rootPanel;
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), 0, 2, false, false));
        rootPanel.setEnabled(true);
        rootPanel.setMinimumSize(new Dimension(300, 105));
        rootPanel.setPreferredSize(new Dimension(300, 105));

        JPanel infoPanel = new JPanel();
        middlePanel = infoPanel;
        // The company label spans the top row. The bottom row holds, in columns 0 to 5, the design
        // count, a dot, the update time, a second dot, the shared label and a spacer.
        infoPanel.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), 3, 0, false, false));
        rootPanel.add(infoPanel,
                new GridConstraints(1, 0, 1, 1, 1, 1, 0, 0, new Dimension(10, 10), new Dimension(10, -1), null));

        JLabel designsLabel = new JLabel();
        designsCountLabel = designsLabel;
        Font designsFont = $$$getFont$$$(null, -1, 11, designsLabel.getFont());
        if (designsFont != null) {
            designsLabel.setFont(designsFont);
        }
        designsLabel.setText("2 designs");
        infoPanel.add(designsLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel firstDotLabel = new JLabel();
        firstDotSeparator = firstDotLabel;
        Font firstDotFont = $$$getFont$$$(null, -1, 11, firstDotLabel.getFont());
        if (firstDotFont != null) {
            firstDotLabel.setFont(firstDotFont);
        }
        // A dot separator between the design count and the update time.
        firstDotLabel.setText("\u00b7");
        infoPanel.add(firstDotLabel, new GridConstraints(1, 1, 1, 1, 0, 0, 0, 0, null, null, null));

        JLabel updatedLabel = new JLabel();
        updatedAtLabel = updatedLabel;
        Font updatedFont = $$$getFont$$$(null, -1, 11, updatedLabel.getFont());
        if (updatedFont != null) {
            updatedLabel.setFont(updatedFont);
        }
        updatedLabel.setText("Last Friday");
        infoPanel.add(updatedLabel, new GridConstraints(1, 2, 1, 1, 8, 0, 0, 0, null, null, null));
        infoPanel.add(new Spacer(), new GridConstraints(1, 5, 1, 1, 0, 1, 6, 1, null, null, null));

        JLabel company = new JLabel();
        companyLabel = company;
        company.setText("My Company");
        infoPanel.add(company,
                new GridConstraints(0, 0, 1, 6, 1, 1, 0, 0, new Dimension(10, 10), new Dimension(10, -1), null));

        JLabel shared = new JLabel();
        sharedLabel = shared;
        Font sharedFont = $$$getFont$$$(null, -1, 11, shared.getFont());
        if (sharedFont != null) {
            shared.setFont(sharedFont);
        }
        shared.setText("Shared with me");
        infoPanel.add(shared, new GridConstraints(1, 4, 1, 1, 4, 0, 0, 0, null, null, null));

        JLabel secondDotLabel = new JLabel();
        secondDotSeparator = secondDotLabel;
        Font secondDotFont = $$$getFont$$$(null, -1, 11, secondDotLabel.getFont());
        if (secondDotFont != null) {
            secondDotLabel.setFont(secondDotFont);
        }
        secondDotLabel.setText("\u00b7");
        infoPanel.add(secondDotLabel, new GridConstraints(1, 3, 1, 1, 0, 0, 0, 0, null, null, null));

        JPanel footerPanel = new JPanel();
        bottomPanel = footerPanel;
        // Columns hold the checkbox, a spacer, the demo label and the baseline, in that order.
        footerPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(footerPanel, new GridConstraints(2, 0, 1, 1, 2, 1, 3, 7, null, null, null));

        JCheckBox syncBox = new JCheckBox();
        syncCheckBox = syncBox;
        Font syncFont = $$$getFont$$$(null, 1, 11, syncBox.getFont());
        if (syncFont != null) {
            syncBox.setFont(syncFont);
        }
        syncBox.setText("Auto Sync");
        footerPanel.add(syncBox, new GridConstraints(0, 0, 1, 1, 8, 2, 3, 4, null, null, null));
        footerPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        JLabel baselineLabel = new JLabel();
        baseline = baselineLabel;
        Font baselineFont = $$$getFont$$$(null, 1, 11, baselineLabel.getFont());
        if (baselineFont != null) {
            baselineLabel.setFont(baselineFont);
        }
        // Default icon loaded from the classpath, which updateProject replaces with the platform
        // icon.
        baselineLabel.setIcon(new ImageIcon(getClass().getResource("/icons/android_icon.png")));
        baselineLabel.setText("Android@mdpi");
        footerPanel.add(baselineLabel, new GridConstraints(0, 3, 1, 1, 8, 2, 0, 0, null, null, null, 1));

        JLabel demo = new JLabel();
        demoLabel = demo;
        Font demoFont = $$$getFont$$$(null, 1, 11, demo.getFont());
        if (demoFont != null) {
            demo.setFont(demoFont);
        }
        demo.setText("demo");
        footerPanel.add(demo, new GridConstraints(0, 2, 1, 1, 8, 2, 0, 0, null, null, null));

        JPanel titlePanel = new JPanel();
        namePanel = titlePanel;
        titlePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        rootPanel.add(titlePanel, new GridConstraints(0, 0, 1, 1, 1, 1, 0, 3, null, null, null));

        JLabel nameLabel = new JLabel();
        projectName = nameLabel;
        nameLabel.setAutoscrolls(false);
        nameLabel.setEnabled(true);
        nameLabel.setFocusable(false);
        nameLabel.setRequestFocusEnabled(false);
        nameLabel.setText("My project");
        nameLabel.setVerifyInputWhenFocusTarget(false);
        nameLabel.setVerticalAlignment(1);
        titlePanel.add(nameLabel, new GridConstraints(0, 0, 1, 1, 1, 1, 0, 3, null, null, null));
    }

    /**
     * Returns the same root as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    // Derives a font from the current one, keeping its name, style or size where none is given.
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) {
            return null;
        }
        String resultName;
        // Without a requested name, the current font's name is kept.
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, 0, 10);
            // A requested font is used only if it can display both 'a' and '1', and otherwise the
            // current name is kept.
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // A negative style or size keeps the current one. For example, (null, -1, 11, f) keeps f's
        // name and style at size 11.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        // On macOS the font is built directly, and elsewhere it comes from a StyleContext for the
        // same family, style and size.
        Font result = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac")
                ? new Font(font.getFamily(), font.getStyle(), font.getSize())
                : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // Results are wrapped as FontUIResource unless they already are one.
        return result instanceof FontUIResource ? result : new FontUIResource(result);
    }
}
