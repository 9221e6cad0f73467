/*
 * Shows a vertical slider whose knob position encodes a value clamped to 10..165. Drags map the
 * pointer's y to a value and pass it to the parent, which must be a PanoramaView. Painting
 * composes the parent's background, the head and frame images and the knob into an off-screen
 * buffer. createBuffer must set that buffer up first, because drawFrame draws nothing while
 * bufferGraphics is null.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionListener;

public class ImageSlider extends Panel
{
	static final int maxValue = 165;
	static final int minValue = 10;
	int value;
	ActionListener listener;
	Image frameImage;
	Image normalImage;
	Image headImage;
	Image hoverImage;
	Image buffer;
	boolean hovered;
	Graphics bufferGraphics;

	public boolean mouseEnter(Event event, int i, int j)
	{
		hovered = true;
		repaint();
		return false;
	}

	public void setValue(int newValue)
	{
		value = newValue;
		if(value > maxValue)
			value = maxValue;
		if(value < minValue)
			value = minValue;
	}

	public boolean mouseExit(Event event, int i, int j)
	{
		hovered = false;
		repaint();
		return false;
	}

	public ImageSlider(Image normalImage, Image hoverImage, Image frameImage, Image headImage, ActionListener listener)
	{
		this.frameImage = frameImage;
		this.normalImage = normalImage;
		this.headImage = headImage;
		this.hoverImage = hoverImage;
		hovered = false;
		bufferGraphics = null;
		buffer = null;
		setValue(70);
		setSize(this.normalImage.getWidth(null), this.normalImage.getHeight(null));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void drawFrame(Graphics graphics, int i, int j)
	{
		if(bufferGraphics == null)
			return;
		Point point = getLocation();
		Dimension dimension = getSize();
		// copy the parent's background behind this component into the buffer
		Image image = ((PanoramaView)getParent()).getBackgroundImage();
		bufferGraphics.drawImage(image, 0, 0, dimension.width, dimension.height, point.x, point.y, point.x + dimension.width, point.y + dimension.height, null);
		int k = (size().width - frameImage.getWidth(null)) / 2;
		bufferGraphics.drawImage(headImage, k, 0, null);
		// The frame image is stretched to fill the height left below the head image.
		bufferGraphics.drawImage(frameImage, k, headImage.getHeight(null), frameImage.getWidth(null), size().height - headImage.getHeight(null), null);
		if(hovered)
			bufferGraphics.drawImage(hoverImage, 0, computeOffset(), null);
		else
			bufferGraphics.drawImage(normalImage, 0, computeOffset(), null);
		graphics.drawImage(buffer, i, j, null);
	}

	public void paint(Graphics graphics)
	{
		drawFrame(graphics, 0, 0);
	}

	public boolean mouseUp(Event event, int i, int j)
	{
		repaint();
		return true;
	}

	// vertical position of the knob for the current value
	private int computeOffset()
	{
		int i = normalImage.getHeight(null);
		// 155 is maxValue minus minValue, so the knob travels the free height. For example, height
		// 200, a knob of 20 and value 87 give 180 * 77 / 155 = 89.
		return ((size().height - i) * (value - minValue)) / 155;
	}

	public void update(Graphics graphics)
	{
		// Painting straight from the buffer skips the default update's background clear.
		drawFrame(graphics, 0, 0);
	}

	public void createBuffer()
	{
		Dimension dimension = getSize();
		buffer = getParent().createImage(dimension.width, dimension.height);
		((PanoramaView)getParent()).registerBuffer(buffer);
		bufferGraphics = buffer.getGraphics();
	}

	public boolean mouseDown(Event event, int i, int j)
	{
		// A press is handled like a drag, so a click makes the knob jump to the pointer.
		return mouseDrag(event, i, j);
	}

	public boolean mouseDrag(Event event, int i, int j)
	{
		// This is the inverse of computeOffset, without the knob height: with height 100 and j =
		// 50, the value is 77 + 10 = 87. Positions past either end are clamped.
		value = (155 * j) / getSize().height + minValue;
		if(value > maxValue)
			value = maxValue;
		if(value < minValue)
			value = minValue;
		((PanoramaView)getParent()).setSliderValue(value);
		return true;
	}
}
