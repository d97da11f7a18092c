/*
 * Static helpers for window code: the screen size, with a fixed size when there is no display, and
 * bilinear scaling of images into new ARGB icons.
 */
package zalritia.dm.ui;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Small helpers for the windows.
 */
public class Utilities {

    /**
     * A holder of static methods only, so it is never instantiated.
     */
    private Utilities() {
    }

    /**
     * The size of the screen (1024 x 768 where there is no screen).
     */
    public static Dimension getScreenDimension() {
        // Toolkit.getScreenSize throws HeadlessException without a display, so tests and headless
        // runs get the fixed size instead.
        if (GraphicsEnvironment.isHeadless()) {
            return new Dimension(1024, 768);
        }
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    public static ImageIcon getScaledImage(ImageIcon icon, int width, int height) {
        return scale(icon.getImage(), width, height);
    }

    public static ImageIcon getScaledImage(BufferedImage image, int width, int height) {
        return scale(image, width, height);
    }

    private static ImageIcon scale(Image image, int width, int height) {
        // ARGB keeps transparent areas transparent. Width and height must both be positive, or the
        // BufferedImage constructor throws.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = scaled.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Stretches the whole source to fill width by height, so the aspect ratio is not kept. For
        // example, a 64 by 32 image asked for at 32 by 32 is squeezed horizontally.
        g2d.drawImage(image, 0, 0, width, height, null);
        g2d.dispose();
        return new ImageIcon(scaled);
    }
}
