/*
 * STAND-IN for the phone's media device (see javax.microedition.media.Manager), not part of the
 * app: JSR-135's record control, which MicroEmulator lacks, with the members the app calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
