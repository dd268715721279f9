/*
 * Fetches one numbered playlist of a channel over HTTP on a background thread and passes six
 * parallel Vectors of strings and a declared count to a PlaylistLoadingScreen. start arms a
 * 30-second timeout, creates the Vectors and starts a Thread running run; run calls fetchPlaylist,
 * which builds the URL, opens the connection and calls parsePlaylists to fill the Vectors. The
 * cancelled flag is shared by cancel, the timeout and the error paths, and guards every
 * onPlaylistLoaded and onPlaylistError call.
 */
package com.norbevio.web;

import com.norbevio.NorbeVio;
import com.norbevio.ui.PlaylistLoadingScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;

public final class PlaylistLoader implements Runnable {

	// Listener
	private PlaylistLoadingScreen screen;

	// Network Refs
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;
	private HttpConnection connection = null;
	private InputStream stream = null;

	// Global Refs
	private NorbeVio app;

	// Playlist Data
	private Vector titles;
	/**
	 * With titles above, these six Vectors are parallel: index i in each belongs to the i-th
	 * playlist element.
	 */
	private Vector videoIds;
	private Vector owners;
	private Vector urls;
	private Vector thumbnails;
	private Vector userIds;
	/**
	 * Read from the playlists element's first attribute, not counted from the entries, so it can
	 * differ from the Vector sizes.
	 */
	private int playlistCount = 0;
	private int playlistId = 0;
	private String channel;

	// Stop Gap
	private boolean cancelled;

	public PlaylistLoader(PlaylistLoadingScreen psl, NorbeVio app,
			String channelTitle, int playlistId) {
		this.screen = psl;

		cancelled = false;

		this.app = app;
		this.channel = channelTitle;
		this.playlistId = playlistId;
	}

