package io.midemex.idea.plugin.project.ui;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.text.DateFormatUtil;

import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.thread.ConditionalLaterInvocator;
import io.midemex.idea.plugin.common.ui.DisposableForm;
import io.midemex.idea.plugin.common.ui.ImageContainerPane;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.event.application.BundleDownloadFailed;
import io.midemex.idea.plugin.event.application.BundleDownloadFinished;
import io.midemex.idea.plugin.event.application.BundleDownloadStarted;
import io.midemex.idea.plugin.event.application.BundleInfoUpdated;
import io.midemex.idea.plugin.event.application.BundlePreviewUpdated;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.project.dnd.BundleDropTarget;
import io.midemex.idea.plugin.project.dnd.BundleMouseListener;
import io.midemex.idea.plugin.project.dnd.BundleTransferHandler;
import io.midemex.idea.plugin.project.dnd.DropTargetBundleProvider;
import io.midemex.idea.plugin.service.BundleService;
import io.midemex.idea.plugin.service.UIController;
import io.midemex.idea.plugin.toolwindow.MidemexManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.intellij.images.ui.ImageComponent;

public class BundlesCellForm extends DisposableForm implements DropTargetBundleProvider {

	private static final int IMG_PANEL_WIDTH = UIUtils.sysScale(120);
	private static final int IMG_PANEL_HEIGHT = UIUtils.sysScale(120);

	private JPanel mainPanel;
	private JPanel imagePanel;
	private JLabel bundleNameLabel;
	private JLabel dateLabel;
	private JLabel versionLabel;

	private Project project;
	private BundleModel bundleModel;
	private BundleMouseListener bundleMouseListener;
	private boolean previewUpdateNeeded;

