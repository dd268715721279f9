package com.norbevio.ui;

import com.norbevio.NorbeVio;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One page of a playlist as a 3 x 3 grid of thumbnails, with the selected video's title and
 * uploader below it and arrows to the previous and next pages. Selecting a video downloads it in
 * the VideoLoadScreen, which brings the same page back afterwards.
 */
public final class ChannelListScreen extends ThemedCanvas {

	// Slots of ThemedCanvas.drawMenu past the nine thumbnails
	private static final int PREVIOUS = 10, NEXT = 11;

	private NorbeVio app;
	// The page's videos, at the same index in each vector
	private Vector titles, urls, authors, videoIds, userIds;
	private Image[] thumbnails;
	// The selected video's place in the whole playlist, and the playlist's length
	private int index, count;
	// The channel name, or a friend's id
	private String category;
	private boolean hasMore;
	private String[] tags;
	// The selected slot: 1 to 9 a thumbnail, PREVIOUS or NEXT an arrow
	private int slot;

	/**
	 * The thumbnails and vectors hold one page, starting at the playlist's video
	 * index - index % PAGE_SIZE; tags are handed on to the VideoLoadScreen as they are.
	 */
	public ChannelListScreen(NorbeVio app, Vector titles, Vector urls, Vector authors,
			Vector videoIds, Vector userIds, Image[] thumbnails, int index, int count,
			String category, boolean hasMore, String[] tags, boolean returning) {
		this.app = app;
		this.titles = titles;
		this.urls = urls;
		this.authors = authors;
		this.videoIds = videoIds;
		this.userIds = userIds;
		this.thumbnails = thumbnails;
		this.index = index;
		this.count = count;
		this.category = category;
		this.hasMore = hasMore;
		this.tags = tags;
		slot = index % PlaylistLoadingScreen.PAGE_SIZE + 1;
		setFullScreenMode(true);
	}

	private int page() {
		return index / PlaylistLoadingScreen.PAGE_SIZE + 1;
	}

	/**
	 * A friend's playlist: a friend's id is not among the app's channels.
	 */
	private boolean local() {
		return !app.getChannels().contains(category);
	}

	protected final void paint(Graphics g) {
		drawHeader(g, app.getBackgroundImage());
		drawMenu(g, thumbnails, slot, page() > 1, hasMore, app.getMenuColor());
		if (slot < PREVIOUS) {
			drawAuthor(g, titles.elementAt(slot - 1).toString(), authors.elementAt(slot - 1).toString(), app.getTextColor());
		}
		drawFooter(g, app.getString("back"), app.getString("select"), app.getMenuColor(), app.getTextColor(), true);
	}

	protected final void keyPressed(int key) {
		if (getKeyName(key).equals("SOFT2") || getKeyName(key).equals("KEY_SOFTKEY2") || getKeyName(key).equals("Right selection key") || key == -7) {
			if (local())
				app.display.setCurrent(new FriendListScreen(app));
			else
				app.display.setCurrent(new PlaylistMenuScreen(app));
			return;
		}
		boolean select = getKeyName(key).equals("SOFT1") || getKeyName(key).equals("KEY_SOFTKEY1") || getKeyName(key).equals("Left selection key") || key == -6;
		int action = select ? Canvas.FIRE : getGameAction(key);
		// Left and right walk the thumbnails and, past the ends, the arrows; up and down move a row
		if (action == Canvas.FIRE) {
			open();
		} else if (action == Canvas.RIGHT && slot < thumbnails.length) {
			slot++;
		} else if (action == Canvas.RIGHT && slot <= thumbnails.length && hasMore) {
			slot = NEXT;
		} else if (action == Canvas.RIGHT && slot == PREVIOUS) {
			slot = 1;
		} else if (action == Canvas.LEFT && slot == NEXT) {
			slot = thumbnails.length;
		} else if (action == Canvas.LEFT && slot > 1 && slot < PREVIOUS) {
			slot--;
		} else if (action == Canvas.LEFT && slot == 1 && page() > 1) {
			slot = PREVIOUS;
		} else if (action == Canvas.DOWN && slot + 3 <= thumbnails.length) {
			slot += 3;
		} else if (action == Canvas.UP && slot > 3 && slot < PREVIOUS) {
			slot -= 3;
		} else {
			return;
		}
		if (slot < PREVIOUS) {
			index = (page() - 1) * PlaylistLoadingScreen.PAGE_SIZE + slot - 1;
		}
		repaint();
	}

	/**
	 * Loads the previous or next page, or downloads the selected video. The VideoLoadScreen takes,
	 * in its order: the title it shows, the uploader, the uploader's id that add friend sends, the
	 * video id whose comments it shows, and the URL it downloads.
	 */
	private void open() {
		if (slot == PREVIOUS) {
			app.display.setCurrent(new PlaylistLoadingScreen(app, category, page() - 1, local()));
		} else if (slot == NEXT) {
			app.display.setCurrent(new PlaylistLoadingScreen(app, category, page() + 1, local()));
		} else {
			int i = slot - 1;
			app.display.setCurrent(new VideoLoadScreen(app, titles.elementAt(i).toString(),
					authors.elementAt(i).toString(), userIds.elementAt(i).toString(),
					videoIds.elementAt(i).toString(), urls.elementAt(i).toString(), titles, urls,
					authors, videoIds, userIds, thumbnails, index, count, category, hasMore, tags));
		}
	}
}
