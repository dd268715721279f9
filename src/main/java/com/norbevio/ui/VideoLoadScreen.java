/*
 * Shows a loading screen while a DataDownloader fetches a video, then hands the stream to a
 * VideoPlayerScreen. In list mode the screen carries the whole channel list state (names, URLs,
 * authors, ids, thumbnails, paging values, category, tags) so the player or Back can rebuild
 * ChannelListScreen; in direct mode only the video id and title are kept and Back opens
 * VideoListScreen. onStream and onDone are the downloader's callbacks, and the cancelled flag
 * links Back to them.
 */
package com.norbevio.ui;

import com.norbevio.NorbeVio;
import com.norbevio.listeners.StreamListener;
import com.norbevio.web.DataDownloader;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class VideoLoadScreen extends LoadingScreen implements StreamListener
{
	private NorbeVio midlet;
	private DataDownloader loader;
	private boolean cancelled,directMode,hasMore;
	private String title,videoId,author,userId,category;
	private Vector itemNames,itemUrls,itemAuthors,itemVideoIds,itemUserIds;
	private Image[] thumbnails;
	private int index,count;
	private String[] tags;
	
	/**
	 * List-mode constructor; the Vectors and thumbnail array are kept by reference, not copied.
	 */
	public VideoLoadScreen(NorbeVio midlet,String title,String author,String userId,String videoId,String url,Vector itemNames,Vector itemUrls,Vector itemAuthors,Vector itemVideoIds,Vector itemUserIds,Image[] thumbnails,int index,int count,String category,boolean hasMore,String[] tags)
	{
		this.midlet=midlet;
		setFullScreenMode(true);
		
		directMode=false;
		cancelled=false;
		
		this.itemNames=itemNames;
		this.itemUrls=itemUrls;
		this.itemVideoIds=itemVideoIds;
		this.itemAuthors=itemAuthors;
		this.hasMore=hasMore;
		this.itemUserIds=itemUserIds;
		this.thumbnails=thumbnails;
		this.index=index;
		this.count=count;
		this.category=category;
		this.tags=tags;
		
		this.videoId=videoId;
		this.author=author;
		this.userId=userId;
		this.title=title;
		
		loader=new DataDownloader(url,this);
		loader.start();
		configure(midlet.getString("back"),midlet.getString("actionDownloadVideo"),midlet.getBackgroundImage(),midlet.getMenuColor(),midlet.getTextColor());
	}
	
	public VideoLoadScreen(NorbeVio midlet,String url,String videoId,String title)
	{
		this.midlet=midlet;
		this.videoId=videoId;
		this.title=title;
		setFullScreenMode(true);
		
		directMode=true;
		hasMore=false;
		cancelled=false;
		
		loader=new DataDownloader(url,this);
		loader.start();
		configure(midlet.getString("back"),midlet.getString("actionDownloadVideo"),midlet.getBackgroundImage(),midlet.getMenuColor(),midlet.getTextColor());
	}
	
	protected void keyPressed(int keyCode)
	{
		if(this.getKeyName(keyCode).equals("SOFT2") || this.getKeyName(keyCode).equals("KEY_SOFTKEY2") || this.getKeyName(keyCode).equals("Right selection key") || keyCode==-7)
		{
			// cancelled is set before the download is cancelled, so a stream delivered in between
			// is ignored by onStream.
			cancelled=true;
			loader.cancel();
			if(directMode)
			{
				midlet.display.setCurrent(new VideoListScreen(midlet));
				this.stop();
			}
			else
			{
				midlet.display.setCurrent(new ChannelListScreen(midlet,itemNames,itemUrls,itemAuthors,itemVideoIds,itemUserIds,thumbnails,index,count,category,hasMore,tags,true));
				this.stop();
				// The thumbnails now go with the new list screen, so this screen drops its
				// reference.
				thumbnails=null;
			}
		}
	}


	public void onStream(InputStream is)
	{
		// A late stream after Back is dropped: Back has already left for the list, which holds the
		// thumbnails now, and the downloader closes the stream once this returns.
		if(cancelled)
		{
			return;
		}
		else
		{
			if(directMode)
			{
				midlet.display.setCurrent(new VideoPlayerScreen(midlet,is,videoId,title));	
				this.stop();
			}
			else
			{
				midlet.display.setCurrent(new VideoPlayerScreen(midlet,is,itemNames,itemUrls,itemVideoIds,itemUserIds,itemAuthors,hasMore,thumbnails,index,count,category,tags,videoId,userId,author,title));		
				this.stop();
				thumbnails=null;
			}
		}
	}

	public void onDone()
	{
		// Shows a download-error message in place of the current screen and drops the thumbnail
		// reference.
		midlet.display.setCurrent(new MessageScreen(midlet,midlet.getString("downloadError"),midlet.getString("errorDownloadingVideo")));
		thumbnails=null;
		this.stop();
	}
}
