/*
 * Drop-up picker for the workbench background. Collapsed, it shows one swatch of the current
 * background. A click expands it into a column of five swatches, and the next click stores the
 * clicked swatch's background in the shared info and collapses it again. The layer moves its own
 * bounds up on expanding and down on collapsing, so its bottom edge stays about where the single
 * swatch was.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.intellij.util.ui.UIUtil;

import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.workbench.Background;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class BgSelectorLayer extends JComponent
{
	/**
	 * Side length of each square swatch. Expanded rows step by ITEM_HEIGHT + 1, leaving a 1 px gap
	 * between swatches.
	 */
	public static final int ITEM_HEIGHT = UIUtils.sysScale(25);
	public static final int BORDER_WIDTH = UIUtils.sysScale(3);

	private WorkbenchInfo info;
	private Color bgColor = Color.WHITE;
	private Stroke borderStroke = new BasicStroke(UIUtils.sysScale(0.5f));
	private Color borderColor = Color.decode("#d1d1d1");

	private boolean expanded = false;
	private BgColorItem mainItem;
	private BgColorItem darkItem;
	private BgColorItem defaultItem;
	private BgColorItem lightItem;
	private BgColorItem chessItem;

	public BgSelectorLayer(WorkbenchInfo info)
	{
		this.info = info;
		setLayout(null);

		// Kept at the bottom when expanded. Its background is refreshed from info on each
		// collapse, so a click on it only re-applies the current value.
		mainItem = createItem(info.background.get());

		defaultItem = createItem(Background.DEFAULT);
		darkItem = createItem(Background.DARK);
		lightItem = createItem(Background.LIGHT);
		chessItem = createItem(Background.CHESSBOARD);

		// Starts collapsed. Like every collapse, this shifts the layer down four rows from
		// wherever it currently is.
		setExpanded(false);
	}

	private BgColorItem createItem(Background bg)
	{
		BgColorItem item = new BgColorItem(bg);
		item.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				info.setBackground(item.bg);
				// Every click toggles. Collapsed, only the main swatch is visible, so a click
				// re-applies the current background and expands. Expanded, the click applies the
				// clicked swatch and collapses.
				setExpanded(!expanded);
			}
		});
		add(item);
		return item;
	}

	private void setExpanded(boolean expanded)
	{
		this.expanded = expanded;

		if(expanded)
		{
			enableItem(darkItem, 0, 0);
			enableItem(defaultItem, 0, ITEM_HEIGHT + 1);
			enableItem(lightItem, 0, (ITEM_HEIGHT + 1) * 2);
			enableItem(chessItem, 0, (ITEM_HEIGHT + 1) * 3);
			enableItem(mainItem, 0, (ITEM_HEIGHT + 1) * 4);

			// Grows upward. If ITEM_HEIGHT is 25, y moves up 104 and the height goes from 25 to
			// 130, so the bottom edge moves by only 1 px.
			setBounds(getX(), getY() - ((ITEM_HEIGHT + 1) * 4), ITEM_HEIGHT, (ITEM_HEIGHT + 1) * 5);
		}
		else
		{
			darkItem.setVisible(false);
			defaultItem.setVisible(false);
			lightItem.setVisible(false);
			chessItem.setVisible(false);
			mainItem.setBounds(0, 0, ITEM_HEIGHT, ITEM_HEIGHT);
			// Picks up the background set by the click just made, so the collapsed swatch shows
			// the new choice.
			mainItem.bg = info.background.get();
			// Reverses the upward shift from expanding, so expand and collapse must alternate to
			// keep the layer in place.
			setBounds(getX(), getY() + ((ITEM_HEIGHT + 1) * 4), ITEM_HEIGHT, ITEM_HEIGHT);
		}
		repaint();
	}

	private void enableItem(BgColorItem item, int x, int y)
	{
		item.setVisible(true);
		item.setBounds(x, y, ITEM_HEIGHT, ITEM_HEIGHT);
	}

	private class BgColorItem extends JComponent
	{
		private Background bg;

		private BgColorItem(Background bg)
		{
			this.bg = bg;
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		@Override
		public void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(bgColor);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			switch (bg)
			{
				case DEFAULT:
					g2d.setColor(UIUtil.getPanelBackground());
					break;
				case DARK:
					g2d.setColor(BackgroundLayer.BG_DARK);
					break;
				case LIGHT:
					g2d.setColor(BackgroundLayer.BG_LIGHT);
					break;
				case CHESSBOARD:
					g2d.setPaint(UIUtils.getChessTexturePaint(g2d));
					break;
			}
			// The background is inset by BORDER_WIDTH on every side, leaving a white frame from
			// the first fill.
			g2d.fillRect(BORDER_WIDTH, BORDER_WIDTH, getWidth() - BORDER_WIDTH * 2, getHeight() - BORDER_WIDTH * 2);

			g2d.setColor(borderColor);
			g2d.setStroke(borderStroke);
			g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g2d.drawRect(BORDER_WIDTH, BORDER_WIDTH, getWidth() - BORDER_WIDTH * 2 - 1, getWidth() - BORDER_WIDTH * 2 - 1);
		}
	}
}
