/*
 * Fills the whole component with the workbench background chosen in the shared info, re-read on
 * every paint: the panel colour, a fixed dark or light colour, or a chessboard texture paint.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class BackgroundLayer extends JComponent
{
	/**
	 * Public so the selector swatches preview exactly the fill used here.
	 */
	public static final Color BG_DARK = new Color(71, 71, 71);
	public static final Color BG_LIGHT = new Color(255, 255, 255);

	private WorkbenchInfo info;

	public BackgroundLayer(WorkbenchInfo info)
	{
		this.info = info;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		switch (info.background.get())
		{
			case DEFAULT:
				g2d.setColor(UIUtil.getPanelBackground());
				break;
			case DARK:
				g2d.setColor(BG_DARK);
				break;
			case LIGHT:
				g2d.setColor(BG_LIGHT);
				break;
			case CHESSBOARD:
				g2d.setPaint(UIUtils.getChessTexturePaint(g2d));
				break;
		}
		g2d.fillRect(0, 0, getWidth(), getHeight());
	}
}
