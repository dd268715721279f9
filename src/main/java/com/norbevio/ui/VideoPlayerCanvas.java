/*
 * Plays a list of videos back to back. Each URL is downloaded with DataDownloader and the stream
 * it returns is played through an MMAPI Player, with a header, the title, a six-button control bar
 * and status text drawn around the video. The constructor starts the download of URL 0. onStream
 * stores each arriving stream in one of two slots, stream or nextStream, and the firstActive and
 * secondActive flags mark which slot is playing. When a player reports STARTED, playerUpdate
 * starts the download of the next URL. On END_OF_MEDIA, startBuffering switches slots and starts
 * the next player, or polls until the next stream arrives. The stopping flag is shared by the
 * download callbacks, the worker threads and the key handler; once it is set, arriving or waiting
 * streams are closed instead of played.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.ResultListener;
import com.norbevio.listeners.StreamListener;
import com.norbevio.web.DataDownloader;
import com.norbevio.web.FriendAddRequest;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * The Class VideoPlayerCanvas.
 */
public final class VideoPlayerCanvas extends Canvas implements PlayerListener,
		StreamListener, ResultListener {


	/** The player. */
	private Player player;

	/** The video control. */
	private VideoControl videoControl;

	/** The app. */
	private NorbeVio app;

	/** The width. */
	private int width;

	/** The height. */
	private int height;

	/** The image. */
	private Image image;

	/** The font. */
	private static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	/** The bar height. */
	private int barHeight;

	/** The header height. */
	private int headerHeight;

	/** The stream. */
	private InputStream stream;

	/** The next stream. */
	private InputStream nextStream;

	/** The stream pending. */
	private boolean streamPending;

	/** The first active. */
	private boolean firstActive;

	/** The second active. */
	private boolean secondActive;

	/** The title. */
	private String title;

	/** The video ids. */
	private Vector videoIds;

	/** The urls. */
	private Vector urls;

	/** The video titles. */
	private Vector videoTitles;

	/** The uploaders. */
	private Vector uploaders;

	/** The user ids. */
	private Vector userIds;

	/** The index. */
	private int index;

	/** The count. */
	private int count;

	/** The loader. */
	private DataDownloader loader;

	/** The loading. */
	private boolean loading;

	/** The stopping. */
	private boolean stopping;

	/** True for a friend's playlist, which returns to the friends list. */
	private boolean local;

	/** The poll task. */
	private Runnable pollTask;

	/** The volume control. */
	private VolumeControl volumeControl;

	/** The volume. */
	private int volume;

	/** The needs repaint. */
	private boolean needsRepaint;

	/** The buffering is shown. */
	private boolean bufferingVisible;

	/** The stream task. */
	private Runnable streamTask;

	/** The selected button. */
	private int selectedButton;

	/** The chat selected. */
	private boolean chatSelected;

	/** The add friend selected. */
	private boolean addFriendSelected;

	/** The share selected. */
	private boolean shareSelected;

	/** The play pause selected. */
	private boolean playPauseSelected;

	/** The volume plus selected. */
	private boolean volumePlusSelected;

	/** The volume minus selected. */
	private boolean volumeMinusSelected;

	/** The paused. */
	private boolean paused;

	/** The ignore start. */
	private boolean ignoreStarted;

	/** The show by line. */
	private boolean showByLine;

	/** The adding friend. */
	private boolean addingFriend;

	/** The friend request finished. */
	private boolean friendRequestFinished;

	/** The friend request bad. */
	private boolean friendRequestBad;

	/** Set when the last video starts: it stands at index, not index - 1, and its end finishes. */
	private boolean lastPlaying;

	/**
	 * Instantiates a new video player canvas.
	 * 
	 * @param app
	 *            the app
	 * @param title
	 *            the title
	 * @param videoIds
	 *            the video ids
	 * @param urls
	 *            the urls
	 * @param videoTitles
	 *            the video titles
	 * @param uploaders
	 *            the uploaders
	 * @param userIds
	 *            the user ids
	 */
	public VideoPlayerCanvas(NorbeVio app, String title, Vector videoIds,
			Vector urls, Vector videoTitles, Vector uploaders, Vector userIds) {
		this.app = app;
		this.title = title;
		this.videoIds = videoIds;
		this.urls = urls;
		this.videoTitles = videoTitles;
		this.uploaders = uploaders;
		this.userIds = userIds;
		// With local false, finish returns to the playlist menu rather than the friends list.
		local = false;
		// The volume level is stored on the app through getVolume and setVolume, so each new
		// player opens at the last level used.
		volume = app.getVolume();
		addingFriend = false;
		friendRequestFinished = false;
		friendRequestBad = false;
		chatSelected = true;
		addFriendSelected = false;
		shareSelected = false;
		playPauseSelected = false;
		volumePlusSelected = false;
		volumeMinusSelected = false;
		paused = false;
		ignoreStarted = false;
		selectedButton = 1;
		stopping = false;
		// urls must not be empty, or elementAt(0) below throws ArrayIndexOutOfBoundsException.
		// videoIds, videoTitles, uploaders and userIds are read with the same index, so each must
		// be at least as long as urls.
		count = urls.size();
		index = 0;
		loading = false;
		// The download of the first URL starts at once. This canvas is passed as the listener, and
		// its onStream and onDone methods handle the outcome.
		loader = new DataDownloader(urls.elementAt(index).toString(), this);
		loader.start();
		setFullScreenMode(true);
	}

	/**
	 * Instantiates a new video player canvas.
	 * 
	 * @param app
	 *            the app
	 * @param title
	 *            the title
	 * @param videoIds
	 *            the video ids
	 * @param urls
	 *            the urls
	 * @param videoTitles
	 *            the video titles
	 * @param uploaders
	 *            the uploaders
	 * @param userIds
	 *            the user ids
	 * @param local
	 *            true for a friend's playlist
	 */
	public VideoPlayerCanvas(NorbeVio app, String title, Vector videoIds,
			Vector urls, Vector videoTitles, Vector uploaders, Vector userIds,
			boolean local) {
		this.app = app;
		this.title = title;
		this.videoIds = videoIds;
		this.urls = urls;
		this.videoTitles = videoTitles;
		this.uploaders = uploaders;
		this.userIds = userIds;
		// Apart from taking local from the caller, this constructor sets the same starting state
		// as the one above.
		this.local = local;
		addingFriend = false;
		friendRequestFinished = false;
		friendRequestBad = false;
		chatSelected = true;
		addFriendSelected = false;
		shareSelected = false;
		playPauseSelected = false;
		volumePlusSelected = false;
		volumeMinusSelected = false;
		paused = false;
		ignoreStarted = false;
		selectedButton = 1;
		stopping = false;
		count = urls.size();
		index = 0;
		loading = false;
		volume = app.getVolume();
		loader = new DataDownloader(urls.elementAt(index).toString(), this);
		loader.start();
		setFullScreenMode(true);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#hideNotify()
	 */
	protected final void hideNotify() {
		// When the canvas is hidden, playback is halted and paused is set, so the control bar
		// shows the play icon and the play/pause button resumes. Any error is ignored.
		try {
			if (player != null) {
				paused = true;
				player.stop();
			}
		} catch (Exception e) {

		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	protected final void showNotify() {
		// ignoreStarted is set before start(), so the STARTED event this causes is not taken as a
		// new video starting, which would advance index and begin another download. Before any
		// player exists, player is null and the resulting NullPointerException is caught, so
		// nothing happens. showByLine makes the next title paint show the video that is playing.
		try {
			if (player.getState() != Player.STARTED) {
				ignoreStarted = true;
				player.start();
				paused = false;
				showByLine = true;
			}
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see com.norbevio.listeners.StreamListener#onDone()
	 */
	public final void onDone() {
		// stopping is set before the player is released, so the worker threads and any later
		// onStream call close their streams instead of starting a player.
		stopping = true;
		stopPlayer();
		app.display.setCurrent(new MessageScreen(app, "Download Error",
				"Error downloading Video"));
	}

	/* (non-Javadoc)
	 * @see javax.microedition.media.PlayerListener#playerUpdate(javax.microedition.media.Player, java.lang.String, java.lang.Object)
	 */
	public final void playerUpdate(Player player, String event, Object instData) {
		if (event == PlayerListener.STARTED) {
			// Restarts after a pause or a resume set ignoreStarted, and this handler clears that
			// flag so later starts count again. While stopping, no further download is started.
			if (stopping || ignoreStarted) {
				ignoreStarted = false;
			} else {
				// Example: with count 3 and index 0, index becomes 1 and the second URL is
				// fetched. When index is already count - 1, nothing is left to fetch and the
				// end of this last video finishes.
				if (count > (index + 1)) {
					index++;
					// streamPending stays false until onStream delivers the stream that was just
					// requested. startBuffering checks it to decide whether to play now or to
					// poll.
					streamPending = false;
					loader = new DataDownloader(urls.elementAt(index).toString(),
							this);
					loader.start();
					// needsRepaint makes paint redraw only the control bar, which leaves the video
					// area alone.
					needsRepaint = true;
					repaint();
				} else {
					// The last video is now playing, so its END_OF_MEDIA ends the whole session
					// through finish.
					lastPlaying = true;
				}
			}
		} else if (event == PlayerListener.END_OF_MEDIA && lastPlaying) {
			finish();
		} else if (event == PlayerListener.END_OF_MEDIA) {
			// The two branches are the same: the finished player and its stream are released, and
			// startBuffering moves to the other slot. If neither slot is active, nothing happens.
			try {
				if (firstActive) {
					stopPlayer();
					System.gc();
					startBuffering();
				} else if (secondActive) {
					stopPlayer();
					System.gc();
					startBuffering();
				}
			} catch (Exception e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.norbevio.listeners.StreamListener#onStream(java.io.InputStream)
	 */
	public final void onStream(InputStream newStream) {
		// streamPending is set before the stopping check, so a poll thread waiting in
		// startBuffering leaves its loop even during shutdown.
		streamPending = true;
		if (stopping) {
			// Each stream is closed in its own try block, so a null or failing stream does not
			// stop the other from being closed.
			try {
				stream.close();
				stream = null;
			} catch (Exception ex) {
			}
			try {
				nextStream.close();
				nextStream = null;
			} catch (Exception ex) {
			}
		} else {
			// Only the first video starts playing straight from onStream. Later streams are only
			// stored here, and startBuffering plays them when the current video ends.
			if (index == 0) {
				stream = newStream;
				firstActive = true;
				secondActive = false;
				bufferingVisible = true;
				// A separate thread repaints, waits one second and then builds the player, so the
				// blocking realize and prefetch calls stay off the callback thread. If stopping
				// was set during the wait, the thread closes both streams instead.
				streamTask = new Runnable() {
					public final void run() {
						repaint();
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						bufferingVisible = true;
						if (!stopping) {
							createAndStartPlayer();
						} else {
							try {
								if (stream != null) {
									stream.close();
									stream = null;
								}
								if (nextStream != null) {
									nextStream.close();
									nextStream = null;
								}
							} catch (Exception ex) {
							}
						}
					}
				};
				new Thread(streamTask).start();
			} else {
				// The new stream goes into whichever slot is not playing. Example: video 0 plays
				// from stream (firstActive), so video 1 lands in nextStream. After the swap
				// secondActive is set, so video 2 lands in stream again.
				if (!firstActive) {
					stream = newStream;
				} else if (!secondActive) {
					nextStream = newStream;
				}
			}
		}
	}

	/**
	 * Start buffering.
	 */
	private void startBuffering() {
		// Called after a video ends. If the next stream is already here, the active slot is
		// flipped and a player is started after a one-second pause. Otherwise a poll thread waits
		// for the stream. Nothing is done once stopping is set.
		if (!stopping) {
			if (streamPending) {
				// Flipping before the thread runs is required, because createAndStartPlayer reads
				// whichever slot is active at that moment.
				if (firstActive) {
					firstActive = false;
					secondActive = true;
				} else if (secondActive) {
					secondActive = false;
					firstActive = true;
				}
				bufferingVisible = true;
				streamTask = new Runnable() {
					public final void run() {
						repaint();
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						bufferingVisible = true;
						if (!stopping) {
							createAndStartPlayer();
						} else {
							try {
								if (stream != null) {
									stream.close();
									stream = null;
								}
								if (nextStream != null) {
									nextStream.close();
									nextStream = null;
								}
							} catch (Exception ex) {
							}
						}
					}
				};
				new Thread(streamTask).start();
			} else {
				// The stream has not arrived yet. The poll thread checks every 500 ms and then
				// calls startBuffering again, which now takes the branch above. finish sets
				// streamPending to true so this loop also ends on shutdown.
				loading = false;
				repaint();
				pollTask = new Runnable() {
					public final void run() {
						// Wait until the next stream has arrived
						while (!streamPending) {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
							}
						}
						if (!stopping) {
							startBuffering();
						} else {
							try {
								if (stream != null) {
									stream.close();
									stream = null;
								}
								if (nextStream != null) {
									nextStream.close();
									nextStream = null;
								}
							} catch (Exception ex) {
							}
						}
					}
				};
				new Thread(pollTask).start();
			}
		}
	}

	/**
	 * Result of the FriendAddRequest started from the add-friend button. drawFriendStatus reads
	 * these flags on the next paint.
	 */
	public final void onSuccess() {
		friendRequestBad = false;
		friendRequestFinished = true;
		repaint();
	}

	public final void onFailure() {
		friendRequestBad = true;
		friendRequestFinished = true;
		repaint();
	}

	protected final void keyPressed(int keyCode) {
		// getKeyName strings depend on the implementation, so several names for the soft keys are
		// matched, along with the raw codes -6 and -7. The left soft key does nothing.
		if ((getKeyName(keyCode).equals("SOFT1"))
				|| (getKeyName(keyCode).equals("KEY_SOFTKEY1"))
				|| (getKeyName(keyCode).equals("Left selection key"))) {
			// Left soft key is ignored
		} else if (keyCode == -6) {
			return;
		} else if ((getKeyName(keyCode).equals("SOFT2"))
				|| (getKeyName(keyCode).equals("KEY_SOFTKEY2"))
				|| (getKeyName(keyCode).equals("Right selection key"))
				|| (keyCode == -7)) {
			// The stopping guard makes repeated presses of the right soft key run finish only
			// once. It also makes the key do nothing once onDone has started shutting down.
			if (!stopping) {
				stopping = true;
				repaint();
				finish();
			}
		} else {
			switch (getGameAction(keyCode)) {
			// Selection wraps around buttons 1 to 6: LEFT from 1 goes to 6, and RIGHT from 6 goes
			// to 1. updateSelection then sets the matching highlight flag.
			case Canvas.LEFT: {
				if (selectedButton == 1) {
					selectedButton = 6;
				} else {
					selectedButton--;
				}
				updateSelection();
			}
				break;
			case Canvas.RIGHT: {
				if (selectedButton == 6) {
					selectedButton = 1;
				} else {
					selectedButton++;
				}
				updateSelection();
			}
				break;
			case Canvas.FIRE: {
				switch (selectedButton) {
				case 1: {
					if (player != null) {
						app.resetStack(this);
						// Past the first video, index has already moved on to the one downloading,
						// so the comments belong to index - 1, except for the last video.
						if (index == 0 || lastPlaying) {
							app.screenStack.pushScreen(new CommentScreen(app,
									title, videoIds.elementAt(index)
											.toString()));
						} else {
							app.screenStack
									.pushScreen(new CommentScreen(app, title,
											videoIds.elementAt(index - 1)
													.toString()));
						}
					}
				}
					break;
				case 2: {
					if (player != null) {
						// The uploader of the video on screen, as for the comments
						int shown = (index == 0 || lastPlaying) ? index : index - 1;
						addingFriend = true;
						friendRequestFinished = false;
						// The request reports back through onSuccess or onFailure. The friend is
						// stored on the app right away, before that result arrives.
						new FriendAddRequest(this, app,
								userIds.elementAt(shown).toString());
						app.putFriend(
								userIds.elementAt(shown).toString(),
								uploaders.elementAt(shown)
										.toString());
					}
				}
					break;
				case 3: {

				}
					break;
				case 4: {
					// Resuming sets ignoreStarted so the STARTED event does not advance the
					// playlist. needsRepaint redraws only the bar, which swaps the play and pause
					// icons.
					if (player != null) {
						if (paused) {
							try {
								ignoreStarted = true;
								player.start();
								paused = false;
								needsRepaint = true;
								repaint();
							} catch (Exception e) {
							}
						} else {
							try {
								player.stop();
								paused = true;
								needsRepaint = true;
								repaint();
							} catch (Exception e) {
							}
						}
					}
				}
					break;
				case 5: {
					// Button 5 lowers the volume in steps of 20, and the level is stored on the
					// app even when the player has no VolumeControl. Example: 40 gives 20, then 0,
					// then stays at 0.
					if (player != null) {
						if (volume > 0) {
							volume -= 20;
						}
						if (volumeControl != null) {
							volumeControl.setLevel(volume);
						}
						app.setVolume(volume);
						needsRepaint = true;
						repaint();
					}
				}
					break;
				case 6: {
					if (player != null) {
						// Button 6 raises the volume in steps of 20. Example: 80 gives 100, then
						// stays at 100.
						if (volume < 100) {
							volume += 20;
						}
						if (volumeControl != null) {
							volumeControl.setLevel(volume);
						}
						app.setVolume(volume);
						needsRepaint = true;
						repaint();
					}
				}
					break;
				}
			}
				break;
			}
		}
	}

	private void createAndStartPlayer() {
		try {
			// The player reads from the slot that is currently active, as a 3GPP video stream.
			if (firstActive) {
				player = Manager.createPlayer(stream, "video/3gpp");
			} else if (secondActive) {
				player = Manager.createPlayer(nextStream, "video/3gpp");
			}
			// The listener is added before start, so the STARTED and END_OF_MEDIA events reach
			// playerUpdate.
			player.addPlayerListener(this);
			// Controls are looked up only after realize, because MMAPI does not hand out controls
			// while a player is unrealized.
			player.realize();
			volumeControl = (VolumeControl) player
					.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			}
			videoControl = (VideoControl) player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			// The video is set to 176 by 144 and centered using the size actually granted.
			// Example: on a 240 by 320 screen, x = (240 - 176) >> 1 = 32 and y = (320 - 144) >> 1
			// = 88.
			videoControl.setDisplaySize(176, 144);
			int x = (this.getWidth() - videoControl.getDisplayWidth()) >> 1;
			int y = (this.getHeight() - videoControl.getDisplayHeight()) >> 1;
			videoControl.setDisplayLocation(x, y);
			videoControl.setVisible(true);
			player.prefetch();
			player.start();
		} catch (Exception e) {
			// Any failure while building or starting the player replaces this screen with an error
			// message.
			app.display.setCurrent(new MessageScreen(app, "Video Error",
					"Error playing video!"));
		}
	}

	/**
	 * Stop player.
	 */
	private void stopPlayer() {
		try {
			// The video is hidden first so no frame stays on the canvas. Without a player there is
			// nothing more to release.
			videoControl.setVisible(false);
			if (player == null) {
				return;
			}
			try {
				// Only the stream of the active slot is closed, and the other slot keeps the
				// prefetched next video.
				if (firstActive) {
					stream.close();
					stream = null;
				} else if (secondActive) {
					nextStream.close();
					nextStream = null;
				}
			} catch (Exception ex) {
			}
			try {
				player.stop();
				player.deallocate();
				player.close();
				System.gc();
				// Setting player to null matters: keyPressed ignores its actions while player is
				// null. The inner try lets a failing stop or deallocate leave the reference as it
				// was.
				player = null;
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			app.display.setCurrent(new MessageScreen(app, "Video Error",
					"Error playing video!"));
		}
	}

	private void finish() {
		// stopping is set first, so threads and callbacks that are still running close streams
		// instead of playing them.
		stopping = true;
		if (stream != null) {
			try {
				stream.close();
				stream = null;
			} catch (Exception ex) {
			}
		}
		if (nextStream != null) {
			try {
				nextStream.close();
				nextStream = null;
			} catch (Exception ex) {
			}
		}
		if (pollTask != null) {
			// The waiting poll thread needs streamPending set to true to leave its loop.
			streamPending = true;
		}
		if (loader != null) {
			// Releasing the loader handles the download that may still be in progress for the next
			// URL.
			loader.release();
			loader = null;
		}
		stopPlayer();
		// local chooses the screen to return to: the friends list for a friend's playlist,
		// otherwise the playlist menu.
		if (local) {
			app.display.setCurrent(new FriendListScreen(app));
		} else {
			app.display.setCurrent(new PlaylistMenuScreen(app));
		}
	}

	private void updateSelection() {
		// Exactly one highlight flag is true, matching selectedButton. drawControls reads these
		// flags to pick the on icons and the label. Values outside 1 to 6 change nothing and do
		// not repaint.
		switch (selectedButton) {
		case 1: {
			chatSelected = true;
			addFriendSelected = false;
			shareSelected = false;
			playPauseSelected = false;
			volumePlusSelected = false;
			volumeMinusSelected = false;
		}
			break;
		case 2: {
			chatSelected = false;
			addFriendSelected = true;
			shareSelected = false;
			playPauseSelected = false;
			volumePlusSelected = false;
			volumeMinusSelected = false;
		}
			break;
		case 3: {
			chatSelected = false;
			addFriendSelected = false;
			shareSelected = true;
			playPauseSelected = false;
			volumePlusSelected = false;
			volumeMinusSelected = false;
		}
			break;
		case 4: {
			chatSelected = false;
			addFriendSelected = false;
			shareSelected = false;
			playPauseSelected = true;
			volumePlusSelected = false;
			volumeMinusSelected = false;
		}
			break;
		case 5: {
			chatSelected = false;
			addFriendSelected = false;
			shareSelected = false;
			playPauseSelected = false;
			volumePlusSelected = false;
			volumeMinusSelected = true;
		}
			break;
		case 6: {
			chatSelected = false;
			addFriendSelected = false;
			shareSelected = false;
			playPauseSelected = false;
			volumePlusSelected = true;
			volumeMinusSelected = false;
		}
			break;
		default:
			return;
		}
		needsRepaint = true;
		repaint();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected final void paint(Graphics g) {
		// The branches are checked in order. A controls-only request draws just the bar over the
		// current frame. Otherwise the screen is redrawn in full for the first state that holds.
		if (needsRepaint) {
			drawControls(g);
		} else if (addingFriend) {
			showByLine = true;
			drawHeader(g);
			drawBottomBar(g);
			drawControls(g);
			drawTitle(g);
			drawFriendStatus(g);
		} else if (bufferingVisible) {
			drawHeader(g);
			drawBottomBar(g);
			drawControls(g);
			drawTitle(g);
		} else if (loading) {
			drawHeader(g);
			drawBottomBar(g);
			drawControls(g);
		} else if (stopping) {
			drawHeader(g);
			drawBottomBar(g);
			drawControls(g);
			drawStopping(g);
		} else {
			width = this.getWidth();
			height = this.getHeight();
			drawHeader(g);
			drawBottomBar(g);
			drawControls(g);
			drawBuffering(g);
		}
	}

	private void drawControls(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		g.setColor(0x000000);
		// The bar is 176 wide, like the video. It starts at height / 2 + 72, just below the
		// centered 144-high video, and is 39 high. Example: on a 320-high screen, the video spans
		// 88 to 232 and the bar starts at 232.
		g.fillRect((width / 2) - 88, (height / 2) + 72, 176, 39);
		g.setColor(0xFFFFFF);
		// Five volume bars, each filled once volume reaches 20, 40, 60, 80 or 100 and otherwise
		// only outlined. Example: volume 60 fills the first three bars.
		if (volume < 20) {
			g.drawRect((width / 2) + 88 - 34, (height / 2) + 72 + 10, 4, 3);
		} else {
			g.fillRect((width / 2) + 88 - 34, (height / 2) + 72 + 10, 4, 3);
		}
		if (volume < 40) {
			g.drawRect((width / 2) + 88 - 29, (height / 2) + 72 + 8, 4, 5);
		} else {
			g.fillRect((width / 2) + 88 - 29, (height / 2) + 72 + 8, 4, 5);
		}
		if (volume < 60) {
			g.drawRect((width / 2) + 88 - 24, (height / 2) + 72 + 6, 4, 7);
		} else {
			g.fillRect((width / 2) + 88 - 24, (height / 2) + 72 + 6, 4, 7);
		}
		if (volume < 80) {
			g.drawRect((width / 2) + 88 - 19, (height / 2) + 72 + 4, 4, 9);
		} else {
			g.fillRect((width / 2) + 88 - 19, (height / 2) + 72 + 4, 4, 9);
		}
		if (volume < 100) {
			g.drawRect((width / 2) + 88 - 14, (height / 2) + 72 + 2, 4, 11);
		} else {
			g.fillRect((width / 2) + 88 - 14, (height / 2) + 72 + 2, 4, 11);
		}
		g.setColor(0xFFFFFF);
		g.setFont(font);
		// The icons sit 30 px apart, at x offsets 0, 30, 60, 90, 120 and 150 from the left edge of
		// the bar. The selected button also writes its label at the top left of the bar. A failure
		// to load one image skips all the drawing after it.
		try {
			if (chatSelected) {
				image = Image.createImage("/icons/vid_chat_on.png");
				g.drawString(app.getString("comment"), (width / 2) - 88,
						(height / 2) + 72 - 1,
						Graphics.LEFT | Graphics.TOP);
			} else {
				image = Image.createImage("/icons/vid_chat_off.png");
			}
			g.drawImage(image, (width / 2) - 88, (height / 2) + 72 + 15,
					Graphics.LEFT | Graphics.TOP);
			if (addFriendSelected) {
				image = Image.createImage("/icons/vid_add_on.png");
				g.drawString(app.getString("addfriend"), (width / 2) - 88,
						(height / 2) + 72 - 1,
						Graphics.LEFT | Graphics.TOP);
			} else {
				image = Image.createImage("/icons/vid_add_off.png");
			}
			g.drawImage(image, (width / 2) - 88 + 29 + 1,
					(height / 2) + 72 + 15, Graphics.LEFT | Graphics.TOP);
			if (shareSelected) {
				image = Image.createImage("/icons/vid_share_on.png");
				g.drawString(app.getString("sharevideo"), (width / 2) - 88,
						(height / 2) + 72 - 1,
						Graphics.LEFT | Graphics.TOP);
			} else {
				image = Image.createImage("/icons/vid_share_off.png");
			}
			g.drawImage(image, (width / 2) - 88 + 58 + 2,
					(height / 2) + 72 + 15, Graphics.LEFT | Graphics.TOP);
			if (playPauseSelected) {
				if (paused) {
					image = Image.createImage("/icons/vid_play_on.png");
					g.drawString(app.getString("play"), (width / 2) - 88,
							(height / 2) + 72 - 1,
							Graphics.LEFT | Graphics.TOP);
				} else {
					image = Image.createImage("/icons/vid_pause_on.png");
					g.drawString(app.getString("pause"), (width / 2) - 88,
							(height / 2) + 72 - 1,
							Graphics.LEFT | Graphics.TOP);
				}
			} else {
				if (paused) {
					image = Image.createImage("/icons/vid_play_off.png");
				} else {
					image = Image.createImage("/icons/vid_pause_off.png");
				}
			}
			g.drawImage(image, (width / 2) - 88 + 29 + 29 + 29 + 3,
					(height / 2) + 72 + 15, Graphics.LEFT | Graphics.TOP);
			if (volumeMinusSelected) {
				image = Image.createImage("/icons/vid_volminus_on.png");
				g.drawString(app.getString("volumeminus"), (width / 2) - 88,
						(height / 2) + 72 - 1,
						Graphics.LEFT | Graphics.TOP);
			} else {
				image = Image.createImage("/icons/vid_volminus_off.png");
			}
			g.drawImage(image, (width / 2) - 88 + 29 + 29 + 29 + 29 + 4,
					(height / 2) + 72 + 15, Graphics.LEFT | Graphics.TOP);
			if (volumePlusSelected) {
				image = Image.createImage("/icons/vid_volplus_on.png");
				g.drawString(app.getString("volumeplus"), (width / 2) - 88,
						(height / 2) + 72 - 1,
						Graphics.LEFT | Graphics.TOP);
			} else {
				image = Image.createImage("/icons/vid_volplus_off.png");
			}
			g.drawImage(image, (width / 2) - 88 + 29 + 29 + 29 + 29 + 29 + 5,
					(height / 2) + 72 + 15, Graphics.LEFT | Graphics.TOP);
		} catch (Exception e) {
		}
		// Cleared here, so the next paint without a new request does a full redraw.
		needsRepaint = false;
	}

	private void drawHeader(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		g.setColor(0x000000);
		// The whole screen is cleared to black first. The header height recorded below places the
		// title lines in drawTitle and drawBuffering, so those methods need this one to run first.
		g.fillRect(0, 0, width, height);
		try {
			image = Image.createImage("/header.png");
		} catch (Exception ex) {
		}
		headerHeight = image.getHeight();
		g.drawImage(image, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(app.getBackgroundImage(), width / 2, image.getHeight(),
				Graphics.HCENTER | Graphics.TOP);
	}

	private void drawBottomBar(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		barHeight = 20;
		// drawRGB is called with alpha processing on, so the alpha byte of the menu color applies.
		// Example: a 240-wide screen fills 240 * 20 = 4800 pixels.
		int[] pixels = new int[width * barHeight];
		for (int p = 0; p < pixels.length; p++) {
			pixels[p] = app.getMenuColor();
		}
		g.drawRGB(pixels, 0, width, 0, height - barHeight, width,
				barHeight, true);
		g.setColor(app.getTextColor());
		g.setFont(font);
		g.drawString(app.getString("back"), width - 5, height - barHeight,
				Graphics.RIGHT | Graphics.TOP);
	}

	private void drawBuffering(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		g.setColor(app.getTextColor());
		g.setFont(font);
		g.drawString("Buffering", width / 2, (height / 2) - font.getHeight()
				/ 2, Graphics.HCENTER | Graphics.TOP);
		// Unlike drawTitle, this always shows the entry at index, meaning the video being
		// buffered.
		g.drawString(videoTitles.elementAt(index).toString(),
				width / 2, headerHeight + 10, Graphics.HCENTER | Graphics.TOP);
		g.drawString(
				"by " + uploaders.elementAt(index).toString(),
				width / 2, headerHeight + 30, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawTitle(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		g.setColor(app.getTextColor());
		g.setFont(font);
		// After the first video, index points at the one downloading. showByLine, set on resume or
		// while adding a friend, shows the playing video (index - 1) for one paint and is then
		// cleared. The last video stands at index itself.
		if (index == 0 || lastPlaying) {
			g.drawString(videoTitles.elementAt(index).toString(),
					width / 2, headerHeight + 10, Graphics.HCENTER
							| Graphics.TOP);
			g.drawString(
					"by " + uploaders.elementAt(index).toString(),
					width / 2, headerHeight + 30, Graphics.HCENTER
							| Graphics.TOP);
		} else {
			if (showByLine) {
				g.drawString(
						videoTitles.elementAt(index - 1).toString(),
						width / 2, headerHeight + 10, Graphics.HCENTER
								| Graphics.TOP);
				g.drawString(
						"by "
								+ uploaders.elementAt(index - 1)
										.toString(), width / 2,
						headerHeight + 30, Graphics.HCENTER | Graphics.TOP);
				showByLine = false;
			} else {
				g.drawString(videoTitles.elementAt(index).toString(),
						width / 2, headerHeight + 10, Graphics.HCENTER
								| Graphics.TOP);
				g.drawString(
						"by " + uploaders.elementAt(index).toString(),
						width / 2, headerHeight + 30, Graphics.HCENTER
								| Graphics.TOP);
			}
		}
	}

	private void drawStopping(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString("Stopping Player.Please Wait.", width / 2,
				(height / 2) - font.getHeight() / 2, Graphics.HCENTER
						| Graphics.TOP);
	}

	private void drawFriendStatus(Graphics g) {
		width = this.getWidth();
		height = this.getHeight();
		g.setColor(app.getTextColor());
		g.setFont(font);
		// The text is placed just above the bottom bar. It depends on barHeight, which
		// drawBottomBar sets earlier in the same paint.
		if (!friendRequestFinished) {
			g.drawString("Adding Friend...", width / 2,
					(height - barHeight - font.getHeight()), Graphics.HCENTER
							| Graphics.TOP);
		} else {
			if (!friendRequestBad) {
				g.drawString("Friend Added Successfully.", width / 2,
						(height - barHeight - font.getHeight()),
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawString("Adding Friend FAILED!", width / 2,
						(height - barHeight - font.getHeight()),
						Graphics.HCENTER | Graphics.TOP);
			}
			// Once the result has been drawn, addingFriend is cleared, so the next full paint no
			// longer takes the friend-status branch.
			addingFriend = false;
		}
	}
}
