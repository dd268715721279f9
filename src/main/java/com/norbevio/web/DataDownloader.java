/*
 * Downloads one URL's whole body into memory on a worker thread and hands it to a StreamListener
 * as an in-memory stream. A 120-second watchdog closes the streams and reports through onDone(). A
 * completed download is reported through onStream(), while failures, the timeout and close errors
 * go through onDone(). Every listener call is guarded by the cancelled flag, which the watchdog
 * and cancel() set. start() creates the timer and then the thread; cancel() may come from another
 * thread and closes whatever is open through release().
 */
package com.norbevio.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

import com.norbevio.listeners.StreamListener;

public final class DataDownloader implements Runnable {
    private String url;
    private StreamListener listener;
    
    private ContentConnection connection = null;
    private DataInputStream dataStream = null;
    /**
     * Assigned only when the server gives no length; otherwise it stays null.
     */
    private ByteArrayOutputStream buffer = null;
    private InputStream byteStream = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    
    private boolean cancelled;
    
    public DataDownloader(String url, StreamListener listener) {
        this.url = url;
        this.listener = listener;
        
        cancelled = false;
    }
    
    /**
     * Setting cancelled before release() keeps a close failure inside release() from reaching
     * onDone(), and silences every later report from the worker.
     */
    public final void cancel() {
        cancelled = true;
        release();
    }
    
    public final void start() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public final void run() {
                try {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                    
                    if (dataStream != null) {
                        dataStream.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                    if (buffer != null) {
                        buffer.close();
                    }
                } catch (Exception e) {
                } finally {
                    if (!cancelled) {
                        listener.onDone();
                    }
                    // Reported once: the worker, whose read now fails, stays silent.
                    cancelled = true;
                } // end of try-catch
            } // end of run
        };
        // 120000 ms is 120 s from start(), covering connect and the whole body.
        timer.schedule(timerTask, 120000);
        new Thread(this).start();
    }
    
    /**
     * Catches what download() lets out. That means IOExceptions from the closes in its finally
     * block, and any other exception, such as a ClassCastException when the URL opens a connection
     * that is not a ContentConnection.
     */
    public final void run() {
        try {
            download();
        } catch (Exception e) {
            try {
                if (timer != null) {
                    timer.cancel();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
                
                if (dataStream != null) {
                    dataStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
                
                if (buffer != null) {
                    buffer.close();
                }
                if (!cancelled) {
                    listener.onDone();
                }
                return;
            } catch (Exception exc) {
                if (!cancelled) {
                    listener.onDone();
                }
                return;
            } // end of try-catch
        } // end of primary try-catch
    }
    
    /**
     * Stops the timer and closes everything still referenced, without clearing the fields. A close
     * that throws skips the remaining closes and reports onDone() unless cancelled.
     */
    public final void release() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            
            if (dataStream != null) {
                dataStream.close();
            }
            if (connection != null) {
                connection.close();
            }
            if (buffer != null) {
                buffer.close();
            }
            return;
        } catch (Exception e) {
            if (!cancelled) {
                listener.onDone();
            }
            return;
        } // end of try-catch
    }
    
    /**
     * The full body is read before the listener sees any of it, so memory use grows with the body
     * size.
     */
    private void download() throws IOException {
        try {
            this.connection = (ContentConnection) Connector.open(url);
            this.dataStream = this.connection.openDataInputStream();
            
            byte[] bytes;
            // getLength() gives -1 when the length is unknown. Otherwise, for example with 5000,
            // the body goes into an exact 5000-byte array, and readFully() throws EOFException if
            // the stream ends early, which the catch below reports.
            int len = (int) connection.getLength();
            if (len != -1) {
                bytes = new byte[len];
                dataStream.readFully(bytes);
            } else {
                this.buffer = new ByteArrayOutputStream();
                
                int inp;
                // Reads one byte per call until -1 marks the end of the stream.
                while ((inp = dataStream.read()) != -1) {
                    buffer.write(inp);
                }
                bytes = buffer.toByteArray();
                buffer.close();
            }
            
            // This stream is closed and dropped once onStream() returns, so the listener should
            // read it within that call.
            this.byteStream = new ByteArrayInputStream(bytes);
            if (!cancelled) {
                listener.onStream(byteStream);
            }
            
            if (connection != null) {
                connection.close();
            }
            if (dataStream != null) {
                dataStream.close();
            }
            if (buffer != null) {
                buffer.close();
            }
            byteStream.close();
            this.byteStream = null;
        } catch (IOException exc) {
            // Stops the timer after a failed connect or read, so the watchdog adds no second
            // report.
            try {
                if (timer != null) {
                    timer.cancel();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
                
                if (dataStream != null) {
                    dataStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
            }
            // report the failed download
            if (!cancelled) {
                listener.onDone();
            }
        } finally {
            // Runs on every path, so after a failure the same objects are closed again; an
            // IOException here passes to run(), which reports onDone() unless cancelled.
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            
            if (dataStream != null) {
                dataStream.close();
            }
            if (connection != null) {
                connection.close();
            }
            if (buffer != null) {
                buffer.close();
            }
        }
    }
}
