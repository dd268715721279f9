/*
 * Sends a request to the WebSettings address to delete one video and reports the outcome to a
 * TextListener. The constructor rejects a null listener, arms a one-minute timeout and starts this
 * thread. run builds a GET URL from the WebSettings application property, the user name and the
 * video id, then calls readResponse, which sets success and errorMessage from the message
 * elements; run then calls onReady or onText. The cancelled flag, set by cancel and by the
 * timeout, keeps run from calling the listener after either.
 */
package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.TextListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

public final class VideoDeleter extends Thread {
	private String videoId;

	// Listener

	private TextListener listener;

	// Network Refs

	private HttpConnection connection = null;
	private InputStream stream = null;
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;

	// Global Refs

	private NorbeVio app;

	private boolean cancelled;

	// Flags

	private boolean success;

	private String errorMessage;

	/**
	 * The constructor arms the timeout and starts the thread, so the request is under way before
	 * the caller holds the object.
	 */
	public VideoDeleter(TextListener listener, NorbeVio app, String videoId) {
		if (listener == null) {
			throw new IllegalArgumentException("Listener cannot be null");
		}

		this.listener = listener;
		this.app = app;
		this.videoId = videoId;
		cancelled = false;

		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			public final void run() {
				timeoutTimer.cancel();
				timeoutTask.cancel();
				timeoutTimer = null;
				timeoutTask = null;

				try {
					if (connection != null) {
						connection.close();
						connection = null;
					}

					if (stream != null) {
						stream.close();
						stream = null;
					}
				} catch (Exception e) {
				} finally {
					if (!cancelled) {
						listener.onText("Network Error");
					}
					// Reported once: the worker, whose read now fails, stays silent.
					cancelled = true;
				}
			}
		};
		timeoutTimer.schedule(timeoutTask, 60 * 1000);
		start();
	}

	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Any exception, including a response of another shape, only replaces errorMessage; success
	 * keeps whatever the last message read before the failure set.
	 */
	private void readResponse() {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new InputStreamReader(stream));

			// Read past document header
			parser.nextTag();

			parser.require(KXmlParser.START_TAG, null, "norbevio");
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "messages");

			while (parser.nextTag() == KXmlParser.START_TAG) {
				if (parser.getName().equals("message")) {
					if (parser.getAttributeValue(0).equals("error")) {
						success = false;
						errorMessage = parser.getAttributeValue(1);
						parser.skipSubTree();
					} else {
						success = true;
						parser.skipSubTree();
					}
				}
			}
			parser.require(KXmlParser.END_TAG, null, "messages");
			parser.nextTag();
			parser.require(KXmlParser.END_TAG, null, "norbevio");
		} catch (Exception e) {
			errorMessage = "Error Reading Response!";
		}
	}

	public final void run() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(app.getAppProperty("WebSettings"));
		strBuffer.append("?type=videos&sessionid=");
		// The user name goes percent-encoded as the sessionid parameter; videoId is appended
		// unencoded.
		strBuffer.append(CommentPoster.encode(app.getUsername()));
		strBuffer.append("&id=");
		strBuffer.append(videoId);
		strBuffer.append("&action=delete");
		String targetURL = strBuffer.toString();

		try {
			connection = (HttpConnection) Connector.open(targetURL);
			connection.setRequestMethod(HttpConnection.GET);
			stream = connection.openInputStream();

			readResponse();

			stream.close();
			stream = null;
			connection.close();
			connection = null;

			// The timer is cancelled before the cancelled check, so a cancelled delete also stops
			// the timeout; the try absorbs the timer fields the timeout has already nulled.
			try {
				timeoutTimer.cancel();
				timeoutTimer = null;
				timeoutTask.cancel();
				timeoutTask = null;
			} catch (Exception e) {
			}

			if (cancelled) {
				return;
			}

			// success is false both for an error message and for a response without any message;
			// in the latter case errorMessage is null or the parse-failure text.
			if (!success) {
				listener.onText(errorMessage);
			} else {
				listener.onReady();
			}
		} catch (Exception e) {
			// Failures opening, reading or closing land here: everything is tidied and a fixed
			// network error is reported unless cancelled.
			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}

				if (stream != null) {
					stream.close();
					stream = null;
				}
			} catch (Exception e2) {
			}
			try {
				timeoutTimer.cancel();
				timeoutTimer = null;
				timeoutTask.cancel();
				timeoutTask = null;
			} catch (Exception e2) {
			}

			if (!cancelled) {
				listener.onText("Network Error");
			}
		}
	}
}
