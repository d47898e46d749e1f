/*
 * Transparent panel holding a two-line "Show Grid Layout" checkbox. Its initial state comes from
 * the caller, and each toggle passes the box's current selection to the shared info through
 * setShowGrid.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.ui.components.JBCheckBox;

import io.midemex.idea.plugin.Theme;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class GridSelectionLayer extends JComponent
{

	public GridSelectionLayer(boolean isEnabled, WorkbenchInfo workbenchInfo)
	{
		setLayout(new BorderLayout());
		setForeground(Theme.COLOR_TRANSPARENT);

		JBCheckBox checkBox = new JBCheckBox("<html>Show<br>Grid Layout</html>", isEnabled);
		checkBox.setIconTextGap(15);
		checkBox.setFont(UIUtils.FONT_MINI);
		checkBox.setForeground(Theme.getTextSecondaryColor());
		checkBox.setFocusable(false);

		add(checkBox, BorderLayout.CENTER);
		UIUtils.makeTransparent(this);

		checkBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Reads isSelected rather than flipping a stored flag, so after each click the
				// info matches what the box shows.
				workbenchInfo.setShowGrid(checkBox.isSelected());
			}
		});
	}

}
