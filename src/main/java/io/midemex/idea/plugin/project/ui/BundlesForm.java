/*
 * Shows bundle cells for the current project and turns a drop point into a target bundle id. Each
 * created cell is kept in bundleForms and added to bundlesPanel; refreshing the list then turns
 * drag-and-drop on or off by whether the current project's role can sort. A drop first checks
 * either side of the point, then scans back toward the top-left.
 */
package io.midemex.idea.plugin.project.ui;

import com.intellij.openapi.project.Project;

import io.midemex.idea.plugin.common.ui.model.BundleModel;
import io.midemex.idea.plugin.common.ui.model.ProjectModel;
import io.midemex.idea.plugin.project.dnd.BundleDropTarget;
import io.midemex.idea.plugin.project.dnd.DropTargetBundleProvider;
import io.midemex.idea.plugin.service.UIController;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DropTargetDropEvent;

public class BundlesForm extends BaseBundlesForm implements DropTargetBundleProvider {

	private BundleDropTarget dropTarget;

	public BundlesForm(Project project) {
		super(project);
	}

	@Override
	public void updateBundlesList() {
		super.updateBundlesList();
		// Runs after the rebuild so new cells get the current sorting permission.
		updateDnD();
	}

	public void updateDnD() {
		ProjectModel projectModel = UIController.getInstance(project).getCurrentProject();
		// With no current project, panel and cell drag state stay as they are.
		if (projectModel == null) {
			return;
		}

		if (projectModel.getRole().canSort()) {
			// dropTarget also records whether a panel drop target is installed, so only one is
			// created.
			if (dropTarget == null) {
				dropTarget = new BundleDropTarget(bundlesPanel, this);
				bundlesPanel.setDropTarget(dropTarget);
			}
		} else {
			if (dropTarget != null) {
				bundlesPanel.setDropTarget(null);
				dropTarget = null;
			}
		}

		for (BundlesCellForm bundleForm : bundleForms) {
			bundleForm.enableDnD(projectModel.getRole().canSort());
		}
	}

	@Override
	protected void createBundleItem(BundleModel bundle) {
		BundlesCellForm cellForm = new BundlesCellForm(project, bundle);
		// findBundleCell relies on this list to map a panel child back to its form.
		bundleForms.add(cellForm);
		bundlesPanel.add(cellForm.getComponent());
	}

	@Override
	public String getTargetBundleId(DropTargetDropEvent e) {
		Point p = e.getLocation();
		int x = p.x;
		int y = p.y;

		BundlesCellForm cellForm = findNearestCell(x, y);
		if (cellForm != null) {
			return cellForm.getBundle().getId();
		}

		// Scan backwards (leftwards, then upwards row by row) for the closest preceding cell
		while (y > 0) {
			while (x > 0) {
				// Clamped at 0 so each row's last probe hits the left edge.
				x = Math.max(0, x - 40);
				Component c = bundlesPanel.getComponentAt(x, y);
				if (c != bundlesPanel) {
					cellForm = findBundleCell(c);
					if (cellForm != null) {
						return cellForm.getBundle().getId();
					}
				}
			}
			y = Math.max(0, y - 40);
			x = bundlesPanel.getWidth() - 1;
		}
		return null;
	}

	private BundlesCellForm findNearestCell(int x, int y) {
		Component c1 = bundlesPanel.getComponentAt(x - BUNDLES_HGAP * 2, y);
		Component c2 = bundlesPanel.getComponentAt(x + BUNDLES_HGAP * 2, y);
		// getComponentAt returns the panel itself over gaps, so those probes count as no cell.
		BundlesCellForm b1 = c1 != bundlesPanel ? findBundleCell(c1) : null;
		BundlesCellForm b2 = c2 != bundlesPanel ? findBundleCell(c2) : null;
		if (b1 != null && b2 != null) {
			// Example: drop at x=300, c1 ending at 280, c2 starting at 310 gives d1=20, d2=10, so
			// c2 wins; ties also pick c2.
			int d1 = x - c1.getLocation().x - c1.getWidth();
			int d2 = c2.getLocation().x - x;
			return d1 < d2 ? b1 : b2;
		} else if (b1 != null) {
			return b1;
		} else if (b2 != null) {
			return b2;
		} else {
			return null;
		}
	}

	private BundlesCellForm findBundleCell(Component component) {
		if (component == null) {
			return null;
		}

		for (BundlesCellForm cell : bundleForms) {
			// Compared by identity with each cell's main panel.
			if (cell.getComponent() == component) {
				return cell;
			}
		}
		return null;
	}
}
