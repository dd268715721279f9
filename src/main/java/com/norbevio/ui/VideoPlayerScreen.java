package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.ResultListener;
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
 * Full screen video player with playback, volume and friend controls.
 */
public final class VideoPlayerScreen extends Canvas implements PlayerListener, ResultListener {

  private NorbeVio midlet;
  private Image icon;
  private String category;
  private int height;
  private int width;
  private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private int barHeight;
  private int headerHeight;
  private InputStream videoStream; // closed when the player is released
  private boolean simpleMode;
  private Vector names; // channel list
  private Vector urls; // channel list
  private Vector videoIds; // channel list
  private Vector userIds; // channel list
  private Vector authors; // channel list
  private boolean hasMore; // video channel
  private Image [] images; // video channel
  private String videoTitle;
  private String author;
  private int index; // video channel (currently selected index)
  private int count; // video channel
  private String videoId; // video  channel
  private VolumeControl volumeControl;
  private int volume;
  private boolean needsRepaint;
  private VideoControl videoControl = null;
  private String[] tags;  // media list
  private int selected;
  private boolean chatFocused;
  private boolean addFocused;
  private boolean shareFocused;
  private boolean playFocused;
  private boolean volPlusFocused;
  private boolean volMinusFocused;
  private Player player = null;
  private boolean paused;
  private boolean addingFriend;
  private boolean friendAddDone;
  private boolean friendAddFailed;
  private String userId;

  /**
   * Creates a player that returns to the video list when playback ends.
   */
  public VideoPlayerScreen(NorbeVio midlet, InputStream videoStream, String videoId, String videoTitle) {
    this.midlet = midlet;
    this.videoStream = videoStream;
    this.videoId = videoId;
    this.videoTitle = videoTitle;
    simpleMode = true;
    addingFriend = false;
    friendAddDone = false;
    friendAddFailed = false;
    // Volume is kept on the midlet: it is read here and written back after
    // each volume step, so it carries over between videos.
    volume = midlet.getVolume();
    chatFocused = true;
    addFocused = false;
    shareFocused = false;
    playFocused = false;
    volPlusFocused = false;
    volMinusFocused = false;
    paused = false;
    // The selected index runs from 1 to 6 and must match the focus flags: 1 is chat, so
    // chatFocused starts true.
    selected = 1; // the chat item of the controls
    setFullScreenMode(true);
    repaint();
    // Playback starts only after every field is set, because startPlayback reads volume and paint
    // reads the title and focus state.
    startPlayback();
  } // end of constructor

  /**
   * Creates a player that returns to the channel list when playback ends.
   */
  public VideoPlayerScreen(NorbeVio midlet, InputStream videoStream, Vector names, Vector urls, Vector videoIds, Vector userIds, Vector authors, boolean hasMore, Image [] images, int index, int count, String category, String [] tags, String videoId, String userId, String author, String videoTitle) {
    this.midlet = midlet;
    this.videoStream = videoStream;
    simpleMode = false;
    this.names = names;
    this.urls = urls;
    this.videoIds = videoIds;
    this.authors = authors;
    this.hasMore = hasMore;
    this.userIds = userIds;
    this.images = images;
    this.index = index;
    this.count = count;
    this.category = category;
    this.tags = tags;
    this.videoId = videoId;
    this.author = author;
    this.userId = userId;
    this.videoTitle = videoTitle;
    volume = midlet.getVolume();
    addingFriend = false;
    friendAddDone = false;
    friendAddFailed = false;
    chatFocused = true;
    addFocused = false;
    shareFocused = false;
    playFocused = false;
    volPlusFocused = false;
    volMinusFocused = false;
    paused = false;
    selected = 1; // the chat item of the controls
    setFullScreenMode(true);
    repaint();
    // Same start-up as the simple constructor; only this one sets userId and author, which adding a
    // friend needs.
    startPlayback();
  } // end of constructor

  /**
   * Stops playback while the canvas is hidden; showNotify starts it again.
   */
  protected final void hideNotify() {
    try {
      if (player != null) player.stop();
    } catch (Exception e) {
      // silently ignore
    }
  }

