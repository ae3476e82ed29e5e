// Stand-in for the service's server (not the phone's code): the pictures and sounds it keeps --
// avatars and seed photos drawn from a colour, previews and rotations of uploaded images, a WAV tone.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    static Color color(String rrggbb) {
        return new Color(Integer.parseInt(rrggbb, 16));
    }

    /** A 32x32 avatar: a head and shoulders in a lighter tone on the user's colour. */
    static byte[] avatar(String rrggbb) throws IOException {
        Color c = color(rrggbb);
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c);
        g.fillRect(0, 0, 32, 32);
        g.setColor(c.brighter().brighter());
        g.fillOval(10, 5, 12, 12);
        g.fillOval(4, 19, 24, 22);
        g.dispose();
        return png(img);
    }

    /** A seed photo: a sky fading from the colour, a sun and two hills. */
    static byte[] photo(int w, int h, String rrggbb) throws IOException {
        Color c = color(rrggbb);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int y = 0; y < h; y++) {
            float f = (float) y / h;
            g.setColor(new Color(mix(c.getRed(), 255, f), mix(c.getGreen(), 255, f), mix(c.getBlue(), 255, f)));
            g.drawLine(0, y, w, y);
        }
        g.setColor(new Color(255, 230, 120));
        g.fillOval(w * 2 / 3, h / 8, w / 6, w / 6);
        g.setColor(c.darker().darker());
        g.fillOval(-w / 4, h * 3 / 5, w, h);
        g.setColor(c.darker());
        g.fillOval(w / 3, h * 2 / 3, w, h);
        g.dispose();
        return png(img);
    }

    private static int mix(int a, int b, float f) {
        return (int) (a + (b - a) * f * 0.8f);
    }

    /** Decodes image bytes (PNG, JPEG, GIF, BMP); fails with a message the user can read. */
    static BufferedImage decode(byte[] bytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) {
            throw new IOException("not an image");
        }
        return img;
    }

    /** The image scaled down (never up) to fit max x max, as PNG. */
    static byte[] fit(BufferedImage src, int max) throws IOException {
        int w = src.getWidth();
        int h = src.getHeight();
        if (w > max || h > max) {
            double s = Math.min((double) max / w, (double) max / h);
            w = Math.max(1, (int) Math.round(w * s));
            h = Math.max(1, (int) Math.round(h * s));
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return png(out);
    }

    /**
     * The image turned by a multiple of 90 degrees; negative turns counter-clockwise, as the
     * client's Bitmap.rotate(-90) does on the preview.
     */
    static BufferedImage rotate(BufferedImage src, int degrees) {
        int turns = ((degrees / 90) % 4 + 4) % 4; // clockwise quarter turns
        if (turns == 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        BufferedImage out = turns == 2 ? new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = src.getRGB(x, y);
                if (turns == 1) {
                    out.setRGB(h - 1 - y, x, rgb);
                } else if (turns == 2) {
                    out.setRGB(w - 1 - x, h - 1 - y, rgb);
                } else {
                    out.setRGB(y, w - 1 - x, rgb);
                }
            }
        }
        return out;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** A mono 8 kHz 8-bit WAV of a 440 Hz tone, seconds long. */
    static byte[] wav(int seconds) throws IOException {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        for (int i = 0; i < n; i++) {
            out.writeByte(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        out.flush();
        return bytes.toByteArray();
    }
}
