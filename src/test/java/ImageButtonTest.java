/*
 * Checks that an ImageButton fires its listener, with the command RealButton, when pressed and
 * released at one point, and stays silent when the release follows a drag away.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ImageButtonTest {
    @Test
    public void releaseInsideFiresAndDraggingOutCancels() {
        List<String> commands = new ArrayList<>();
        ImageButton button = new ImageButton(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), null, null,
            e -> commands.add(e.getActionCommand()));
        button.mouseDown(null, 5, 5);
        button.mouseUp(null, 5, 5);
        assertEquals(List.of("RealButton"), commands);

        button.mouseDown(null, 5, 5);
        // x 30 lies beyond the 20-pixel width of the button's image.
        button.mouseDrag(null, 30, 5);
        button.mouseUp(null, 30, 5);
        assertEquals(1, commands.size());
    }
}