  protected final void showNotify() {
    try {
      // Only starts the player if it is not already running and the user has not paused it; any
      // exception is ignored.
      if (!paused && player.getState() != Player.STARTED) player.start();
    } catch (Exception e) {
      // silently ignore
    }
  }

  public final void playerUpdate(Player player, String event, Object obj) {
    // End of media tears the player down and leaves this screen.
    if (event == PlayerListener.END_OF_MEDIA) {
      releasePlayer();
    }
  }

  /**
   * The friend was added.
   */
  public final void onSuccess() {
    // The friend request reports back here; drawFriendStatus reads both flags on the next paint.
    friendAddFailed = false;
    friendAddDone = true;
    repaint();
  }

  /**
   * Adding the friend failed.
   */
  public final void onFailure() {
    friendAddFailed = true;
    friendAddDone = true;
    repaint();
  }

  protected final void keyPressed(int keyCode) {
    // Right soft key names differ between devices, so each known name and the raw code -7 map to
    // -7. Game actions are positive, so -7 cannot collide with them.
    int key = getKeyName(keyCode).equals("SOFT2") || 
    getKeyName(keyCode).equals("KEY_SOFTKEY2") || 
    getKeyName(keyCode).equals("Right selection key") || 
    keyCode == -7 ?
    -7 : getGameAction(keyCode);
    switch(key) {
    case Canvas.RIGHT:
      // Focus wraps around the six controls: right from 6 goes to 1, left from 1 goes to 6.
      selected = selected == 6 ? 1 : selected + 1;
      updateFocus();
      return;
    case Canvas.LEFT:
      selected = selected == 1 ? 6 : selected - 1;
      updateFocus();
      return;
    case -7:  // right soft key
      releasePlayer();
      return;
    case Canvas.FIRE:
      switch (selected) {
      case 1:
        if (player != null) {
          midlet.resetStack(this);
          midlet.screenStack.pushScreen(new CommentScreen(midlet, category, videoId));
        }
        return;
      case 2:
        // Only channel mode has the userId and author of the video, so the simple mode ignores this
        // control.
        if (player != null && (!simpleMode)) {
          // This makes paint draw the request state until onSuccess or onFailure sets
          // friendAddDone.
          addingFriend = true;
          friendAddDone = false;
          new FriendAddRequest(this, midlet, userId);
          midlet.putFriend(userId, author);
        }
        return;
      case 3: // share: no action
        return;
      case 4: // play/pause
        if (player != null) {
          try {
            if (paused) {
              player.start();
              paused = false;
              needsRepaint = true;
              repaint();
            } else {
              player.stop();
              paused = true;
              needsRepaint = true;
              repaint();
            }
          } catch (Exception e) {
            // silently ignore
          }
        }
        return;
        
      case 5: // volume -
        if (player != null) {
          // Volume moves in steps of 20, matching the five bars in drawControls at 20, 40, 60, 80
          // and 100.
          volume = volume > 0 ? volume - 20 : volume;
          if (volumeControl != null) volumeControl.setLevel(volume);
          // Break rather than return, so both volume cases reach the shared tail that saves the
          // volume and redraws the controls.
          break;
        }
        return;
        
      case 6: // volume +
        if (player != null) {
          volume = volume < 100 ? volume + 20 : volume;
          if (volumeControl != null) volumeControl.setLevel(volume);
          break;
        }
        return;
        
      default:
        return;
      } // end switch for selected (more processing to follow)
      // Only the two volume cases get here.
      midlet.setVolume(volume);
      // Only the control strip is redrawn, so the video area is not painted over.
      needsRepaint = true;
      repaint();
      return;
    default:
      return;
    }
  }

