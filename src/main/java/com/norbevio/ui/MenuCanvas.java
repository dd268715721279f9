package com.norbevio.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class provides methods to draw different parts of menus, information
 * or help screens to a screen's Graphics instance provided by a Screen
 * extending MenuCanvas.
 */
public abstract class MenuCanvas extends Canvas {

  public static final Font smallFont = Font.getFont(
      Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private Font listFont = Font.getFont(
      Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private int width;
  private int height;
  private int headerHeight;
  private int barHeight;
  private int rowHeight;
  private Image header;

  /**
   * Constructor 
   */
  public MenuCanvas() {
    // fixed row height
    rowHeight = 20;
  } // end of constructor

  
  /**
   * Clears the display and draws the header image at the top.
   * @param g
   */
  public final void drawHeader(Graphics g) {
    // Must run before drawMenuList and drawScrollbar, which use the header image and headerHeight
    // set here.
    width = getWidth();
    height = getHeight();
    g.setColor(0x000000);
    g.fillRect(0, 0, width, height);
    try {
      header = Image.createImage("/header.png");
    } catch (Exception e) {
      // silently ignore
    }  
    headerHeight = header.getHeight();
    g.drawImage(header, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Draws the bottom bar with the two soft key labels.
   * @param g
   */
  public final void drawBottomBar(Graphics g, String optionTxt, String backTxt, int menuColor, int textColor) {
    width = getWidth();
    height = getHeight();
    // Kept for drawScrollbar, which ends its track above this bar.
    barHeight = 20;
    int [] rgbbuffer = new int[width * 20];

    for (int i = 0; i < rgbbuffer.length; i++) {
      rgbbuffer[i] = menuColor;  
    }
    g.drawRGB(rgbbuffer, 0, width, 0, height - 20, width, 20, true);

    g.setColor(textColor);
    g.setFont(smallFont);
    g.drawString(optionTxt, width - 5, height - 20, Graphics.RIGHT | Graphics.TOP);
    g.drawString(backTxt, 5, height - 20, Graphics.LEFT | Graphics.TOP);
  }


  /**
   * Draws the bottom bar and two detail lines above it.
   * @param g
   * @param below 1 or 2 to highlight the first or second detail line
   * @param optionTxt
   * @param backTxt
   * @param line1Txt
   * @param line2Txt
   * @param menuColor
   * @param textColor
   */
  public final void drawInfoPanel(Graphics g, int below, String optionTxt, String backTxt, String line1Txt, String line2Txt, int menuColor, int textColor) {
    width = getWidth();
    height = getHeight();
    int [] rgbbuffer = new int[width * height];

    for (int i = 0; i < rgbbuffer.length; i++) {
      rgbbuffer[i] = menuColor;  
    }
    g.drawRGB(rgbbuffer, 0, width, 0, height - 20, width, 20 , true);

    g.setColor(textColor);
    g.setFont(smallFont);
    g.drawString(optionTxt, width - 5, height - 20, Graphics.RIGHT | Graphics.TOP);
    g.drawString(backTxt, 5, height - 20, Graphics.LEFT | Graphics.TOP);

    // 2 extra rows for details
    g.drawRGB(rgbbuffer, 0, width, 0, height - 21 - listFont.getHeight() - listFont.getHeight(), 110 , listFont.getHeight() + listFont.getHeight(), true);

    // highlight one of the detail rows
    if (below == 1) {
      // The row is blended a second time with the same colour, so a highlight only shows if the
      // menu colour is translucent.
      g.drawRGB(rgbbuffer, 0, width, 0, height - 21 - listFont.getHeight() - listFont.getHeight(), 110 , listFont.getHeight(), true);
    } else if (below == 2) {
      g.drawRGB(rgbbuffer, 0, width, 0, height - 21 - listFont.getHeight(), 110 , listFont.getHeight(), true);
    }
    
    g.setColor(textColor);    
    // The text starts one pixel lower than its row background.
    g.drawString(line1Txt, 5, height - 20 - listFont.getHeight() - listFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    g.drawString(line2Txt, 5, height - 20 - listFont.getHeight(), Graphics.LEFT | Graphics.TOP);
  }



  /**
   * Draws the visible part of a menu list below the header,
   * highlighting the selected item.
   * @param g
   * @param elements
   * @param selected
   * @param headerImage image drawn below the header
   * @param lineColor
   * @param textColor
   * @param margin leave a 10 pixel margin on the right if true
   */
  public final void drawMenuList(Graphics g, String[] elements, int selected, Image headerImage, int lineColor, int textColor, boolean margin) {
    width = getWidth();
    height = getHeight();
    int y = headerHeight;
    int row = 0; // number of rows drawn so far
    int element = 0;  // current item
    // Visible rows: 8 on screens up to 220 pixels high, and 11 on taller ones.
    int nextElement = 8; // number of rows to draw
    int [] rgbbuffer = new int[width * rowHeight];    

    for (int i = 0; i < rgbbuffer.length; i++) {
      rgbbuffer[i] = lineColor;  
    }

    g.drawImage(headerImage, width / 2, header.getHeight(), Graphics.HCENTER | Graphics.TOP);
    int firstElement = 0;
    int currentElement = nextElement;
    if (height <= 220) {
      // four or five menu lines (plus heading).
      if (elements.length <= 8) {
        firstElement = 0; // always
        currentElement = elements.length;
      } else {
        // If the list does not fit, the first page is shown until the selection reaches its last
        // row. After that the window ends at the selection. With 8 rows and selected 10, rows 3 to
        // 10 are drawn.
        if (selected < firstElement + nextElement - 1) {
          firstElement = 0;
          currentElement = firstElement + nextElement;
        } else {
          firstElement = selected - (nextElement - 1);
          currentElement = selected + 1;
        }
      } // end of if selected >= 7
      
    } else if (height >= 221 && height <= 320) {
      // six or seven menu lines (plus heading).
      nextElement = 11; // the next element
      if (elements.length <= 11) {
        firstElement = 0; // always
        currentElement = elements.length;
      } else {
        if (selected < firstElement + nextElement - 1) {
          firstElement = 0;
          currentElement = firstElement + nextElement;
        } else {
          firstElement = selected - (nextElement - 1);
          currentElement = selected + 1;
        }
      } // end of if selected >= 10
    } else {
      // seven or more menu lines (plus heading).
      listFont = Font.getFont(
          Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      nextElement = 11; // the next element
      if (elements.length <= 11) {
        firstElement = 0; // always
        currentElement = elements.length;
      } else {
        if (selected < firstElement + nextElement - 1) {
          firstElement = 0;
          currentElement = firstElement + nextElement;
        } else {
          firstElement = selected - (nextElement - 1);
          currentElement = selected + 1;
        }
      } // end of if selected >= 10 
    } // end of if size

    for (element = firstElement; element < currentElement; element++) {
      // Only element 0 takes the slot at headerHeight itself. When the window starts further down,
      // row starts at 0, so the first visible item also gets that slot.
      if (element < 1) {
        // the first element is drawn directly below the header
        if (element == selected) {
          if (margin) {
            g.drawRGB(rgbbuffer, 0, width, 0, y + 5, width - 10, rowHeight, true);
          } else {
            g.drawRGB(rgbbuffer, 0, width, 0, y + 5, width, rowHeight, true);
          }
        }
        g.setColor(textColor);
        g.setFont(listFont);
        g.drawString(elements[element], 20, y + rowHeight / 2 + listFont.getHeight() / 2 + 3, Graphics.BASELINE | Graphics.LEFT);
        row = 1;
      } else {
        if (element == selected) {
          if (margin) {
            // The row pitch is rowHeight. With a 20-pixel header, rows start at 40, 60 and so on,
            // plus 5.
            g.drawRGB(rgbbuffer, 0, width, 0, y + rowHeight * row + 5, width - 10, rowHeight, true);
          } else {
            g.drawRGB(rgbbuffer, 0, width, 0, y + rowHeight * row + 5, width, rowHeight, true);
          }
        }
        g.setColor(textColor);
        g.setFont(listFont);
        g.drawString(elements[element], 20, y + rowHeight * row + rowHeight / 2 + listFont.getHeight() / 2 + 3, Graphics.BASELINE | Graphics.LEFT);
        row++;
      }
    } // end of for each element
  } // end of drawMenuList


  /**
   * Draws a scrollbar on the extreme right of the display
   * @param g
   * @param elements
   * @param selected
   * @param lineColor
   */
  public final void drawScrollbar(Graphics g, int elements, int selected, int lineColor) {
    width = getWidth();
    height = getHeight();

    int [] rgbbuffer = new int[width * height];

    for (int i = 0; i < rgbbuffer.length; i++) {
      rgbbuffer[i] = lineColor;
    }
    // These counts must match the visible rows in drawMenuList.
    int visibleElements = 8; // default
    if (height <= 220) {  
      // four or five menu lines (plus heading).
      visibleElements = 8;

    } else if (height >= 221 && height <= 320) {
      // six or seven menu lines (plus heading).
      visibleElements = 11;

    } else {
      // seven or more menu lines (plus heading).
      visibleElements = 11;
    } // end of if size

    // The track fills the space between header and bar, and is drawn only when the list is longer
    // than the visible rows.
    if (elements > visibleElements) {
      g.drawRGB(rgbbuffer, 0, width, width - 10, headerHeight, 10, height - (headerHeight + barHeight), true);
      if (selected < visibleElements) {
        // The thumb is the track length minus 2 pixels per element. Past the first page it moves
        // down 2 pixels per selected index. For example, a 260-pixel track with 30 elements gives
        // a 200-pixel thumb.
        g.drawRGB(rgbbuffer, 0, width, width - 10, headerHeight, 10, height - (headerHeight + barHeight) - (elements * 2), true);
      } else if (selected >= visibleElements && selected < elements - 1) {
        g.drawRGB(rgbbuffer, 0, width, width - 10, headerHeight + (selected * 2), 10, height - (headerHeight + barHeight) - (elements * 2), true);
      } else { // the last one highlighted
        // The last element gets a thumb 2 pixels longer, so it reaches further down the track.
        g.drawRGB(rgbbuffer, 0, width, width - 10, headerHeight + (selected * 2), 10, height - (headerHeight + barHeight) - (elements * 2) + 2, true);
      }

    }
  } // end of drawScrollbar


} // end of class MenuCanvas
