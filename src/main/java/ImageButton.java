/*
 * Uses a panel as an image button with the old AWT event callbacks, switching between the normal,
 * hover and pressed images. mouseDown sets pressed, and mouseDrag clears or restores it as the
 * pointer leaves or re-enters the bounds. mouseUp notifies the listener only if pressed is still
 * true, so releasing outside the button cancels the click.
 */
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImageButton extends Panel
{
	ActionListener listener;
	Image normalImage;
	Image pressedImage;
	Image hoverImage;
	boolean pressed = false;
	boolean hovered;

	public boolean mouseEnter(Event event, int i, int j)
	{
		hovered = true;
		repaint();
		// Returning false lets the enter event pass on to the parent container.
		return false;
	}

	public boolean mouseExit(Event event, int i, int j)
	{
		hovered = false;
		repaint();
		return false;
	}

	public ImageButton(Image normalImage, Image hoverImage, Image pressedImage, ActionListener listener)
	{
		this.listener = listener;
		this.normalImage = normalImage;
		// A null hover or pressed image falls back to the normal image, so drawButton has an image
		// for every state.
		this.pressedImage = (pressedImage != null) ? pressedImage : normalImage;
		this.hoverImage = (hoverImage != null) ? hoverImage : normalImage;
		setSize(normalImage.getWidth(null), normalImage.getHeight(null));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void paint(Graphics graphics)
	{
		drawButton(graphics, 0, 0);
	}

	public void drawButton(Graphics graphics, int i, int j)
	{
		if(pressed)
			graphics.drawImage(pressedImage, i, j, null);
		else if(hovered) graphics.drawImage(hoverImage, i, j, null);
		else graphics.drawImage(normalImage, i, j, null);
	}

	public boolean mouseUp(Event event, int i, int j)
	{
		if(pressed)
		{
			pressed = false;
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RealButton"));
		}
		repaint();
		return true;
	}

	public boolean mouseDown(Event event, int i, int j)
	{
		pressed = true;
		repaint();
		return true;
	}

	public boolean mouseDrag(Event event, int i, int j)
	{
		boolean inside = i >= 0 && j >= 0 && i < size().width && j < size().height;
		if(inside != pressed)
		{
			pressed = inside;
			repaint();
		}
		return true;
	}
}
