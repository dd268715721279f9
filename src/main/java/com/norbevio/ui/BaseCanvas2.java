/*
 * Draws the shared chrome of full-screen canvases: a black screen with a centred header image, a
 * coloured soft-key strip along the bottom, a two-line options panel above that strip, a paged
 * list under the header and a scroll bar at the right edge. drawHeader must run first, because it
 * loads the header image and sets headerHeight, the top edge that drawList and drawScrollBar both
 * use. drawList's page sizes of 8 and 12 rows are the same limits drawScrollBar uses to decide
 * whether to draw at all.
 */
package com.norbevio.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas2 extends Canvas
{
     public static final Font menuFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
     /**
      * Medium list font; drawList swaps in the small font on screens taller than 320 pixels, and
      * because the field is overwritten the swap lasts for every later call, including
      * drawOptionsBar's line spacing.
      */
     private Font listFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
     private Image headerImage;
     private int screenWidth,screenHeight,headerHeight,footerHeight,rowHeight;

      public BaseCanvas2()
      {
        rowHeight = 23;
      }

      public final void drawHeader(Graphics g)
      {
      	screenWidth=getWidth();
        screenHeight=getHeight();

        g.setColor(0x000000);
        g.fillRect(0,0,screenWidth,screenHeight);

      	try
      	{
      		// The image is reloaded on each call; a failed load is ignored and the image loaded
      		// before, if any, stays in use.
      		headerImage=Image.createImage("/header.png");
      	}catch(Exception e){}

      	headerHeight=headerImage.getHeight();

  		g.drawImage(headerImage,screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);

      }

      public final void drawSoftKeys(Graphics g,String right,String left,int backgroundColor,int textColor)
      {
      	screenWidth=getWidth();
        screenHeight=getHeight();

      	// drawRGB runs with processAlpha true, so the top byte of backgroundColor is alpha:
      	// 0xFF336699 paints an opaque strip, while 0x336699 has alpha 0 and leaves the screen
      	// showing through.
      	final int[] buff=new int[screenWidth*20];
      	for(int i=0;i<buff.length;i++) buff[i]=backgroundColor;
      	g.drawRGB(buff,0,screenWidth,0,screenHeight-20,screenWidth,20,true);

      	g.setColor(textColor);
      	g.setFont(menuFont);
      	g.drawString(right,screenWidth-5,screenHeight-20,Graphics.TOP|Graphics.RIGHT);
      	g.drawString(left,5,screenHeight-20,Graphics.TOP|Graphics.LEFT);

      }
      
 /**
  * Unlike drawSoftKeys this takes left before right. After the soft-key strip it paints a
  * 100-pixel-wide panel two listFont lines tall right above it, with txt1 on the upper line and
  * txt2 on the lower, both in menuFont. option 1 blends the background over the upper line a
  * second time and option 2 over the lower, so with a translucent background that line is backed
  * more strongly; other values add nothing. With a 16-pixel listFont the panel spans
  * screenHeight-53 to screenHeight-21, txt1 starts at screenHeight-52 and txt2 at screenHeight-36.
  */
 public final void drawOptionsBar(Graphics g,int option,String left,String right,String txt1,String txt2,int background,int foreground)
      {
      	screenWidth=getWidth();
        screenHeight=getHeight();
        
      	final int[] buff=new int[screenWidth*screenHeight];
      	for(int i=0;i<buff.length;i++) buff[i]=background;
      	g.drawRGB(buff,0,screenWidth,0,screenHeight-20,screenWidth,20,true);

      	g.setColor(foreground);
      	g.setFont(menuFont);
      	g.drawString(right,screenWidth-5,screenHeight-20,Graphics.TOP|Graphics.RIGHT);
      	g.drawString(left,5,screenHeight-20,Graphics.TOP|Graphics.LEFT);
      	
      	// turn off option bar
      	g.drawRGB(buff,0,screenWidth,0,screenHeight-21-(listFont.getHeight()*2),100,listFont.getHeight()*2,true);
      	
      	switch(option)
      	{
      		case 0:
      		break;
      			
      		case 1:
      		g.drawRGB(buff,0,screenWidth,0,screenHeight-21-(listFont.getHeight()*2),100,listFont.getHeight(),true);
      		break;
      		
      		case 2:
      		g.drawRGB(buff,0,screenWidth,0,screenHeight-21-listFont.getHeight(),100,listFont.getHeight(),true);
      		break;
      	}
      	
      	g.setColor(foreground);
      	
      	g.drawString(txt1,5,screenHeight-20-(listFont.getHeight()*2),Graphics.TOP|Graphics.LEFT);
      	g.drawString(txt2,5,screenHeight-20-listFont.getHeight(),Graphics.TOP|Graphics.LEFT);

      }
      
      
      
      /**
       * Draws icon centred under the header, then a window of li at one rowHeight per row, with a
       * background bar behind the row at position. A page holds 8 rows on screens up to 220 pixels
       * tall and 12 on taller ones; a list that fits is shown whole.
       */
      public final void drawList(Graphics g,String[] li,int position,Image icon,int backgroundColor,int foregroundColor)
   	  {
   	  	screenWidth=getWidth();
        screenHeight=getHeight();

        int y=headerHeight;

        final int[] buffer=new int[screenWidth*rowHeight];
        // draw the image below the header
        g.drawImage(icon,screenWidth/2,headerImage.getHeight(),Graphics.HCENTER|Graphics.TOP);
        // the first visible item
        int i=0;
        // the limit of the iterator
        int k=i+1;
        // the row index of the list
        int rowIndex=0;

        // small screens
        if(screenHeight<=220)
        {
        	// if the list fits on the screen
        	if(li.length<=8)
        	{
        		i=0;
        		k=li.length;
        	}
        	else if(li.length>=8)
        	{
        		// if the position is on the first page
        		if(position<7)
        		{
        			i=0;
        			k=8;
        		}
        		else
        		{
        			// Once position reaches page size minus one, the window is the page of items
        			// ending at position, keeping the selected row at the bottom: position 10
        			// gives i=3 and k=11, so items 3 to 10 are shown.
        			i=position-7;
        			k=position+1;
        		}
        	}
        }

        // large screens
        else if(screenHeight>=221 && screenHeight<=320)
        {
        	// if the list fits on the screen
        	if(li.length<=12)
        	{
        		i=0;
        		k=li.length;
        	}
        	else if(li.length>=12)
        	{
        		// if the position is on the first page
        		if(position<11)
        		{
        			i=0;
        			k=12;
        		}
        		else
        		{
        			i=position-11;
        			k=position+1;
        		}
        	}
        }
        
        // extra large screens
        else
        {
        	listFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
        	
        	// if the list fits on the screen
        	if(li.length<=12)
        	{
        		i=0;
        		k=li.length;
        	}
        	else if(li.length>=12)
        	{
        		// if the position is on the first page
        		if(position<11)
        		{
        			i=0;
        			k=12;
        		}
        		else
        		{
        			i=position-11;
        			k=position+1;
        		}
        	}
        }

        // rowIndex counts rows drawn in this call from 0, so the window's first item always goes
        // in the top row; both branches give row n the same y, since only item 0 takes the first
        // one and it does so with rowIndex 0.
        for(int index=i;index<k;index++)
        {
         	if(index<1)
        	{
        		if(index==position)
        		{
        			for(int ii=0;ii<buffer.length;ii++) buffer[ii]=backgroundColor;
        			g.drawRGB(buffer,0,screenWidth,0,y+5,screenWidth,rowHeight,true);
        		}

        		g.setColor(foregroundColor);
        		g.setFont(listFont);
        		// The baseline is y + rowHeight/2 + fontHeight/2 + 3: with rowHeight 23 and a
        		// 16-pixel font that is y+22, inside the bar drawn from y+5 to y+28.
        		g.drawString(li[index],20,y+(rowHeight/2)+(listFont.getHeight()/2)+3,Graphics.BASELINE|Graphics.LEFT);
        		rowIndex++;
        	}
        	else
        	{
        		if(index==position)
        		{
        			for(int ii=0;ii<buffer.length;ii++) buffer[ii]=backgroundColor;
        			// Rows after the first start at headerHeight+rowHeight*rowIndex. With a 30-pixel
        			// header, rows start at 30, 53 and 76.
        			g.drawRGB(buffer,0,screenWidth,0,(y+rowHeight*rowIndex)+5,screenWidth,rowHeight,true);
        		}

        		g.setColor(foregroundColor);
        		g.setFont(listFont);
        		g.drawString(li[index],20,(y+rowHeight*rowIndex)+(rowHeight/2)+(listFont.getHeight()/2)+3,Graphics.BASELINE|Graphics.LEFT);
        		rowIndex++;
        	}
        }
   	  }

    /**
     * Draws only when listsize exceeds drawList's page size: a 10-pixel track at the right edge
     * from headerHeight to screenHeight-footerHeight, and a marker as long as the track minus 2
     * pixels per item. Within the first page the marker sits at the top; past it the top moves 2
     * pixels per position, and on the last item it grows 2 pixels. A 250-pixel track with 20 items
     * gives a 210-pixel marker, and position 15 puts its top at headerHeight+30.
     */
    public final void drawScrollBar(Graphics g,int listsize,int position)
    {
        screenWidth=getWidth();
        screenHeight=getHeight();

        int vislist=0;

        // small screens
        if(screenHeight<=220)
        {
        	vislist=8;
        }
        // large and extra large screens
        else
        {
        	vislist=12;
        }

        if(listsize>vislist)
        {
        	// draw the background of the bar
        	g.setColor(0x0099CCFF);
        	g.fillRect(screenWidth-10,headerHeight,10,screenHeight-(headerHeight+footerHeight));
        	// if we are in the first vislist rows
        	if(position<vislist)
        	{
        		// draw the blue marker
        		g.setColor(0x0000CCFF);
        		g.fillRect(screenWidth-10,headerHeight,10,(screenHeight-(headerHeight+footerHeight))-(listsize*2));
        	}
        	else if(position>=8 && position<listsize-1)
        	{
        		// draw the blue marker
        		g.setColor(0x0000CCFF);
        		g.fillRect(screenWidth-10,headerHeight+2*position,10,(screenHeight-(headerHeight+footerHeight))-(listsize*2));
        	}
        	else
        	{
        		// draw the blue marker
        		g.setColor(0x0000CCFF);
        		g.fillRect(screenWidth-10,headerHeight+2*position,10,((screenHeight-(headerHeight+footerHeight))-(listsize*2))+2);
        	}
        }
    }
}
