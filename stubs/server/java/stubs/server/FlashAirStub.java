/*
 * Imitates a FlashAir card's HTTP interface over a local folder. The constructor empties the photo
 * folder and writes two JPEGs, each with an EXIF segment. handle then serves files by path,
 * answers command.cgi queries and carries out upload.cgi deletions. A shared changed flag is set
 * by addPhoto and by successful deletions, and op=102 reads and clears it.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * Stand-in for a FlashAir Wi-Fi SD card (a device that can't be had here), answering at http://flashair.local/
 * (reached through the proxy settings). The card is a folder (system property flashair.dir, default
 * target/flashair-card) holding DCIM/100__TSB with test photos written at start. It serves the card's files by
 * path, and its CGI commands: command.cgi op=100 (file list of DIR), op=101 (file count of DIR), op=102 (1 when
 * the card changed since the last op=102, else 0), op=108 (firmware version), and upload.cgi?DEL=path (delete).
 */
public final class FlashAirStub implements StubServer.Handler {

    public static final String HOST = "flashair.local";
    public static final String PHOTO_DIR = "/DCIM/100__TSB";

    private final File root;
    private volatile boolean changed = true;

    public FlashAirStub() throws IOException {
        root = new File(System.getProperty("flashair.dir", "target/flashair-card"));
        File dir = new File(root, PHOTO_DIR);
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        addPhoto("IMG_0001.JPG", "2021:06:01 08:30:00", 1, 320, 240);
        addPhoto("IMG_0002.JPG", "2021:06:01 08:31:15", 6, 400, 300);
    }

    /** The card's file of a path such as "DCIM/100__TSB/IMG_0001.JPG". */
    public File file(String path) {
        return new File(root, path);
    }

    /** Takes a photo: a JPEG of the given size with EXIF Orientation and DateTime ("yyyy:MM:dd HH:mm:ss"). */
    public synchronized File addPhoto(String name, String dateTime, int orientation, int width, int height)
            throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] src = jpeg.toByteArray();
        // EXIF, little-endian TIFF: IFD0 with Orientation (SHORT) and DateTime (ASCII 20 at offset 38)
        ByteArrayOutputStream exif = new ByteArrayOutputStream();
        exif.write("Exif\0\0II".getBytes(StandardCharsets.US_ASCII));
        exif.write(le(42, 2, 8, 4, 2, 2, 0x0112, 2, 3, 2, 1, 4, orientation, 4, 0x0132, 2, 2, 2, 20, 4, 38, 4, 0, 4));
        exif.write((dateTime + "\0").getBytes(StandardCharsets.US_ASCII));
        int at = (src[3] & 0xFF) == 0xE0 ? 4 + ((src[4] & 0xFF) << 8 | src[5] & 0xFF) : 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(src, 0, at);
        int len = exif.size() + 2;
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len});
        exif.writeTo(out);
        out.write(src, at, src.length - at);
        File f = new File(root, PHOTO_DIR + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), out.toByteArray());
        try {
            f.setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime).getTime());
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        changed = true;
        return f;
    }

    /** Pairs of (value, byte count), little-endian. */
    private static byte[] le(int... valueAndSize) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < valueAndSize.length; i += 2) {
            for (int k = 0; k < valueAndSize[i + 1]; k++) {
                b.write(valueAndSize[i] >> (8 * k));
            }
        }
        return b.toByteArray();
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        if (!HOST.equals(request.host)) {
            return null;
        }
        java.util.Map<String, String> q = request.form();
        if ("/command.cgi".equals(request.path)) {
            return command(q.getOrDefault("op", ""), q.getOrDefault("DIR", "/"));
        }
        if ("/upload.cgi".equals(request.path) && q.containsKey("DEL")) {
            synchronized (this) {
                File f = file(q.get("DEL"));
                boolean ok = f.isFile() && f.delete();
                changed |= ok;
                return StubServer.Response.text(200, ok ? "SUCCESS" : "ERROR");
            }
        }
        File f = file(StubServer.Request.decode(request.path));
        if (!f.isFile()) {
            return StubServer.Response.text(404, "Not Found");
        }
        return new StubServer.Response(200, f.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg"
                : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private synchronized StubServer.Response command(String op, String dir) {
        File[] files = file(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
        }
        switch (op) {
            case "100": {
                if (files == null) {
                    return StubServer.Response.text(200, "ERROR");
                }
                String parent = dir.length() > 1 && dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
                StringBuilder list = new StringBuilder("WLANSD_FILELIST\r\n");
                for (File f : files) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(f.lastModified());
                    int date = (c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH);
                    int time = c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2;
                    // Attributes here are only 32 for files and 16 for folders, whereas a real
                    // card reports each entry's actual FAT attribute byte, so read-only, hidden or
                    // system bits never appear.
                    list.append(parent).append(',').append(f.getName()).append(',').append(f.isFile() ? f.length() : 0)
                            .append(',').append(f.isDirectory() ? 16 : 32).append(',').append(date).append(',')
                            .append(time).append("\r\n");
                }
                return StubServer.Response.text(200, list.toString());
            }
            case "101":
                return StubServer.Response.text(200, String.valueOf(files == null ? 0 : files.length));
            case "102": {
                boolean was = changed;
                changed = false;
                return StubServer.Response.text(200, was ? "1" : "0");
            }
            case "108":
                // A fixed string, whereas a real card answers op=108 with its own firmware
                // version.
                return StubServer.Response.text(200, "STUBFA-W3.00.00");
            default:
                return StubServer.Response.text(400, "ERROR");
        }
    }
}
