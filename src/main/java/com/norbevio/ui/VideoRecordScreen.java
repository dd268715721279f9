package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/*
 * Video recording screen uses the Mobile Media API to capture and encode video.
 */
public final class VideoRecordScreen
extends BaseScreen
implements Runnable {
    
    private Player player = null;                         // System player
    private VideoControl videoControl = null;             // MMAPI's video control
    private RecordControl recordControl = null;           // MMAPI's record control
    private ByteArrayOutputStream recordBuffer;           // Buffer to write captured video into
    private long startTime =  0;                          // Start time of recording
    private String elapsedText;                           // Elapsed recording time
    private byte[] previewData;                           // Preview data passed to the upload form
    /**
     * Set in startRecording and cleared by stopRecording; selects the recording branch in paint
     * and keyPressed.
     */
    private boolean recording = false;                    // Is recording?
    /**
     * Set by the first paint after recording starts and not cleared in this class; the left soft
     * key starts recording while it is false and stops it once it is true.
     */
    private boolean overlayDrawn = false;                 // Whether the recording overlay has been drawn
    private NorbeVio app;
    /**
     * Also the stop signal for run(): the loop continues while this is its own thread, so setting
     * it to null, or to a new thread, ends it after the current one-second sleep.
     */
    private Thread recordThread;
    /**
     * While true the left soft key is ignored; this class only ever sets it to false.
     */
    private boolean locked;

    /**
     * Set up the screen and start the camera preview.
     */
    public VideoRecordScreen(NorbeVio a) {
        super();
        
        // Sets the default state variables
        recordThread = null;
        // Receives the encoded video through setRecordStream and is handed to the upload form
        // after commit.
        recordBuffer = new ByteArrayOutputStream();
        
        // Set application pointer
        app = a;
        
        // Set the canvas type
        setFullScreenMode(true);
        
        // Not locked
        locked = false;
        
        // startPreview swallows its own exceptions, so player can still be null after
        // construction.
        startPreview();
    }
   
    /**
     * The user is switching to another screen.
     */
    protected final void hideNotify(){
        try {
            if (player != null) {
                // Clearing the thread reference ends the timer loop; the player is only stopped,
                // so showNotify can start it again.
                recordThread = null;
                player.stop();
            }
        }
        catch (Exception e) {
            // Do nothing
        }
    }
    
    /**
     * The user is returning to the screen.
     */
    protected final void showNotify() {
        try {
            // With a null player this throws, and the catch leaves the screen without preview or
            // timer thread.
            if (player.getState () != Player.STARTED) {
                // Resume the player
                player.start();
                
                // Start the recording thread again, which only times a recording
                if (recording) {
                    recordThread = new Thread(this);
                    recordThread.start();
                }
            }
        }
        catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Called when a key is pressed.
     * @param key the pressed key
     */
    protected final void keyPressed(int key) {
    	// Whatever happens here, the finally block leaves for the main menu.
    	if ( getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
            try {
                // Leaving mid-recording still stops and commits the recorder, but the captured
                // data is then reset and dropped instead of uploaded.
                if (recording) {
                    // Stop the recording thread and close player
                    recordThread = null;
                    videoControl.setVisible(false);
                    recordControl.stopRecord();
                    recordControl.commit();
                    player.stop();
                    player.deallocate();
                    player.close();
                    recordBuffer.reset();
                    recordBuffer = null;
                    player = null;
                    recordControl = null;
                } 
                else {
                    // Stop the recording thread and close player
                    stopRecording(); 
                    recordThread = null;
                    recordBuffer = null;
                    player = null;
                    recordControl = null;
                }
            }
            catch (Exception e) {
                app.showError("keypressed " + e.toString());
            }
            finally {
                // A player that failed to stop is still closed, so the camera is released
                if (player != null) player.close();
                app.display.setCurrent(new MainMenu(app));
            }
        } else {
            // The left soft key is ignored while locked.
            if ((getKeyName(key).equals("SOFT1") || getKeyName(key).equals("KEY_SOFTKEY1") || getKeyName(key).equals("Left selection key") || key == -6) && !locked) {
                if (!overlayDrawn) {
                    startRecording();
                }
                else {
                    stopRecording();
                }
            }
        }
    }
 
    /**
     * Startup the camera preview. 
     */
    private void startPreview() {
        try {
            // A new capture player is only opened when no recording and no timer thread are
            // active.
            if (!recording && recordThread == null) {
                // Reset previous recording data
                recordBuffer.reset();
            
                // Open up a player
                player = Manager.createPlayer("capture://video");
                // The player must be realized before getControl can return its controls.
                player.realize();
                
                // Get the record control for the player
                recordControl = (RecordControl)player.getControl("RecordControl");
                
                // Get the video control for the player
                videoControl = (VideoControl)player.getControl("VideoControl");              
                // initDisplayMode must come before any other VideoControl call; USE_DIRECT_VIDEO
                // draws the preview straight onto this canvas.
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                videoControl.setVisible(true);
                videoControl.setDisplaySize(320, 240);
            
                // Position the video at the bottom left of the screen
                int videoX = 0; 
                // Uses the height the device reports rather than the requested 240; on a 320 px
                // high screen with a 240 px preview, y is 80.
                int videoY = getHeight() - videoControl.getDisplayHeight();
                videoControl.setDisplayLocation(videoX, videoY);

                // Set the stream the player will write to
                recordControl.setRecordStream(recordBuffer);
                
                // Start the preview
                player.prefetch();
                // The stream is attached before start; nothing is written to it until startRecord.
                player.start();
            }
        }
        catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Start the video recording.
     */
    private void startRecording() {
        // Needs the record control and stream set up by startPreview; without a camera there is
        // none, and the error is shown instead.
        if (recordControl == null) {
            app.display.setCurrent(new MessageScreen(app, "Record Error", "Error recording video!"));
            return;
        }
        recordControl.startRecord();
        repaint();
        recording = true;
        locked = false;
        // Base for the elapsed time shown by run().
        startTime = System.currentTimeMillis();
        
        // Start the recording thread
        recordThread = new Thread(this);
        recordThread.start();
    }
  
    /**
     * Stop the video recording. 
     */
    private void stopRecording() {
        // Not recording: close the preview player without committing; recordControl is left as is.
        if (!recording) {
           try {
              // Recording is now canceled
              recording = false;
              
              // Kill the recording thread
              recordThread = null;
              videoControl.setVisible(false);
              player.stop();
              player.deallocate();
              player.close();
              player = null;
              return;
           } catch (Exception ex) {
               // The camera is released even when stopping it fails.
               if (player != null) player.close();
               app.display.setCurrent(new MessageScreen(app, "Record Error", "Error recording video!"));
           }
        } else {
           try {
              // Recording complete
              recording = false;
              recordThread = null;
              videoControl.setVisible(false);
              recordControl.stopRecord();
              // commit finishes writing the captured video into recordBuffer before the buffer is
              // handed on.
              recordControl.commit();
              player.stop();
              player.deallocate();
              player.close();
              player = null;
              recordControl = null;
              app.display.setCurrent(new VideoUploadForm(app, recordBuffer, previewData));
           } catch (Exception ex) {
               app.display.setCurrent(new MessageScreen(app, "Record Error", "Error recording video!"));
           }
           finally {
                  // recording ends false even when stopping fails, and the camera is released.
                  recording = false;
                  if (player != null) player.close();
           }
        }
    }

    /**
     * Draw elapsed recording time.
     */
    public final void run() {
        while (recordThread == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            // Whole seconds since startTime; 75,000 ms gives 75 s, shown as 1:15.
            long elapsedTime = (now - startTime) / 1000;
            
            long minutes = elapsedTime/60;
            elapsedText = String.valueOf(minutes);
            long seconds = elapsedTime%60;

            // Time elapsed more than 30 seconds - stop recording
            if (seconds > 30) {
                // seconds is the remainder after whole minutes, so the limit is checked within
                // each minute; at 31 s elapsed recording stops.
                stopRecording();
            }
            else {
                // Seconds below ten get a leading zero, so 65 s shows as 1:05.
                elapsedText = elapsedText + ((seconds < 10) ? ":0" : ":") + seconds;
            
                repaint();
            
                try {
                    // One display update per second.
                    Thread.sleep(1000);  // 1 second
                }
                catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }
    
    /**
     * Paint the header, back/record button and labels.
     */
    protected final void paint(Graphics g) {
        // RECORDING
        if (recording) {
            // Display the STOP and BACK customization to the user
            if (!overlayDrawn) {
                // Display the page title and menu avatar
                drawHeaderAndImage(g, app.getAvatar());
                
                // Draw bottom menu (to the left - 'stop' and to the right - 'back')
                drawFooterWithHeight(g, app.getString("back"), app.getString("stop"), app.getMenuColor(), app.getTextColor());
                
                // Draw the timer
                drawCenteredLabel(g, elapsedText);
                
                // After this first recording frame only the timer label is redrawn, and the left
                // soft key now stops recording.
                overlayDrawn = true;
            }
            else
                // Draw the timer
                drawCenteredLabel(g, elapsedText);
        }
        else {
            // Display the RECORD and BACK customization to the user
            drawHeaderAndImage(g, app.getAvatar());
        
            // Draw bottom menu (to the left - 'record' and to the right - 'back')
            drawFooter(g, app.getString("back"), app.getString("record"), app.getMenuColor(), app.getTextColor());
        }
    }
}
