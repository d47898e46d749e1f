/*
 * Draws the bundle's layout grid (columns, rows and optional row lines) over the design. An
 * off-screen image is rendered on a pooled task whenever a scale, invalidation, view-mode or
 * grid-visibility event arrives, and paintComponent only copies that image. The drawing and
 * needsRedraw flags merge events that arrive during a render into one further render. The
 * constructor subscribes to the project's event bus, and dispose unsubscribes and drops both info
 * and the image.
 */
package io.midemex.idea.plugin.workbench.ui.component;

import com.google.common.eventbus.Subscribe;
import com.intellij.openapi.Disposable;

import io.midemex.idea.plugin.common.schedule.PooledTask;
import io.midemex.idea.plugin.common.thread.WriteActionRunner;
import io.midemex.idea.plugin.common.ui.UIUtils;
import io.midemex.idea.plugin.event.editor.InvalidateEvent;
import io.midemex.idea.plugin.event.editor.ScaleChangedEvent;
import io.midemex.idea.plugin.event.editor.ShowGridChangedEvent;
import io.midemex.idea.plugin.event.editor.ViewModeChanged;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.BundleLayout;
import io.midemex.idea.plugin.toolwindow.MidemexManager;
import io.midemex.idea.plugin.workbench.WorkbenchInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

public class GridLayer extends JComponent implements Disposable
{
	/**
	 * Translucent fill for columns and rows. The lines use a more opaque shade of the same colour.
	 */
	public static final Color COLOR = new Color(54, 187, 208, 63);
	public static final Color COLOR_LINE = new Color(54, 187, 208, 179);

	/**
	 * Read by the pooled render task and set to null by dispose, which every path checks for.
	 */
	private volatile WorkbenchInfo info;
	private volatile BufferedImage cachedImage;
	private AtomicBoolean drawing = new AtomicBoolean(false);
	private AtomicBoolean needsRedraw = new AtomicBoolean(false);

	public GridLayer(WorkbenchInfo info)
	{
		this.info = info;
		MidemexManager.registerEventListener(info.getProject(), this);
	}

	@Subscribe
	public void scaleChanged(ScaleChangedEvent event)
	{
		recreateCachedImage();
	}

	@Subscribe
	public void viewInvalidated(InvalidateEvent event)
	{
		recreateCachedImage();
	}

	@Subscribe
	public void viewModeChanged(ViewModeChanged event)
	{
		recreateCachedImage();
	}

	@Subscribe
	public void showGridChanged(ShowGridChangedEvent event)
	{
		recreateCachedImage();
	}

	@Override
	public void dispose()
	{
		if(info ==null)
			return;

		MidemexManager.unregisterEventListener(info.getProject(), this);
		info = null;
		cachedImage = null;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// An empty image or an unset bundle skips painting, so the layers beneath show through.
		if (cachedImage == null || cachedImage.getWidth() <= 0 || cachedImage.getHeight() <= 0 || info == null || !info.isBundleSet())
			return;

		Graphics2D g2d = (Graphics2D) g;
		UIUtils.setupAntialiasing(g2d, false);
		g.drawImage(cachedImage, 0, 0, cachedImage.getWidth(), cachedImage.getHeight(), null);
	}

	private void recreateCachedImage()
	{
		if(info != null && info.isBundleSet())
		{
			// Scale 0 would give a zero-sized image, so the cache is dropped without starting a
			// task.
			if (info.scale.get() == 0)
			{
				cachedImage = null;
				return;
			}

			// While a render runs, only set the flag. The running task's completion step then
			// starts one more render, so any number of events during a render collapse into one.
			if (drawing.get())
			{
				needsRedraw.set(true);
				return;
			}

			new PooledTask()
			{

				@Override
				public void run()
				{
					if(info == null)
						return;

					// mark drawing in progress
					drawing.set(true);

					// create cachedImage image
					cachedImage = createCachedImage();

					// after image created
					new WriteActionRunner()
					{

						@Override
						public void run()
						{
							drawing.set(false);

							// getAndSet clears the flag in the same step that reads it, so a
							// queued request is consumed once.
							if(needsRedraw.getAndSet(false))
								// if queue redraw, then again start recreate cached image
								recreateCachedImage();
							else
								// request repaint
								repaint();

						}

					}.start();

				}

			}.execute();
		}
		else
		{
			cachedImage = null;
		}
	}