  /**
   * Open the video stream as video/3gpp and start playback.
   */
  private void startPlayback() {
    try {
      player = Manager.createPlayer(videoStream, "video/3gpp");
      player.addPlayerListener(this);
      // The player must be realized before getControl can return its controls.
      player.realize();
      volumeControl = (VolumeControl)player.getControl("VolumeControl");
      if (volumeControl != null) {
        volumeControl.setLevel(volume);
      }
      // Create a video control and attach it to the display.
      videoControl = (VideoControl)player.getControl("VideoControl");
      // Direct video draws onto this Canvas itself.
      videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      videoControl.setDisplaySize(176, 144);
      // Centres the video at 176 x 144 using the size the control reports. For example, a 240 x
      // 320 screen gives x = (240 - 176) >> 1 = 32 and y = (320 - 144) >> 1 = 88.
      int x = (getWidth() - videoControl.getDisplayWidth()) >> 1;
      int y = (getHeight() - videoControl.getDisplayHeight()) >> 1;
      videoControl.setDisplayLocation(x, y);
      videoControl.setVisible(true);
      // Start the playback.
      player.prefetch();
      player.start();
    } catch (Exception e) {
      // report that the video cannot be played
      midlet.showError("start " + e.toString());
    }
  }

  /**
   * Release the player, and return to the previous list.
   */
  private void releasePlayer() {
    // Teardown order: hide the video, stop, deallocate, close, then close the stream. A player or
    // control that playback never got is skipped; if one step throws, the rest are skipped.
    try {
      if (videoControl != null) videoControl.setVisible(false);
      if (player != null) {
        player.stop();
        player.deallocate();
        player.close();
      }
      videoStream.close();
      videoStream = null;
      System.gc();
      // Clearing player makes the keys that need playback do nothing.
      player = null;
    } catch (Exception e) {
      midlet.showError(e.toString());
    } 
    finally {
      // Runs even after an error, so the user always returns to the list this screen came from.
      if (simpleMode) {
        midlet.display.setCurrent(new VideoListScreen(midlet));  
      } else {
        // The channel list is rebuilt from the state this screen was given, so its position and
        // thumbnails are restored.
        midlet.display.setCurrent(new ChannelListScreen(midlet, names, urls, authors, videoIds, userIds, images, index, count, category, hasMore, tags, true));  
        images = null; // garbage collection
      }
    }
  }

  /**
   * Moves the focus to the selected control.
   */
  private void updateFocus() {
    // Exactly one focus flag is true, matching selected; drawControls reads only the flags.
    switch (selected) {
    case 1: 
      chatFocused = true;
      addFocused = false;
      shareFocused = false;
      playFocused = false;
      volPlusFocused = false;
      volMinusFocused = false;
      break;
    case 2:
      chatFocused = false;
      addFocused = true;
      shareFocused = false;
      playFocused = false;
      volPlusFocused = false;
      volMinusFocused = false;
      break;
    case 3:
      chatFocused = false;
      addFocused = false;
      shareFocused = true;
      playFocused = false;
      volPlusFocused = false;
      volMinusFocused = false;
      break;
      
    case 4:
      chatFocused = false;
      addFocused = false;
      shareFocused = false;
      playFocused = true;
      volPlusFocused = false;
      volMinusFocused = false;
      break;
      
    case 5: // volMinus
      chatFocused = false;
      addFocused = false;
      shareFocused = false;
      playFocused = false;
      volPlusFocused = false;
      volMinusFocused = true;
      break;
      
    case 6: // volPlus
      chatFocused = false;
      addFocused = false;
      shareFocused = false;
      playFocused = false;
      volPlusFocused = true;
      volMinusFocused = false;
      break;

    default:
      return;
    } // end switch for focus
    
    needsRepaint = true;
    repaint();
  } // end of updateFocus

  protected final void paint(Graphics g) {
    // A controls-only redraw repaints just the strip below the video. The other two branches clear
    // and redraw the whole screen.
    if (needsRepaint) {
      drawControls(g);
    } else if (addingFriend) {
      drawHeader(g);
      drawBottomBar(g);
      drawControls(g);
      drawTitle(g);
      // Drawn last so the status line sits on top of the background.
      drawFriendStatus (g);
    } else {
      width = getWidth();
      height = getHeight();
      g.setColor(0x000000);
      g.fillRect(0, 0, width, height);
      drawHeader(g);
      drawBottomBar(g);
      drawControls(g);
      drawTitle(g);
    }
  } // end of paint

