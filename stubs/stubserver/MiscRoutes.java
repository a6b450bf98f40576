/*
 * Part of the stand-in server (see StubServer): the config file and the placeholder images.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class MiscRoutes {
    private MiscRoutes() {
    }

    static void register() throws Exception {
        StubServer.route("GET", "www.config-host.example", "/app/settings/v1/whitelabel.json",
                request -> StubServer.Response.json(Data.get().getJSONObject("config")));
        StubServer.route("GET", "*", "/img/*", request -> new StubServer.Response(200, "image/png",
                placeholder(request.path.hashCode())));
    }

    /** A small solid PNG whose colour follows the path, so different images tell apart. */
    static byte[] placeholder(int seed) throws Exception {
        int width = 64;
        int height = 96;
        byte[] rgb = {(byte) (60 + (seed & 0x7f)), (byte) (60 + ((seed >> 8) & 0x7f)), (byte) (60 + ((seed >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        writeInt(png, data.length);
        byte[] name = type.getBytes("US-ASCII");
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
