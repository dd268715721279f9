/*
 * STAND-IN for the phone's media device (JSR-135), not part of the app. MicroEmulator has no video
 * player and no camera: its Manager gives null for video/3gpp and for capture://video. This class
 * shadows it on the class path and hands out DevicePlayer, which plays and records for real time
 * without showing anything.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    private Manager() {
    }

    /**
     * The camera, at capture://video.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.equals("capture://video")) {
            throw new MediaException("No device for " + locator);
        }
        return new DevicePlayer(null);
    }

    /**
     * A player of the video in the stream, which is read to its end here.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!type.equals("video/3gpp")) {
            throw new MediaException("Unsupported content type " + type);
        }
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            media.write(buffer, 0, read);
        }
        return new DevicePlayer(media.toByteArray());
    }
}
