/*
 * STAND-IN for the phone's media device (see Manager), not part of the app. One player, for a
 * video's bytes or for the camera. A video plays for one millisecond a byte, telling its listeners
 * STARTED at each start and END_OF_MEDIA at its end; the camera records one byte a millisecond
 * into the record stream. Nothing is drawn: the video control only keeps its place and size.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class DevicePlayer implements Player, VolumeControl, VideoControl, RecordControl {

    // The video, or null for the camera
    private final byte[] media;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;

    // Milliseconds played before the current start, and when that start was
    private long playedTime;
    private long startTime;
    // The thread that waits out the current start; replaced at each start, cleared at a stop
    private Thread clock;

    private int level = 100;
    private boolean muted;
    private int displayX, displayY, displayWidth = 176, displayHeight = 144;
    private boolean visible;

    private OutputStream recordStream;
    // When the current recording began (-1: not recording), and the milliseconds recorded
    private long recordStart = -1;
    private long recordedTime;

    DevicePlayer(byte[] media) {
        this.media = media;
    }

    public synchronized void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
            startTime = System.currentTimeMillis();
            clock = new Thread(new Runnable() {
                public void run() {
                    play();
                }
            });
            clock.start();
        }
    }

    /**
     * Runs on the clock thread: tells of the start, waits for the rest of the video and tells of
     * its end, unless a stop came first.
     */
    private void play() {
        notifyListeners(PlayerListener.STARTED, Long.valueOf(getMediaTime()));
        if (media == null) {
            return;
        }
        synchronized (this) {
            long remaining = media.length - playedTime;
            while (clock == Thread.currentThread() && remaining > 0) {
                try {
                    wait(remaining);
                } catch (InterruptedException e) {
                    return;
                }
                remaining = media.length - playedTime - (System.currentTimeMillis() - startTime);
            }
            if (clock != Thread.currentThread()) {
                return;
            }
            clock = null;
            playedTime = media.length;
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.END_OF_MEDIA, Long.valueOf(playedTime));
    }

    private void notifyListeners(String event, Object data) {
        Vector copy;
        synchronized (this) {
            copy = (Vector) listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            ((PlayerListener) copy.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public synchronized void stop() throws MediaException {
        if (state == STARTED) {
            playedTime += System.currentTimeMillis() - startTime;
            state = PREFETCHED;
            clock = null;
            notifyAll();
        }
    }

    public synchronized void deallocate() {
        try {
            stop();
        } catch (MediaException e) {
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        deallocate();
        state = CLOSED;
        listeners.removeAllElements();
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("Not seekable");
    }

    /**
     * In microseconds, as JSR-135 counts.
     */
    public synchronized long getMediaTime() {
        long played = playedTime + (state == STARTED ? System.currentTimeMillis() - startTime : 0);
        return 1000 * (media == null ? played : Math.min(played, media.length));
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return media == null ? TIME_UNKNOWN : 1000L * media.length;
    }

    public String getContentType() {
        return "video/3gpp";
    }

    public void setLoopCount(int count) {
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /**
     * VolumeControl and VideoControl, and for the camera RecordControl too.
     */
    public Control getControl(String type) {
        if (type.endsWith("VolumeControl") || type.endsWith("VideoControl")
                || (media == null && type.endsWith("RecordControl"))) {
            return this;
        }
        return null;
    }

    // VolumeControl

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        return level;
    }

    public int getLevel() {
        return level;
    }

    // VideoControl

    public Object initDisplayMode(int mode, Object container) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        displayX = x;
        displayY = y;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        displayWidth = width;
        displayHeight = height;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // RecordControl

    public synchronized void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public synchronized void startRecord() {
        if (recordStart < 0) {
            recordStart = System.currentTimeMillis();
        }
    }

    public synchronized void stopRecord() {
        if (recordStart >= 0) {
            recordedTime += System.currentTimeMillis() - recordStart;
            recordStart = -1;
        }
    }

    /**
     * Writes the recording, one byte a millisecond, and starts a new one.
     */
    public synchronized void commit() throws IOException {
        stopRecord();
        for (long i = 0; i < recordedTime; i++) {
            recordStream.write((int) (i % 251));
        }
        recordStream.flush();
        recordedTime = 0;
    }
}