	public BundlesCellForm(Project project, BundleModel bundleModel) {
		this.project = project;
		this.bundleModel = bundleModel;

		$$$setupUI$$$();
		MidemexManager.registerEventListener(project, this);
		Midemex.registerEventListener(this);

		Dimension mainSize = UIUtils.sysScale(140, 186);
		mainPanel.setPreferredSize(mainSize);
		mainPanel.setMinimumSize(mainSize);
		mainPanel.setMaximumSize(mainSize);
		mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		mainPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				onMainClick(e);
			}
		});
		bundleNameLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				onMainClick(e);
			}
		});

		Dimension imgSize = new Dimension(IMG_PANEL_WIDTH, IMG_PANEL_HEIGHT);
		imagePanel.setPreferredSize(imgSize);
		imagePanel.setMaximumSize(imgSize);
		imagePanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (previewUpdateNeeded) {
					updateBundlePreview();
				}
			}
		});

		dateLabel.setFont(UIUtils.FONT_MINI);
		versionLabel.setFont(UIUtils.FONT_MINI);

		UIUtils.setBackgroundForComponent(mainPanel, Theme.COLOR_CARD_BACKGROUND);
		mainPanel.setBorder(BorderFactory.createLineBorder(Theme.COLOR_CARD_BORDER, 1));
		UIUtils.setForegroundForComponent(bundleNameLabel, Theme.getTextPrimaryColor());
		UIUtils.setForegroundForComponent(dateLabel, Theme.getTextSecondaryColor());
		UIUtils.setForegroundForComponent(versionLabel, Theme.getTextSecondaryColor());

		bundleNameLabel.setFont(UIUtils.FONT_HEADER_LIGHT);

		updateBundleInfo();
		updateBundlePreview();
	}

	private void onMainClick(MouseEvent e) {
		if (!UIUtils.isSingleLeftClick(e)) {
			return;
		}

		UIController.getInstance(project).setupAndShowBundle(bundleModel);
	}

	public void enableDnD(boolean enable) {
		if (enable) {
			registerDnD();
		} else {
			unregisterDnD();
		}
	}

	private void registerDnD() {
		if (bundleMouseListener == null) {
			bundleMouseListener = new BundleMouseListener(project);
			mainPanel.addMouseListener(bundleMouseListener);
			mainPanel.addMouseMotionListener(bundleMouseListener);

			mainPanel.setDropTarget(new BundleDropTarget(mainPanel, this));
			mainPanel.setTransferHandler(new BundleTransferHandler(mainPanel, bundleModel.getId()));
		}
	}

	private void unregisterDnD() {
		if (bundleMouseListener != null) {
			mainPanel.removeMouseListener(bundleMouseListener);
			mainPanel.removeMouseMotionListener(bundleMouseListener);

			mainPanel.setDropTarget(null);
			mainPanel.setTransferHandler(null);

			bundleMouseListener = null;
		}
	}

	private void updateBundleInfo() {
		Bundle bundle = bundleModel.getBundle();
		bundleNameLabel.setText(bundle.getName());
		if (UIUtils.isTextTrimmed(bundleNameLabel)) {
			bundleNameLabel.setToolTipText(bundle.getName());
		}
		versionLabel.setText("ver." + bundle.getVersion());
		dateLabel.setText(DateFormatUtil.formatPrettyDateTime(bundle.getUpdatedAt()));
	}

	private void updateBundlePreview() {
		if (imagePanel.getWidth() == 0) {
			previewUpdateNeeded = true;
			return;
		}
		BufferedImage image = BundleService.getInstance().getBundlePreviewImage(bundleModel, IMG_PANEL_WIDTH, IMG_PANEL_HEIGHT);

		if (image != null) {
			ImageComponent imageComp = new ImageComponent();
			imageComp.setTransparencyChessboardBlankColor(Theme.COLOR_TRANSPARENT);
			imageComp.setCanvasSize(image.getWidth(), image.getHeight());
			imageComp.getDocument().setValue(image);
			imagePanel.removeAll();
			imagePanel.add(new ImageContainerPane(imageComp, ImageContainerPane.Location.CENTER, true), BorderLayout.CENTER);
			imagePanel.revalidate();
			imagePanel.repaint();
		}
		previewUpdateNeeded = false;
	}

	public BundleModel getBundle() {
		return bundleModel;
	}

	@Subscribe
	public void bundleInfoUpdated(final BundleInfoUpdated event) {
		if (!event.getBundleId().equals(bundleModel.getId())) {
			return;
		}

		new ConditionalLaterInvocator() {
			@Override
			public void execute() {
				updateBundleInfo();
			}
		}.start();
	}

	@Subscribe
	public void bundlePreviewUpdated(final BundlePreviewUpdated event) {
		if (!event.getBundleId().equals(bundleModel.getId())) {
			return;
		}

		new ConditionalLaterInvocator() {
			@Override
			public void execute() {
				updateBundlePreview();
			}
		}.start();
	}


	@Subscribe
	public void bundleDownloaded(final BundleDownloadFinished event) {
		if (!bundleModel.getId().equals(event.getBundleId())) {
			return;
		}

		new ConditionalLaterInvocator() {
			@Override
			public void execute() {
				updateBundleInfo();
				updateBundlePreview();
			}
		}.start();
	}

	@Subscribe
	public void bundleDownloadStarted(final BundleDownloadStarted event) {
		if (!bundleModel.getId().equals(event.getBundleId())) {
			return;
		}
	}

	@Subscribe
	public void bundleDownloadFailed(final BundleDownloadFailed event) {
		if (!bundleModel.getId().equals(event.getBundleId())) {
			return;
		}
	}

	@Override
	public JComponent getComponent() {
		return mainPanel;
	}

	@Override
	public void dispose() {
		MidemexManager.unregisterEventListener(project, this);
		Midemex.unregisterEventListener(this);

		imagePanel.removeAll();
		project = null;

		super.dispose();
	}

	@Override
	public String getTargetBundleId(DropTargetDropEvent e) {
		return bundleModel.getId();
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		final JPanel panel1 = new JPanel();
		this.mainPanel = panel1;
		panel1.setLayout(new GridLayoutManager(6, 1, new Insets(12, 8, 8, 8), 2, 2, false, false));
		panel1.setMaximumSize(new Dimension(140, 186));
		panel1.setMinimumSize(new Dimension(140, 186));
		panel1.setPreferredSize(new Dimension(140, 186));
		final JPanel panel2 = new JPanel();
		this.imagePanel = panel2;
		panel2.setLayout(new BorderLayout(0, 0));
		panel2.setAlignmentX(0.0f);
		panel2.setAlignmentY(0.0f);
		panel2.setRequestFocusEnabled(false);
		panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		final Spacer spacer1 = new Spacer();
		panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(120, -1), new Dimension(120, -1), 0, false));
		final JLabel label1 = new JLabel();
		this.bundleNameLabel = label1;
		Font label1Font = this.$$$getFont$$$(null, Font.BOLD, 12, label1.getFont());
		if (label1Font != null) label1.setFont(label1Font);
		label1.setHorizontalAlignment(0);
		label1.setHorizontalTextPosition(0);
		label1.setText("My design");
		panel1.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(10, 10), new Dimension(10, -1), null, 0, false));
		final JLabel label2 = new JLabel();
		this.dateLabel = label2;
		Font label2Font = this.$$$getFont$$$(null, -1, 11, label2.getFont());
		if (label2Font != null) label2.setFont(label2Font);
		label2.setHorizontalAlignment(0);
		label2.setHorizontalTextPosition(0);
		label2.setText("Yesterday at 12:45 PM");
		panel1.add(label2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(10, 10), new Dimension(10, -1), null, 0, false));
		final JLabel label3 = new JLabel();
		this.versionLabel = label3;
		Font label3Font = this.$$$getFont$$$(null, -1, 11, label3.getFont());
		if (label3Font != null) label3.setFont(label3Font);
		label3.setHorizontalAlignment(0);
		label3.setHorizontalTextPosition(0);
		label3.setText("2 versions");
		panel1.add(label3, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(10, 10), new Dimension(10, -1), null, 0, false));
		final Spacer spacer2 = new Spacer();
		panel1.add(spacer2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(120, -1), new Dimension(120, -1), 0, false));
	}

	/**
	 * @noinspection ALL
	 */
	private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
		if (currentFont == null) return null;
		String resultName;
		if (fontName == null) {
			resultName = currentFont.getName();
		} else {
			Font testFont = new Font(fontName, Font.PLAIN, 10);
			if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
				resultName = fontName;
			} else {
				resultName = currentFont.getName();
			}
		}
		Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
		boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
		Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
		return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}
}
