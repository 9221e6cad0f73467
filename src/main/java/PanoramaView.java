import java.applet.Applet;
import java.awt.Event;
import java.awt.Image;
import java.awt.Toolkit;

/**
* The PanoramaView shows a 360 degree panorama strip (frame 0 of the model),
* turned by dragging and zoomed by the ImageSlider along its right edge.
*/
public class PanoramaView extends RealViewPanel
{
	protected ImageSlider slider;
	protected Image sliderBuffer;
	protected int fieldOfView = 70;
	protected double panAngle;
	protected int lastX;

	public PanoramaView(Applet applet, String s)
	{
		super(applet, s);
	}

	public void initialize()
	{
		super.initialize();
		if(!load())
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
		// The slider is built only once a frame is known to exist. Until then, and after a failed
		// load, redrawScene sees slider == null and draws nothing.
		slider = new ImageSlider(loadSliderImage("slider-knob.png"), loadSliderImage("slider-knob-hover.png"), loadSliderImage("slider-track.png"), loadSliderImage("slider-head.png"), null);
		setLayout(null);
		add(slider);
		// The slider keeps its own width and fills the right edge at full height.
		slider.setBounds(size().width - slider.size().width, 0, slider.size().width, size().height);
		slider.createBuffer();
		redrawScene();
	}

	protected Image loadSliderImage(String name)
	{
		Image image = Toolkit.getDefaultToolkit().getImage(PanoramaView.class.getResource(name));
		waitForImage(image);
		return image;
	}

	// fieldOfView / 360 of the strip fills the width; a second copy of the strip covers the seam
	public void redrawScene()
	{
		if(slider == null)
			return;
		Image strip = frames[0];
		// Width of the whole 360 degree strip when fieldOfView degrees span the view. For a 200
		// pixel view at 70 degrees: 200 * 360 / 70 = 1028 after truncation.
		int width = size().width * 360 / fieldOfView;
		// Keeps the strip's aspect. A 720x90 strip at width 1028 gives height 128.
		int height = strip.getHeight(null) * width / strip.getWidth(null);
		// At 342.5 degrees, x = -978. The second copy, drawn at x + width = 50, fills the view
		// past the seam.
		int x = -(int)(panAngle * width / 360);
		// Centres the strip vertically. The value is negative when the strip is taller than the
		// view.
		int y = (size().height - height) / 2;
		// Clears first, because a short strip leaves bands above and below.
		bufferGraphics.clearRect(0, 0, size().width, size().height);
		bufferGraphics.drawImage(strip, x, y, width, height, null);
		bufferGraphics.drawImage(strip, x + width, y, width, height, null);
		drawBuffer();
		slider.repaint();
	}

	public boolean mouseDown(Event event, int i, int j)
	{
		lastX = i;
		return true;
	}

	public boolean mouseDrag(Event event, int i, int j)
	{
		// dragging right brings in what lies to the left
		panAngle -= (double)(i - lastX) * fieldOfView / size().width;
		// Wraps into [0, 360). Java's % keeps the sign, so adding 360 brings negatives back: -17.5
		// becomes 342.5.
		panAngle = (panAngle % 360 + 360) % 360;
		lastX = i;
		redrawScene();
		return true;
	}

	public void setSliderValue(int value)
	{
		// The slider value is taken directly as degrees of field of view.
		fieldOfView = value;
		redrawScene();
	}

	public Image getBackgroundImage()
	{
		return bufferImage;
	}

	public void registerBuffer(Image image)
	{
		sliderBuffer = image;
	}

	public void release()
	{
		super.release();
		sliderBuffer = null;
	}
}
