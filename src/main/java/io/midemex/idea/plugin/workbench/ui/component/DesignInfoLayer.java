/*
 * Shows a two-line caption for the current bundle. The first line is the type label and baseline
 * name joined by "@". The second is the bundle's width and height, formatted as dp labels by the
 * shared info. If there is no bundle or it has no data, the constructor returns early, so no label
 * is added and the transparency setup is skipped.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.ui.components.JBLabel;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class DesignInfoLayer extends JComponent
{

	public DesignInfoLayer(WorkbenchInfo info)
	{
		setLayout(new BorderLayout());
		setForeground(Theme.COLOR_TRANSPARENT);

		Bundle bundle = info.getBundleModel().getBundle();
		if (bundle == null || bundle.getData() == null) {
			return;
		}
		Bounds mainBounds = bundle.getData().getBounds();
		// Wrapping the text in HTML lets the label break onto two lines at the <br>.
		String text = "<html>" +
				bundle.getType().getLabel() + "@" + bundle.getBaseline().getName() +
				"<br>" +
				info.getDpSizeLabel(mainBounds.getWidth()) + " x " + info.getDpSizeLabel(mainBounds.getHeight()) +
				"</html>";

		JBLabel label = new JBLabel(text);
		label.setFont(UIUtils.FONT_MINI);
		label.setForeground(Theme.getTextSecondaryColor());
		label.setFocusable(false);
		add(label, BorderLayout.CENTER);

		UIUtils.makeTransparent(this);
	}

}
