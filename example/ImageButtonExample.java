/*
 * Opens a window with one ImageButton made from three generated pictures and prints the action
 * command of each click to standard output; closing the window ends the program.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** One ImageButton in a Frame; each click prints its action command. */
public class ImageButtonExample {
    /**
     * Paints an 80 by 30 picture in the given colour with the label in black; main calls it three
     * times with different fill colours.
     */
    static Image image(Color color) {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.black);
        g.drawString("Click me", 14, 20);
        return image;
    }

    public static void main(String[] args) {
        Frame frame = new Frame("ImageButton") {
            public boolean handleEvent(Event event) {
                // With old-style event handling the close request arrives as WINDOW_DESTROY, and
                // exiting here is what lets closing the window end the program.
                if (event.id == Event.WINDOW_DESTROY) System.exit(0);
                return super.handleEvent(event);
            }
        };
        frame.setLayout(null);
        ImageButton button = new ImageButton(image(Color.lightGray), image(Color.white), image(Color.gray),
            event -> System.out.println(event.getActionCommand()));
        button.setLocation(60, 40);
        frame.add(button);
        frame.setSize(200, 100);
        frame.setVisible(true);
    }
}