	/**
	 * The thread starts only after all six Vectors exist, since parsePlaylists adds to them.
	 */
	public final void start() {
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			public final void run() {
				timeoutTimer.cancel();
				timeoutTask.cancel();
				timeoutTimer = null;
				timeoutTask = null;

				// The cancelled flag only suppresses the callback. It does not stop the worker
				// thread or close the connection, so it is set here too: a fetch that completes
				// after the timeout reports nothing.
				if (!cancelled) {
					screen.onPlaylistError();
				}
				cancelled = true;
			}
		};
		timeoutTimer.schedule(timeoutTask, 30000);
		titles = new Vector();
		videoIds = new Vector();
		owners = new Vector();
		urls = new Vector();
		thumbnails = new Vector();
		userIds = new Vector();
		new Thread(this).start();
	}

	/**
	 * Only sets the flag; the fetch runs on, but its callbacks are skipped.
	 */
	public final void cancel() {
		cancelled = true;
	}

	/**
	 * onPlaylistLoaded runs only if cancelled is still false after fetchPlaylist returns;
	 * fetchPlaylist's I/O and parse error paths set it after reporting.
	 */
	public final void run() {
		try {
			fetchPlaylist();

			if (!cancelled) {
				screen.onPlaylistLoaded(titles, videoIds, owners, urls,
						thumbnails, userIds, playlistCount);
			}

			// Clean up
			try {
				stream.close();
				stream = null;
			} catch (Exception e) {
			}
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
			}
			// Stopping the timer after delivery keeps the timeout from reporting an error over a
			// loaded playlist; each step has its own try since the timeout may have nulled the
			// fields.
			try {
				timeoutTimer.cancel();
				timeoutTimer = null;
			} catch (Exception e) {
			}
			try {
				timeoutTask.cancel();
				timeoutTask = null;
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// Reached by exceptions fetchPlaylist does not catch itself, such as an unchecked one
			// from Connector.open or the cast to HttpConnection.
			try {
				stream.close();
				stream = null;
			} catch (Exception ex) {
			}
			try {
				connection.close();
				connection = null;
			} catch (Exception ex) {
			}
			try {
				timeoutTimer.cancel();
				timeoutTimer = null;
			} catch (Exception ex) {
			}
			try {
				timeoutTask.cancel();
				timeoutTask = null;
			} catch (Exception ex) {
			}
			if (!cancelled) {
				screen.onPlaylistError();
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
					stream = null;
				} catch (Exception e) {
					if (!cancelled) {
						screen.onPlaylistError();
					}
				}
			}
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (Exception e) {
					if (!cancelled) {
						screen.onPlaylistError();
					}
				}
			}
			try {
				timeoutTimer.cancel();
				timeoutTimer = null;
			} catch (Exception e) {
			}
			try {
				timeoutTask.cancel();
				timeoutTask = null;
			} catch (Exception e) {
			}
		}
	}

	private void fetchPlaylist() {
		StringBuffer urlBuffer = new StringBuffer();
		// Example: channel "music" and id 3 append "?channel=music&id=3" to the LoadLivePlaylist
		// application property; the channel is percent-encoded, so "Funny Pets" goes as
		// "Funny%20Pets".
		urlBuffer.append(app.getAppProperty("LoadLivePlaylist"));
		urlBuffer.append("?channel=");
		urlBuffer.append(CommentPoster.encode(channel));
		urlBuffer.append("&id=");
		urlBuffer.append(playlistId);
		String url = urlBuffer.toString();

		try {
			// No request method is set, so the connection uses the HttpConnection default, GET.
			connection = (HttpConnection) Connector.open(url);
			stream = connection.openInputStream();
			parsePlaylists();
		} catch (IOException ioe) {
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
			}
			// Only the Timer is cancelled; the fields stay set for run's cleanup to cancel and
			// null.
			timeoutTimer.cancel();
			if (!cancelled) {
				screen.onPlaylistError();
			}
			// Reported here, so run() reports nothing more.
			cancelled = true;
		} finally {
			if (stream != null) {
				try {
					stream.close();
					stream = null;
				} catch (Exception e) {
					timeoutTimer.cancel();
					if (!cancelled) {
						screen.onPlaylistError();
					}
				}
			}
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (Exception e) {
					timeoutTimer.cancel();
					if (!cancelled) {
						screen.onPlaylistError();
					}
				}
			}
		}
	}

	/**
	 * Expects a norbevio root and a playlists element whose first attribute is the count; each
	 * playlist child gives six attributes taken by position: title, video id, owner, url,
	 * thumbnail, user id.
	 */
	private void parsePlaylists() {
		Reader reader = null;
		try {
			KXmlParser parser = new KXmlParser();
			reader = new InputStreamReader(stream);
			parser.setInput(reader);

			// Read past document header
			parser.nextTag();

			// Read past document root node
			parser.require(KXmlParser.START_TAG, null, "norbevio");
			parser.nextTag();

			// Playlists element carries the playlist count
			parser.require(KXmlParser.START_TAG, null, "playlists");
			// A missing or non-numeric count makes parseInt throw, and the catch below turns that
			// into onPlaylistError.
			playlistCount = Integer.parseInt(parser.getAttributeValue(0));

			// Read each playlist node
			while (parser.nextTag() == KXmlParser.START_TAG) {
				if (parser.getName().equals("playlist")) {
					titles.addElement(parser.getAttributeValue(0));
					videoIds.addElement(parser.getAttributeValue(1));
					owners.addElement(parser.getAttributeValue(2));
					urls.addElement(parser.getAttributeValue(3));
					thumbnails.addElement(parser.getAttributeValue(4));
					userIds.addElement(parser.getAttributeValue(5));
					// Moves to the playlist end tag; non-whitespace text inside a playlist makes
					// nextTag throw.
					parser.nextTag();
				} else {
					// Unknown child elements are skipped with their whole content.
					parser.skipSubTree();
				}
			}

			// Close root nodes
			parser.require(KXmlParser.END_TAG, null, "playlists");
			parser.nextTag();
			parser.require(KXmlParser.END_TAG, null, "norbevio");
		} catch (Exception e) {
			try {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ex) {
						if (!cancelled) {
							screen.onPlaylistError();
						}
					}
				}
				if (stream != null) {
					try {
						stream.close();
						stream = null;
					} catch (Exception ex) {
						if (!cancelled) {
							screen.onPlaylistError();
						}
					}
				}
				if (connection != null) {
					try {
						connection.close();
						connection = null;
					} catch (Exception ex) {
						if (!cancelled) {
							screen.onPlaylistError();
						}
					}
				}
			} catch (Exception ex) {
				if (!cancelled) {
					screen.onPlaylistError();
				}
			}
			if (!cancelled) {
				screen.onPlaylistError();
			}
			// Reported here, so run() reports nothing more.
			cancelled = true;
		}

	}
}