	private BufferedImage createCachedImage()
	{
		// Local copy, so a concurrent dispose cannot null info partway through rendering.
		WorkbenchInfo myInfo = info;
		// just in case
		if(myInfo == null || !myInfo.isBundleSet() || !myInfo.showGrid.get() || myInfo.scale.get() == 0)
			return null;

		BundleData data = myInfo.getBundleModel().getBundle().getData();
		BundleLayout layout = data.getLayout();
		if(layout == null)
			return null;
		if(!layout.isDrawVertical() && !layout.isDrawHorizontal())
			return null;
		// The image is sized to the scaled design bounds, so all coordinates below are scaled
		// pixels from the design's top-left corner.
		Bounds mainBounds = myInfo.getScaledBounds(data.getBounds());

		BufferedImage image = new BufferedImage(mainBounds.getWidthInt(), mainBounds.getHeightInt(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		// basic params
		float rulerX = (layout.getHorizontalRulerData() != null) ? myInfo.getScaledValue(layout.getHorizontalRulerData().getBase()) : 0;
		// Ruler bases shift the grid right and down. Without a ruler the shift is 0.
		float rulerY = (layout.getVerticalRulerData() != null) ? myInfo.getScaledValue(layout.getVerticalRulerData().getBase()) : 0;
		float xOffset = rulerX + myInfo.getScaledValue(layout.getHorizontalOffset());
		float gutterWidth = myInfo.getScaledValue(layout.getGutterWidth());
		float columnWidth = myInfo.getScaledValue(layout.getColumnWidth());

		// vertical
		if(layout.isDrawVertical())
		{
			// Example: xOffset 30, columnWidth 60, gutterWidth 20, gutters outside. Columns start
			// at 40, 120, 200, each 60 wide.
			float xPos = xOffset;

			if (layout.isGuttersOutside())
				// compensates the first gutter, which lies outside
				xPos += (gutterWidth / 2);

			// other cal optimised for loop
			int columnWidthInt = Math.round(columnWidth);
			int yStart = Math.round(rulerY);

			g.setColor(COLOR);
			// paint from left to right
			for(int i = 0; i < layout.getNumberOfColumns(); i++)
			{
				// Columns run from the ruler base to the image bottom. Rounding each position
				// separately keeps rounding error from building up.
				g.fillRect(Math.round(xPos), yStart, columnWidthInt, mainBounds.getHeightInt() - yStart);

				// next column position
				xPos += columnWidth + gutterWidth;
			}
		}

		float gutterHeight = myInfo.getScaledValue(layout.getGutterHeight());
		// Example: 3 columns of 60 with gutters of 20 give 240 when gutters are outside, or 220
		// without the trailing gutter.
		float width = (columnWidth + gutterWidth) * layout.getNumberOfColumns();
		if (!layout.isGuttersOutside())
			width -= gutterWidth;

		// horizontal
		// other cal optimised for loop
		int xStart = Math.round(xOffset);
		int widthInt = Math.round(width);

		if (layout.isDrawHorizontal())
		{
			float yPos = rulerY;
			float rowHeight = gutterHeight * layout.getRowHeightMultiplication();

			// Both zero would make the loop step 0 and never end. Returning here also skips the
			// lines.
			if (rowHeight == 0 && gutterHeight == 0)
				return image;

			// other cal optimised for loop
			int rowHeightInt = Math.round(rowHeight);

			g.setColor(COLOR);
			// paint from top to bottom
			while (yPos <= mainBounds.getHeightInt())
			{
				g.fillRect(xStart, Math.round(yPos), widthInt, rowHeightInt);
				// next row position
				yPos += rowHeight + gutterHeight;
			}
		}

		// a non-positive step would never leave the loop
		if(layout.isDrawHorizontalLines() && gutterHeight > 0)
		{
			float yPos = rulerY;
			int xEnd = xStart + widthInt - 1;

			g.setColor(COLOR_LINE);
			// One line every gutterHeight from the ruler base. With gutterHeight 8 and rulerY 0,
			// lines fall at 0, 8, 16 and so on down to the image bottom.
			while (yPos <= mainBounds.getHeightInt())
			{
				int yPosInt = Math.round(yPos);
				g.drawLine(xStart, yPosInt, xEnd, yPosInt);
				// next row position
				yPos += gutterHeight;
			}
		}
		return image;
	}

}
