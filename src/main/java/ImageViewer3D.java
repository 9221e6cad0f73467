/*
 * Displays one frame at a time from a set of loaded images, scaled by zoom and shifted by a pan
 * offset, and lets the mouse rotate through frames, zoom, pan and trigger rectangular hotspots.
 * Mouse callbacks record positions. Once a drag moves 10 pixels, dispatchDrag sends it to the
 * zoom, pan, frame-selection or hotspot handler picked by the button code. All drawing goes
 * through redrawScene into the inherited bufferGraphics and then drawBuffer, and hit tests reuse
 * the frame origin and zoom of the last redraw. When loopPlayback is set, loadModel replays the
 * frames in a loop.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ImageViewer3D extends RealViewPanel
{
	protected int shownFrame;
	protected int offsetX;
	protected int offsetY;
	protected int scaledWidth;
	protected int scaledHeight;
	protected int lastX;
	protected int lastY;
	protected int pressX;
	protected int pressY;
	protected int startX;
	protected int startY;
	protected int mouseX;
	protected int mouseY;
	protected double startZoom;
	protected double zoom;
	protected boolean verticalAxis;
	protected boolean ready;

	protected void highlightHotspot(int i)
	{
		if(i >= 0)
		{
			Rectangle rectangle[] = hotspots[shownFrame];
			// This is the frame's top-left corner: centered in the component, then moved by the
			// pan offset. Hotspot rectangles are in frame pixels and are scaled by zoom from
			// there.
			int j = (size().width - scaledWidth) / 2 + offsetX;
			int k = (size().height - scaledHeight) / 2 + offsetY;
			int l = (int)((double)rectangle[i].x * zoom) + j;
			int i1 = (int)((double)rectangle[i].y * zoom) + k;
			int j1 = (int)((double)(rectangle[i].x + rectangle[i].width) * zoom) + j;
			int k1 = (int)((double)(rectangle[i].y + rectangle[i].height) * zoom) + k;
			byte type = hotspotTypes[shownFrame][i];
			// Drawing without flushing lets the outline and message go on top before a single
			// drawBuffer call shows them.
			redrawScene(false);
			if(type >= 0 && type < frameFlagsArray.length)
			{
				if((frameFlagsArray[type] & 1) == 1)
				{
					bufferGraphics.setColor(new Color(255, 0, 0));
					bufferGraphics.drawLine(l, i1, j1, i1);
					bufferGraphics.drawLine(j1, i1, j1, k1);
					bufferGraphics.drawLine(j1, k1, l, k1);
					bufferGraphics.drawLine(l, k1, l, i1);
				}
				if((frameFlagsArray[type] & 2) == 2)
					drawMessage(frameTitles[type], mouseX, mouseY);
			}
			drawBuffer();
		}
		else
		{
			redrawScene(true);
		}
	}

	protected void applyZoomDrag(int i, int j)
	{
		if(loopPlayback || loading)
			return;
		if(zoomEnabled)
		{
			// A drag over the full component height changes zoom by 2.0, measured from the zoom at
			// mouse down, between zoomMin and zoomMax.
			double d = (2F / (float)size().height) * (float)(j - lastY);
			// With a height of 400 and a drag of 100 pixels down, d is 0.5, so a start zoom of 1.0
			// becomes 1.5.
			zoom = startZoom + d;
			if(zoom < zoomMin)
				zoom = zoomMin;
			else
			if(zoom > zoomMax)
				zoom = zoomMax;
			redrawScene(true);
		}
	}

	public ImageViewer3D(Applet applet, String s)
	{
		super(applet, s);
	}

	public boolean mouseUp(Event event, int i, int j)
	{
		if(paused)
		{
			paused = false;
			redrawScene(true);
			return true;
		}
		updateCursor(0);
		// treat as a click only if the pointer barely moved
		if(abs(startX - i) < 10 && abs(startY - j) < 10)
			handleRelease(i, j, getMouseButton(event));
		return true;
	}

	protected void resetView()
	{
		zoom = scale;
		startZoom = scale;
		offsetX = 0;
		offsetY = 0;
		redrawScene(true);
	}

	protected void panView(int i, int j)
	{
		if(loopPlayback || loading)
			return;
		if(panEnabled)
		{
			offsetX += i - lastX;
			offsetY += j - lastY;
			lastX = i;
			lastY = j;
			redrawScene(true);
		}
	}

	// index of the i-th frame whose type has the vertical (2) or horizontal (1) flag
	protected int findNthFlagged(int i, boolean vertical)
	{
		int j = 0;
		int k = vertical ? 2 : 1;
		// With frameTypes 1, 3, 2, 1 and the horizontal flag, frames 0, 1 and 3 qualify, so i = 2
		// returns 3; an i past the last match returns -1.
		for(int l = 0; l < frameCount; l++)
			if((frameTypes[l] & k) == k)
			{
				if(j == i)
					return l;
				j++;
			}

		return -1;
	}

	protected void selectFrameAt(int i, int j)
	{
		// && binds tighter than ||, so this returns during loop playback, or while loading when no
		// progress display is shown and at least one frame is loaded.
		if(loopPlayback || loading && !showProgress && currentFrame > 0)
			return;
		int k = (int)((double)maxWidth * zoom);
		int l = (int)((double)maxHeight * zoom);
		if(k > size().width)
			k = size().width;
		if(l > size().height)
			l = size().height;
		int i1 = (size().width - k) / 2 + offsetX;
		int j1 = (size().height - l) / 2 + offsetY;
		int k1 = 0;
		if(i > i1 && i < i1 + k && j > j1 && j < j1 + l)
		{
			int l1;
			if(loading)
			{
				// While loading, x picks among the frames loaded so far, and results of frameDelta
				// or more wrap to 0.
				l1 = (int)((float)(i - i1) / (float)k * (float)currentFrame);
				if(l1 >= frameDelta)
					l1 = 0;
			}
			else
			{
				// With frameDelta 0 the axis is always vertical. Otherwise it keeps its last value
				// unless movement on the other axis since the last frame change exceeds 3 *
				// (movement on this axis + 1). For example, dx 2 and dy 10 give 10 > 3 * 3, so the
				// axis switches to vertical.
				if(frameDelta == 0)
					verticalAxis = true;
				else
				if(frameOffset > 0)
					if(verticalAxis)
						verticalAxis = abs(pressX - i) <= 3 * (abs(pressY - j) + 1);
					else
						verticalAxis = abs(pressY - j) > 3 * (abs(pressX - i) + 1);
				if(verticalAxis)
				{
					l1 = (int)((float)(j - j1) / (float)l * (float)(frameOffset + autoRotate));
					if(l1 >= frameOffset)
						l1 = 0;
				}
				else
				{
					// Example: k = 400, the pointer 200 pixels in, frameDelta 36 and autoRotate 0
					// give 200 / 400 * 36 = 18.
					l1 = (int)((float)(i - i1) / (float)k * (float)(frameDelta + autoRotate));
					if(l1 >= frameDelta)
						l1 = 0;
				}
			}
			int i2 = findNthFlagged(l1, verticalAxis);
			if(shownFrame != i2)
			{
				shownFrame = i2;
				pressX = i;
				pressY = j;
				redrawScene(true);
			}
		}
	}

	protected void highlightHotspotAt(int i, int j)
	{
		if(loopPlayback || loading)
			return;
		int k = hitTestRegion(i, j);
		highlightHotspot(k);
	}

	protected void runHotspotActions(int i)
	{
		// Type indexes outside the flags table are ignored. Bits: 4 opens a link, 8 loads a model, 16
		// plays a sound.
		if(i < 0 || i >= frameFlagsArray.length)
			return;
		byte flags = frameFlagsArray[i];
		// Several bits can be set, so one hotspot may open a link, load a model and play a sound,
		// in that order.
		if((flags & 4) == 4)
			openUrl("http://" + linkUrls[i], linkFrames[i]);
		if((flags & 8) == 8)
			loadModel(modelUrls[i]);
		if((flags & 16) == 16)
			soundLoader.playSound(soundIndexes[i]);
	}

	public void redrawScene(boolean flush)
	{
		// Nothing is drawn for a frame that is not loaded yet or out of range, or while paused, so
		// the paused overlay stays on screen.
		if(shownFrame >= currentFrame || shownFrame >= frameCount || paused)
			return;
		if(loading && hasTransparency)
			shownFrame = currentFrame - 1;
		scaledWidth = (int)((double)frames[shownFrame].getWidth(null) * zoom);
		scaledHeight = (int)((double)frames[shownFrame].getHeight(null) * zoom);
		int i = (size().width - scaledWidth) / 2 + offsetX;
		int j = (size().height - scaledHeight) / 2 + offsetY;
		if(backImage != null)
			bufferGraphics.drawImage(backImage, 0, 0, size().width, size().height, null);
		else
			bufferGraphics.clearRect(0, 0, size().width, size().height);
		bufferGraphics.drawImage(frames[shownFrame], i, j, scaledWidth, scaledHeight, null);
		if(showHotspots)
			drawHotspotOutlines();
		if(loading)
			drawProgress(bufferGraphics, "Loading graphics", bytesLoaded, totalBytes);
		if(soundLoader != null && soundLoader.bytesRead != soundLoader.totalBytes)
			drawProgress(bufferGraphics, "Loading sounds", soundLoader.bytesRead, soundLoader.totalBytes);
		// Callers pass false when they draw more on the buffer before showing it.
		if(flush)
			drawBuffer();
	}

	public void update(Graphics g)
	{
		redrawScene(true);
	}

	public void initialize()
	{
		super.initialize();
		loadModel(fileUrl);
	}

	protected void updateCursor(int i)
	{
		int j = Cursor.DEFAULT_CURSOR;
		// With more than one frame: frameOffset and frameDelta both positive give a move cursor,
		// frameOffset above 1 with frameDelta 0 gives a north-resize cursor, and other cases give
		// an east-resize cursor.
		if(i == rotateButton)
		{
			if(frameCount <= 1)
				j = Cursor.DEFAULT_CURSOR;
			else
			if(frameOffset > 0 && frameDelta > 0)
				j = Cursor.MOVE_CURSOR;
			else
			if(frameOffset > 1 && frameDelta == 0)
				j = Cursor.N_RESIZE_CURSOR;
			else
				j = Cursor.E_RESIZE_CURSOR;
		}
		if(i == zoomButton)
			j = Cursor.N_RESIZE_CURSOR;
		if(i == panButton)
			j = Cursor.MOVE_CURSOR;
		// the hand over a hotspot; while loading, the wait cursor overrides everything
		if(i != zoomButton && i != panButton && hitTestRegion(mouseX, mouseY) >= 0)
			j = Cursor.HAND_CURSOR;
		if(loading)
			j = Cursor.WAIT_CURSOR;
		setCursor(Cursor.getPredefinedCursor(j));
	}

	public boolean keyUp(Event event, int i)
	{
		// F1 toggles the paused overlay, and any other key clears it.
		if(i == Event.F1 && !paused)
		{
			paused = true;
			drawRegistration();
			drawBuffer();
		} else {
			paused = false;
			redrawScene(true);
		}
		return true;
	}

	public void loadModel(String s)
	{
		if(!loadFile(s))
		{
			dispose();
			return;
		}
		if(frameCount == 0)
		{
			drawFirstFrame();
			bufferGraphics.drawString("No images found...", 10, 35);
			dispose();
			return;
		}
		resetView();
		// This loop runs until loopPlayback becomes false and blocks the calling thread meanwhile.
		while(loopPlayback) 
		{
			shownFrame = 0;
			while(shownFrame < currentFrame) 
			{
				redrawScene(true);
				pause(frameDelay);
				shownFrame++;
			}
			// play back in reverse order
			if(mirrored)
			{
				// Reverse play covers currentFrame - 2 down to 1, so the end frames are not shown
				// twice. With 5 frames the order is 0 to 4, then 3, 2, 1, then 0 again.
				shownFrame = currentFrame - 2;
				while(shownFrame > 0)
				{
					if(shownFrame > 0 && shownFrame < currentFrame)
					{
						redrawScene(true);
						pause(frameDelay);
					}
					shownFrame--;
				}
			}
		}
	}

	// smallest hotspot under the point, or -1
	protected int hitTestRegion(int i, int j)
	{
		if(shownFrame >= currentFrame)
			return -1;
		Rectangle rectangle[] = hotspots[shownFrame];
		// Uses scaledWidth and scaledHeight from the last redraw, so hits match what is on screen.
		int k = (size().width - scaledWidth) / 2 + offsetX;
		int l = (size().height - scaledHeight) / 2 + offsetY;
		long l2 = 0L;
		int i1 = -1;
		// The smallest area wins, and ties keep the earlier rectangle. For example, 100x50 and
		// 20x20 boxes both under the pointer return the 20x20 one (400 < 5000).
		for(int k1 = 0; k1 < rectangle.length; k1++)
		{
			int i2 = (int)((double)rectangle[k1].x * zoom) + k;
			int j2 = (int)((double)rectangle[k1].y * zoom) + l;
			int k2 = (int)((double)(rectangle[k1].x + rectangle[k1].width) * zoom) + k;
			int j1 = (int)((double)(rectangle[k1].y + rectangle[k1].height) * zoom) + l;
			if(i >= i2 && i <= k2 && j >= j2 && j <= j1)
			{
				long l1 = (k2 - i2) * (j1 - j2);
				if(i1 == -1 || l1 < l2)
				{
					l2 = l1;
					i1 = k1;
				}
			}
		}

		return i1;
	}

	protected void resetState()
	{
		super.resetState();
		verticalAxis = false;
		shownFrame = 0;
		pressX = 0;
		pressY = 0;
		startZoom = 0.0D;
		startX = -1;
		startY = -1;
		mouseX = -1;
		mouseY = -1;
		zoom = 1.0D;
		offsetX = 0;
		offsetY = 0;
		scaledWidth = 0;
		scaledHeight = 0;
		lastX = 0;
		lastY = 0;
		maxWidth = 0;
		maxHeight = 0;
		ready = false;
	}

	public boolean mouseDown(Event event, int i, int j)
	{
		// While loading, when neither progress nor transparency is on, or before any frame is
		// loaded, a press only opens a link in the parent target.
		if(loading && (!showProgress && !hasTransparency || currentFrame == 0))
		{
			openUrl("www.viewer.example", "_parent");
			return true;
		}
		if(loopPlayback || loading && !showProgress && currentFrame > 0)
			return true;
		lastX = i;
		lastY = j;
		startX = i;
		startY = j;
		startZoom = zoom;
		updateCursor(getMouseButton(event));
		return true;
	}

	protected boolean handleRelease(int i, int j, int k)
	{
		if(loopPlayback || loading && !showProgress && currentFrame > 0)
			return true;
		if(k == resetButton)
		{
			resetView();
			return true;
		}
		int l = hitTestRegion(i, j);
		if(l >= 0)
		{
			// Hotspot type bytes index the flag table. runHotspotActions ignores indexes outside
			// it, so a negative byte does nothing.
			runHotspotActions(hotspotTypes[shownFrame][l]);
			return true;
		} else
		{
			return false;
		}
	}

	protected void drawHotspotOutlines()
	{
		// Uses the same geometry as hitTestRegion, so the outlines match the clickable areas.
		Rectangle rectangle[] = hotspots[shownFrame];
		int i = (size().width - scaledWidth) / 2 + offsetX;
		int j = (size().height - scaledHeight) / 2 + offsetY;
		for(int k = 0; k < rectangle.length; k++)
		{
			int l = (int)((double)rectangle[k].x * zoom) + i;
			int i1 = (int)((double)rectangle[k].y * zoom) + j;
			int j1 = (int)((double)(rectangle[k].x + rectangle[k].width) * zoom) + i;
			int k1 = (int)((double)(rectangle[k].y + rectangle[k].height) * zoom) + j;
			bufferGraphics.setColor(new Color(180, 0, 0));
			bufferGraphics.drawLine(l, i1, j1, i1);
			bufferGraphics.drawLine(j1, i1, j1, k1);
			bufferGraphics.drawLine(j1, k1, l, k1);
			bufferGraphics.drawLine(l, k1, l, i1);
		}
	}

	protected int abs(int i)
	{
		if(i < 0)
			return i * -1;
		else
			return i;
	}

	public boolean mouseDrag(Event event, int i, int j)
	{
		mouseX = i;
		mouseY = j;
		updateCursor(getMouseButton(event));
		if(abs(startX - i) >= 10 || abs(startY - j) >= 10)
		{
			dispatchDrag(i, j, getMouseButton(event));
			// This leaves startX 20 pixels from the pointer, so further drag events at the same
			// spot still pass the 10-pixel test. A release there is also not taken as a click.
			startX = i + 20;
		}
		return true;
	}

	protected void dispatchDrag(int i, int j, int k)
	{
		if(k == zoomButton)
			applyZoomDrag(i, j);
		if(k == panButton)
			panView(i, j);
		if(k == rotateButton)
			selectFrameAt(i, j);
		if(k == hotspotButton)
			highlightHotspotAt(i, j);
	}

	public boolean mouseMove(Event event, int i, int j)
	{
		mouseX = i;
		mouseY = j;
		updateCursor(0);
		// Button 0 matches hotspotButton only when hotspotButton is 0; in that case hover runs the
		// hotspot highlight.
		dispatchDrag(i, j, 0);
		return true;
	}

}
