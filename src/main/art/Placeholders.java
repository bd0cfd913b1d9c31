// Writes the app's placeholder art at build time: each image one solid shape in its own colour,
// with the word of its button or screen, into the folder given as the first argument.
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Run with the output folder as args[0]; with no argument, main throws
 * ArrayIndexOutOfBoundsException before it writes anything. Each png call writes or overwrites the
 * file named name plus .png.
 */
public class Placeholders {
    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        folder.mkdirs();
        Color white = Color.WHITE;
        // Only these five play, stop and record buttons are drawn round; every other image is a
        // filled rectangle.
        png(folder, "record_btn_record", 128, 128, true, 0xC62828, white, "REC");
        png(folder, "record_btn_stop", 128, 128, true, 0x37474F, white, "STOP");
        png(folder, "record_btn_play", 128, 128, true, 0x2E7D32, white, "PLAY");
        png(folder, "library_play_btn", 64, 64, true, 0x2E7D32, white, "PLAY");
        png(folder, "library_stop_active_btn", 64, 64, true, 0xC62828, white, "STOP");
        png(folder, "library_arrow", 48, 64, false, 0x616161, white, "MORE");
        png(folder, "library_trash", 64, 64, false, 0xB71C1C, white, "DEL");
        png(folder, "library_share", 64, 64, false, 0x1565C0, white, "SHARE");
        png(folder, "library_ringtone", 64, 64, false, 0x6A1B9A, white, "RING");
        png(folder, "library_back", 64, 64, false, 0x424242, white, "BACK");
        png(folder, "record_settings", 64, 64, false, 0x424242, white, "MENU");
        // effects and colours are read by the same index, so they must keep the same length and
        // order. Each effect gives a 320x80 banner and a 96x96 button, both named from the
        // lower-case word and labelled with its upper-case form.
        String[] effects = {"echo", "flange", "helium", "monster", "reverb", "tremolo"};
        int[] colours = {0x00838F, 0x558B2F, 0xF9A825, 0x4E342E, 0x283593, 0xAD1457};
        for (int i = 0; i < effects.length; i++) {
            Color text = effects[i].equals("helium") ? Color.BLACK : white;
            String word = effects[i].toUpperCase();
            png(folder, "library_bg_" + effects[i] + "_top", 320, 80, false, colours[i], text, word);
            png(folder, "effect_" + effects[i], 96, 96, false, colours[i], text, word);
        }
    }

    /**
     * colour is a 0xRRGGBB value; new Color(int) ignores alpha bits and paints opaque. Because the
     * image is ARGB, the corners outside a round shape stay transparent.
     */
    private static void png(File folder, String name, int width, int height, boolean round, int colour,
                            Color text, String word) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(colour));
        if (round) {
            // Width and height minus one keep the oval's right and bottom edges inside the last
            // pixel column and row.
            g.fillOval(0, 0, width - 1, height - 1);
        } else {
            g.fillRect(0, 0, width, height);
        }
        // The label starts at a third of the height, using integer division: 128 gives 42 points,
        // 80 gives 26 and 64 gives 21.
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, height / 3);
        FontMetrics metrics = g.getFontMetrics(font);
        // Shrinks the font one point at a time until the word fits in 80% of the width, for
        // example 51.2 pixels on a 64-wide image.
        while (metrics.stringWidth(word) > width * 0.8) {
            font = font.deriveFont(font.getSize2D() - 1);
            metrics = g.getFontMetrics(font);
        }
        g.setFont(font);
        g.setColor(text);
        // x centres the measured word. y centres the line box and then adds the ascent, because
        // drawString places text by its baseline.
        g.drawString(word, (width - metrics.stringWidth(word)) / 2,
                (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        ImageIO.write(image, "png", new File(folder, name + ".png"));
    }
}
