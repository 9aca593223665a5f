// Stand-in for the backend ("mobile gateway") server: draws the logo, icon and avatar PNGs it
// serves and packs the avatars into the zip the app downloads, with its CRC32.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    /** Fixed entry time, so the same avatars always make the same zip bytes and CRC. */
    private static final long ZIP_TIME = 1_700_000_000_000L;

    /** The avatar zip: 0.png (the default) and one PNG per account, named by its avatar id. */
    static final class AvatarZip {
        final byte[] bytes;
        final String crc;
        final int version;

        AvatarZip(byte[] bytes) {
            this.bytes = bytes;
            CRC32 c = new CRC32();
            c.update(bytes);
            // The app compares Long.toHexString of the CRC32 of the whole download.
            this.crc = Long.toHexString(c.getValue());
            this.version = (int) (c.getValue() & 0x7fffffff);
        }
    }

    static Color color(String rgb) {
        return new Color(Integer.parseInt(rgb.substring(1), 16));
    }

    /** The logo: the theme's background with a band and a disc in its element colour. */
    static byte[] logo(Color background, Color element) {
        BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, background);
        g.setColor(element);
        g.fillOval(12, 12, 56, 56);
        g.fillRect(80, 34, 148, 12);
        return png(img, g);
    }

    /** The icon: a disc in the element colour on the background. */
    static byte[] icon(Color background, Color element) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, background);
        g.setColor(element);
        g.fillOval(8, 8, 80, 80);
        return png(img, g);
    }

    /** An avatar: a head and shoulders on a colour of its own; id 0 (the default) is grey. */
    static byte[] avatar(int id) {
        Color bg = id == 0 ? new Color(0x9E9E9E) : Color.getHSBColor((id * 0.618034f) % 1f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, bg);
        g.setColor(Color.WHITE);
        g.fillOval(24, 12, 24, 24);
        g.fillOval(12, 40, 48, 40);
        return png(img, g);
    }

    static AvatarZip avatarZip(List<Registry.Account> accounts) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            put(zip, "0.png", avatar(0));
            for (Registry.Account a : accounts) {
                put(zip, a.avatarId + ".png", avatar(a.avatarId));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new AvatarZip(bos.toByteArray());
    }

    static String crcHex(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return Long.toHexString(c.getValue());
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(ZIP_TIME);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    private static Graphics2D start(BufferedImage img, Color background) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage img, Graphics2D g) {
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }
}
