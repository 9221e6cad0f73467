/*
 * Makes pixels close to a key color fully transparent (value 0) and builds a new image from the
 * result. createMaskedImage grabs the source pixels into the shared pixels array. It then either
 * clears every key-colored pixel or, when invert is set, flood-fills from the top-left corner so
 * that only the key-colored region connected to that corner is cleared. An optional pass then
 * marks neighbours of cleared pixels. floodFill, getPixel and setPixel read pixels and width, so
 * they work only after createMaskedImage has set them.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ColorMasker
{
  private int keyRed;
  private int keyBlue;
  private int keyGreen;
  private int tolerance;
  private int width;
  private int height;
  private boolean outline;
  private boolean invert;
  private int[] pixels;

  public Image createMaskedImage(Component component, Image image)
  {
    width = image.getWidth(null);
    height = image.getHeight(null);
    pixels = grabPixels(image);
    if (pixels == null)
      return image;
    if (!invert)
    {
      for (int i = 0; i < pixels.length; i++)
        if (matchesKeyColor(pixels[i]))
          pixels[i] = 0;
    }
    else
      floodFill(0, 0, 0);

    // mark pixels bordering a cleared pixel
    if (outline)
      for (int i = 0; i < pixels.length; i++)
      {
        // Marks are 1, not 0, so they don't spread: once a pixel is marked, it no longer equals 0
        // when its own neighbours are checked.
        if ((i >= 1) && (pixels[(i - 1)] == 0))
          pixels[i] = 1;
        if ((i < pixels.length - 1) && (pixels[(i + 1)] == 0))
          pixels[i] = 1;
        if ((i >= width) && (pixels[(i - width)] == 0))
          pixels[i] = 1;
        if ((i < pixels.length - width) && (pixels[(i + width)] == 0))
          pixels[i] = 1;
      }
    return component.createImage(new MemoryImageSource(width, height, pixels, 0, width));
  }

  private boolean matchesKeyColor(int color)
  {
    // Zero is the cleared value, so a pixel that is already masked never matches again.
    if (color == 0)
      return false;
    long l1 = keyRed - (color & 0xFF);
    long l2 = keyGreen - ((color & 0xFF00) >> 8);
    long l3 = keyBlue - ((color & 0xFF0000) >> 16);
    // The squared RGB distance is compared with the squared tolerance, so no square root is
    // needed. For example, differences of 6, 8 and 0 give 100, which matches at tolerance 11 (121)
    // but not at 10 (100).
    if (l1 * l1 + l2 * l2 + l3 * l3 < tolerance * tolerance)
      return true;
    return false;
  }

  public ColorMasker(int color, int tol, boolean fill, boolean outlineEdges)
  {
    keyRed = (color & 0xFF);
    keyGreen = ((color & 0xFF00) >> 8);
    keyBlue = ((color & 0xFF0000) >> 16);
    tolerance = tol;
    invert = fill;
    outline = outlineEdges;
  }

  public static int[] grabPixels(Image image)
  {
    int i = image.getWidth(null);
    int j = image.getHeight(null);
    int[] data = new int[i * j];
    PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, i, j, data, 0, i);
    try
    {
      pixelgrabber.grabPixels();
    }
    catch(Exception ex)
    {
      return null;
    }
    // null is returned on an abort or an exception, and createMaskedImage then keeps the image
    // unmasked.
    if((pixelgrabber.getStatus() & ImageObserver.ABORT) != 0)
    {
      return null;
    } else
    {
      return data;
    }
  }

  private void floodFill(int x, int y, int c)
  {
    int target = getPixel(x, y);
    if (target == c)
      return;
    // stack of coordinates packed as (y << 16) + x
    int[] stack = new int[width * height];
    int k = 0;
    stack[k] = (y << 16) + x;
    int count = 1;
    setPixel(x, y, c);
    while (count > 0)
    {
      // Only slot k, which stays 0, is popped. The top entry moves into that slot, so count alone
      // tracks the live entries.
      int px = stack[k] & 0xFFFF;
      int py = stack[k] >> 16 & 0xFFFF;
      count--;
      stack[k] = stack[count];

      if ((px > 0) && (getPixel(px - 1, py) == target))
      {
        setPixel(px - 1, py, c);
        stack[count] = ((py << 16) + px - 1);
        count++;
      }

      if ((py > 0) && (getPixel(px, py - 1) == target))
      {
        setPixel(px, py - 1, c);
        stack[count] = ((py - 1 << 16) + px);
        count++;
      }

      if ((px < width - 1) && (getPixel(px + 1, py) == target))
      {
        setPixel(px + 1, py, c);
        stack[count] = ((py << 16) + px + 1);
        count++;
      }

      if ((py < height - 1) && (getPixel(px, py + 1) == target))
      {
        setPixel(px, py + 1, c);
        stack[count] = ((py + 1 << 16) + px);
        count++;
      }
    }
  }

  private void setPixel(int x, int y, int c)
  {
    pixels[(x + y * width)] = c;
  }

  // key-colored pixels all report the same value so they fill as one region
  private int getPixel(int x, int y)
  {
    int i = x + y * width;

    if (matchesKeyColor(pixels[i]))
      return 100;
    return pixels[i];
  }
}