  /**
   * Draws the volume bars and the control icons below the video.
   */
  private void drawControls(Graphics g) {
    width = getWidth();
    height = getHeight();
    // The 144-pixel video centred on the screen ends at height / 2 + 72, so the 176 x 39 strip
    // starts right below it.
    int y1 = 72;
    g.setColor(0x000000);
    g.fillRect(width / 2 - 44 - 44, (height / 2) + y1, 176, 39);
    g.setColor(0xFFFFFF);

    // Five bars, 5 pixels apart and 3 to 11 pixels tall, share a bottom edge at y1 + 13. Each is
    // filled once volume reaches its step.
    if (volume < 20) {
      g.drawRect(width / 2 + 44 + 44 - 34, (height / 2) + y1 + 10, 4, 3);
    } else {
      g.fillRect(width / 2 + 44 + 44 - 34, (height / 2) + y1 + 10, 4, 3);
    }
    if (volume < 40) {
      g.drawRect(width / 2 + 44 + 44 - 29, (height / 2) + y1 +8, 4, 5);
    } else {
      g.fillRect(width / 2 + 44 + 44 - 29, (height / 2) + y1 +8, 4, 5);
    }
    if (volume < 60) {
      g.drawRect(width / 2 + 44 + 44 - 24, (height / 2) + y1 +6, 4, 7);
    } else {
      g.fillRect(width / 2 + 44 + 44 - 24, (height / 2) + y1 +6, 4, 7);
    }
    if (volume < 80) {
      g.drawRect(width / 2 + 44 + 44 - 19, (height / 2) + y1 +4, 4, 9);
    } else {
      g.fillRect(width / 2 + 44 + 44 - 19, (height / 2) + y1 +4, 4, 9);
    }
    if (volume < 100) {
      g.drawRect(width / 2 + 44 + 44 - 14, (height / 2) + y1 +2, 4, 11); 
    } else {
      g.fillRect(width / 2 + 44 + 44 - 14, (height / 2) + y1 +2, 4, 11);
    }
    g.setColor(0xFFFFFF);
    
    // Icons are loaded again on every paint. A failed load skips the remaining controls.
    try {
      if (chatFocused) {
        icon = Image.createImage("/icons/vid_chat_on.png");
        // The focused control's label is drawn at the strip's left edge, 3 pixels above its top.
        g.drawString(midlet.getString("comment"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
      } else {
        icon = Image.createImage("/icons/vid_chat_off.png");
      }
      g.drawImage(icon, width / 2 - 44 - 44, (height / 2) + y1 + 15, Graphics.TOP | Graphics.LEFT);

      if (addFocused) {
        icon = Image.createImage("/icons/vid_add_on.png");
        g.drawString(midlet.getString("addfriend"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
      } else {
        icon = Image.createImage("/icons/vid_add_off.png");
      }
      // Icons sit 30 pixels apart (29 wide plus a 1-pixel gap), at offsets -88, -58, -28, 2, 32
      // and 62 from the centre.
      g.drawImage(icon, width / 2 - 44 - 44 + 29 + 1, (height / 2) + y1 + 15, Graphics.TOP | Graphics.LEFT);

      if (shareFocused) {
        icon = Image.createImage("/icons/vid_share_on.png");
        g.drawString(midlet.getString("sharevideo"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
      } else {
        icon = Image.createImage("/icons/vid_share_off.png");
      }
      g.drawImage(icon, width / 2 - 44 - 44 + 29 + 1 + 29 + 1, (height / 2) + y1 + 15, Graphics.TOP | Graphics.LEFT);

      if (playFocused) {
        if (paused) {
          icon = Image.createImage("/icons/vid_play_on.png");
          g.drawString(midlet.getString("play"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
        } else {
          icon = Image.createImage("/icons/vid_pause_on.png");
          g.drawString(midlet.getString("pause"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
        }
      } else {
        if (paused) {
          icon = Image.createImage("/icons/vid_play_off.png");
        } else {
          icon = Image.createImage("/icons/vid_pause_off.png");
        }
      }
      g.drawImage(icon, width / 2 - 44 - 44 + 29 + 1 + 29 + 1 + 29 + 1, (height / 2) + y1 + 15, Graphics.TOP | Graphics.LEFT);


      if (volMinusFocused) {
        icon = Image.createImage("/icons/vid_volminus_on.png");
        g.drawString(midlet.getString("volumeminus"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
      } else {
        icon = Image.createImage("/icons/vid_volminus_off.png");
      }
      g.drawImage(icon, width / 2 - 44  - 44 + 29 + 1 + 29 + 1 + 29 + 1 + 29 + 1, (height / 2) + y1 + 15, Graphics.TOP | Graphics.LEFT);

      if (volPlusFocused) {
        icon = Image.createImage("/icons/vid_volplus_on.png");
        g.drawString(midlet.getString("volumeplus"), width / 2 - 44 - 44, (height / 2) + y1 - 3, Graphics.TOP | Graphics.LEFT);
      } else {
        icon = Image.createImage("/icons/vid_volplus_off.png");
      }
      g.drawImage(icon, width / 2 - 44 - 44 + 29 + 1 + 29 + 1 + 29 + 1 + 29 + 1 + 29 + 1, (height / 2) + y1 + 15, Graphics.TOP | Graphics.LEFT);
    } catch (Exception e) {
      // silently ignore
    }  
    // Cleared so the next paint is a full redraw unless a key sets the flag again.
    needsRepaint = false;
  }

  /**
   * Draws the header image and the background image below it.
   */
  private final void drawHeader(Graphics g) {
    width = getWidth();
    height = getHeight();
    g.setColor(0x000000);
    g.fillRect(0, 0, width, height);
    try {
      icon = Image.createImage("/header.png");
    } catch (Exception e) {
      // silently ignore
    }  
    // Kept for drawTitle, which places the title below the header.
    headerHeight = icon.getHeight();
    g.drawImage(icon, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
    g.drawImage(midlet.getBackgroundImage(), width / 2, icon.getHeight(), Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Draws the bottom bar with the back label.
   */
  private void drawBottomBar(Graphics g) {
    width = getWidth();
    height = getHeight();
    // Kept for drawFriendStatus, which places its line above the bar.
    barHeight = 20;
    int [] rgbbuffer = new int[width * 20];

    for (int i = 0; i < rgbbuffer.length; i++) {
      rgbbuffer[i] = midlet.getMenuColor();
    }
    // With alpha processing on, the alpha byte of the menu colour is applied.
    g.drawRGB(rgbbuffer, 0, width, 0, height - 20, width, 20 , true);

    g.setColor(midlet.getTextColor());
    g.setFont(smallFont);
    g.drawString(midlet.getString("back"), width - 5, height - 20 , Graphics.RIGHT| Graphics.TOP);
  }

  /**
   * Draws the video title, and the author when not in simple mode.
   */
  private void drawTitle(Graphics g) {
    width = getWidth();
    height = getHeight();
    g.setColor(midlet.getTextColor());
    g.setFont(smallFont);
    if (simpleMode) {
      g.drawString(videoTitle, width / 2, headerHeight + 10, Graphics.HCENTER | Graphics.TOP);
    } else {
      g.drawString(videoTitle, width / 2, headerHeight + 10, Graphics.HCENTER | Graphics.TOP);
      // Only channel mode has an author to show.
      g.drawString("by " + author, width / 2, headerHeight + 10 + 20, Graphics.HCENTER | Graphics.TOP);
    }
  } // end of drawTitle

  /**
   * Draws the state of the friend request above the bottom bar.
   */
  private void drawFriendStatus(Graphics g) {
    width = getWidth();
    height = getHeight();
    g.setColor(midlet.getTextColor());
    g.setFont(smallFont);
    if (!friendAddDone) {
      g.drawString("Adding Friend...", width / 2, height - barHeight - smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
    } else if (!friendAddFailed) {
      g.drawString("Friend Added Successfully.", width / 2, height - barHeight - smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
      // Each result is drawn once; the next full paint no longer shows it.
      addingFriend = false;
    } else {
      g.drawString("Adding Friend FAILED!", width / 2, height - barHeight - smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
      addingFriend = false;
    }
  } // end of drawFriendStatus

} // end of class VideoPlayerScreen
