/*
 * Downloads an image from a URL on a background thread and passes the decoded Image to an
 * ImageListener. startLoad arms a 30-second Timer and starts a Thread running run, which calls
 * download to read and decode the bytes, then calls onImage, or onCancel when an exception escapes
 * download. The connection, stream, byte buffer, timer fields and cancelled flag are shared by the
 * worker thread, the timer thread and any caller of cancelLoad, and each of these paths closes
 * whichever resources are non-null.
 */
package com.norbevio.web;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Image;

import com.norbevio.listeners.ImageListener;

public final class ImageLoader implements Runnable {

	private ContentConnection connection = null;
	private DataInputStream dis = null;
	private ByteArrayOutputStream baos = null;
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;

	private String url;
	private Image image = null;

	private ImageListener listener;

	// Set by cancelLoad and by the timeout: the listener hears nothing more
	private boolean cancelled;

	public ImageLoader(String url, ImageListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/**
	 * download reads url when it opens the connection, so a new value applies to any download that
	 * has not yet opened its connection.
	 */
	public final void setUrl(String value) {
		this.url = value;
	}

	public final void startLoad() {
		// Cleared so a loader reused after a cancel or timeout can deliver again; each call builds
		// a new Timer and thread.
		cancelled = false;
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			// Runs on the timer thread after 30000 ms: it closes whatever is open, then in finally
			// calls onCancel even if a close threw, and sets cancelled so run skips onImage.
			public final void run() {
				try {
					timeoutTimer.cancel();
					timeoutTask.cancel();
					timeoutTimer = null;
					timeoutTask = null;
					if (dis != null) {
						dis.close();
					}
					if (connection != null) {
						connection.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
				} finally {
					listener.onCancel();
					cancelled = true;
				}
			}
		};
		timeoutTimer.schedule(timeoutTask, 30000);
		new Thread(this).start();
	}

	/**
	 * image is delivered only while cancelled is false; if download absorbed an IOException
	 * itself, it returns without setting image and onImage still runs unless cancelled.
	 */
	public final void run() {
		try {
			download();
			if (!cancelled) {
				listener.onImage(image);
			}
			image = null;

			// Clean up
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (Exception e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
					dis = null;
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (Exception e) {
				}
			}
			if (timeoutTimer != null) {
				try {
					timeoutTimer.cancel();
					timeoutTimer = null;
				} catch (Exception e) {
				}
			}
			if (timeoutTask != null) {
				try {
					timeoutTask.cancel();
					timeoutTask = null;
				} catch (Exception e) {
				}
			}
		} catch (Exception ioe) {
			// Any exception escaping download ends here, including one from createImage or from a
			// close in its finally; everything is closed and onCancel follows unless cancelled is
			// set.
			try {
				// Clean up
				if (connection != null) {
					try {
						connection.close();
						connection = null;
					} catch (Exception e) {
					}
				}
				if (dis != null) {
					try {
						dis.close();
						dis = null;
					} catch (Exception e) {
					}
				}
				if (baos != null) {
					try {
						baos.close();
						baos = null;
					} catch (Exception e) {
					}
				}
				if (timeoutTimer != null) {
					try {
						timeoutTimer.cancel();
						timeoutTimer = null;
					} catch (Exception e) {
					}
				}
				if (timeoutTask != null) {
					try {
						timeoutTask.cancel();
						timeoutTask = null;
					} catch (Exception e) {
					}
				}
				if (!cancelled) {
					listener.onCancel();
				}
			} catch (Exception e) {
				if (!cancelled) {
					listener.onCancel();
				}
			}
		}
	}

	/**
	 * Sets cancelled first so a worker finishing meanwhile skips onImage, then closes resources
	 * and cancels the timer so a timeout not yet started does not call onCancel.
	 */
	public final void cancelLoad() {
		cancelled = true;

		try {
			// Clean up
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (Exception e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
					dis = null;
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (Exception e) {
				}
			}
			if (timeoutTimer != null) {
				try {
					timeoutTimer.cancel();
					timeoutTimer = null;
				} catch (Exception e) {
				}
			}
			if (timeoutTask != null) {
				try {
					timeoutTask.cancel();
					timeoutTask = null;
				} catch (Exception e) {
				}
			}
		} catch (Exception ioe) {
			listener.onCancel();
		}
	}

	private void download() throws IOException {

		try {
			// Open an input stream for the request.
			connection = (ContentConnection) Connector.open(url);
			dis = connection.openDataInputStream();

			int imageLength = (int) connection.getLength();
			byte[] raw = null;

			// A length of -1 means the size is unknown.
			switch (imageLength) {
			case -1:
				baos = new ByteArrayOutputStream();
				int ch;
				while ((ch = dis.read()) != -1) {
					baos.write(ch);
				}
				raw = baos.toByteArray();
				baos.close();

				break;

			default:
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int remaining = imageLength;

				// Now read in the image.
				while (remaining > 0) {
					// Reads at most 1024 bytes and never past the declared length: if each read
					// fills its request, 2500 bytes arrive as 1024, 1024 and 452.
					int read = dis.read(buffer, 0,
							Math.min(buffer.length, remaining));
					if (read == -1) {
						// The stream ended short of the declared length; the catch below absorbs
						// this like any IOException.
						throw new EOFException();
					}
					baos.write(buffer, 0, read);
					remaining -= read;
				}
				raw = baos.toByteArray();
				baos.close();

				break;
			}

			if (connection != null) {
				connection.close();
				connection = null;
			}

			if (dis != null) {
				dis.close();
			}

			if (baos != null) {
				baos.close();
			}

			image = Image.createImage(raw, 0, raw.length);
		} catch (IOException e) {
			// An IOException stops here: the timer is cancelled and resources closed, and download
			// returns without setting image; onCancel is called only if one of these closes
			// throws.
			try {
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				if (timeoutTask != null) {
					timeoutTask.cancel();
				}
				if (dis != null) {
					dis.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception ex) {
				listener.onCancel();
			}
		} finally {
			// Runs on every exit, nulling the timer fields so later cleanup skips them; a close
			// that throws here propagates to run's catch.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
			if (dis != null) {
				dis.close();
			}
			if (connection != null) {
				connection.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

}
