package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the legacy app's image hosts (covers, photos, photographer faces): answers any GET to an img.* or
 * pub.* host with a plain solid-colour JPEG, its colour taken from the path, so each picture differs.
 */
public final class ImageHost implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        if (request.host == null || !(request.host.startsWith("img.") || request.host.startsWith("pub."))) {
            return null;
        }
        int h = request.path.hashCode();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return new StubServer.Response(200, "image/jpeg", out.toByteArray());
    }
}
