/*
 * Part of the backend replacement (stubs/server). Plain stand-in for the picture hosts (fd.*
 * profile pictures and live snapshots, the record host's snapshots, the category tiles): no
 * picture file exists here, so each picture is generated in memory, a solid colour derived from
 * its key with a lighter disc in the middle, and encoded with ImageIO (PNG, or JPEG where the
 * app asks for a .jpg).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class ApiImages {

    /** Generated pictures by key, so that each is made once per server. */
    private final Map<String, byte[]> cache = new LinkedHashMap<>();

    /** A PNG (format "png") or JPEG (format "jpg") of the given size whose colour follows the key. */
    byte[] picture(String key, int width, int height, String format) throws IOException {
        String cacheKey = format + ":" + width + "x" + height + ":" + key;
        byte[] bytes = cache.get(cacheKey);
        if (bytes != null) return bytes;
        float hue = ((key.hashCode() & 0x7fffffff) % 360) / 360f;
        int base = Color.HSBtoRGB(hue, 0.55f, 0.80f) & 0xffffff;
        int light = Color.HSBtoRGB(hue, 0.25f, 0.95f) & 0xffffff;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        double cx = width / 2.0, cy = height / 2.0, r = Math.min(width, height) / 3.0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
                image.setRGB(x, y, dx * dx + dy * dy <= r * r ? light : base);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) throw new IOException("no ImageIO writer for " + format);
        bytes = out.toByteArray();
        cache.put(cacheKey, bytes);
        return bytes;
    }

    static MockResponse answer(byte[] bytes, String contentType) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", contentType)
                .setHeader("Cache-Control", "no-cache")
                .setBody(new Buffer().write(bytes));
    }
}
