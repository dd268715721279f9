package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.ImageListener;
import com.norbevio.web.ImageLoader;
import com.norbevio.web.PlaylistLoader;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loading screen shown while one page of a playlist and its thumbnails download. When all are
 * in, it opens the ChannelListScreen on the page's first video. Back cancels and returns to the
 * FriendListScreen (a friend's playlist) or the PlaylistMenuScreen (a channel's playlist).
 */
public final class PlaylistLoadingScreen extends LoadingScreen implements ImageListener {

	// Videos shown on one page of the ChannelListScreen's 3 x 3 grid
	public static final int PAGE_SIZE = 9;

	private NorbeVio app;
	private String channel;
	private int page;
	private boolean local;
	private boolean cancelled;

	private PlaylistLoader playlistLoader;
	private ImageLoader imageLoader;

	// The page's videos: title, video id, uploader, video URL, thumbnail URL, uploader's id
	private Vector titles, videoIds, owners, urls, thumbnailUrls, userIds;
	private int playlistCount;
	private Image[] thumbnails;
	// The number of thumbnails loaded so far
	private int loaded;

	/**
	 * @param app NorbeVio instance (reference to the MIDlet)
	 * @param channel The channel name, or the friend's id for a friend's playlist
	 * @param page The page of the playlist, from 1
	 * @param local True for a friend's playlist
	 */
	public PlaylistLoadingScreen(NorbeVio app, String channel, int page, boolean local) {
		this.app = app;
		this.channel = channel;
		this.page = page;
		this.local = local;
		setFullScreenMode(true);

		playlistLoader = new PlaylistLoader(this, app, channel, page);
		playlistLoader.start();
		configure(app.getString("back"), app.getString("actionPlaylist"),
				app.getBackgroundImage(), app.getMenuColor(), app.getTextColor());
	}

	protected final void keyPressed(int i) {
		if (getKeyName(i).equals("SOFT2") || getKeyName(i).equals("KEY_SOFTKEY2")
				|| getKeyName(i).equals("Right selection key") || i == -7) {
			cancelled = true;
			if (local)
				app.display.setCurrent(new FriendListScreen(app));
			else
				app.display.setCurrent(new PlaylistMenuScreen(app));
			playlistLoader.cancel();
			if (imageLoader != null) {
				imageLoader.cancelLoad();
			}
			stop();
		}
	}

	/**
	 * Called by the PlaylistLoader with the page; an empty playlist gets a message, as in
	 * PlaylistScreen, else the thumbnails start loading.
	 */
	public final void onPlaylistLoaded(Vector titles, Vector videoIds, Vector owners,
			Vector urls, Vector thumbnailUrls, Vector userIds, int playlistCount) {
		if (titles.size() == 0) {
			app.display.setCurrent(new MessageCanvas(app, app.getString("noPlaylist"), app.getString("playlistUnavailable"), local));
			stop();
			return;
		}
		this.titles = titles;
		this.videoIds = videoIds;
		this.owners = owners;
		this.urls = urls;
		this.thumbnailUrls = thumbnailUrls;
		this.userIds = userIds;
		this.playlistCount = playlistCount;
		this.thumbnails = new Image[titles.size()];
		loaded = 0;
		loadThumbnail();
	}

	public final void onPlaylistError() {
		app.display.setCurrent(new MessageScreen(app, app.getString("networkError"), app.getString("connectionError")));
		stop();
	}

	/**
	 * A thumbnail arrived; a null one, from a failed read, is shown as the default picture.
	 */
	public final void onImage(Image image) {
		if (image == null) {
			onCancel();
			return;
		}
		thumbnails[loaded++] = image;
		loadThumbnail();
	}

	/**
	 * A thumbnail could not be loaded: the default picture stands in for it.
	 */
	public final void onCancel() {
		try {
			thumbnails[loaded] = Image.createImage("/nopic.jpg");
		} catch (Exception e) {
		}
		loaded++;
		loadThumbnail();
	}

	/**
	 * Loads the next thumbnail, each with a loader of its own, or opens the list once all are in.
	 */
	private void loadThumbnail() {
		if (cancelled) {
			return;
		}
		if (loaded < thumbnails.length) {
			imageLoader = new ImageLoader(thumbnailUrls.elementAt(loaded).toString(), this);
			imageLoader.startLoad();
			return;
		}
		app.display.setCurrent(new ChannelListScreen(app, titles, urls, owners, videoIds, userIds,
				thumbnails, (page - 1) * PAGE_SIZE, playlistCount, channel,
				playlistCount > page * PAGE_SIZE, null, false));
		stop();
	}
}
