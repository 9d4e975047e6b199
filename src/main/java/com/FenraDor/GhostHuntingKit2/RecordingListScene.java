/*
 * Shows saved recordings as a paged list, six rows per page. Each row shows a file name over a
 * waveform picture loaded from a PNG with the same base name. The constructor builds paints and
 * layout, and loadFiles fills files with the directory listing in reverse sorted order. On each
 * update, handleTouches either moves firstIndex and pageNumber for the first, previous, next and
 * last buttons, or opens a SoundPlayerScreen for a tapped row. render draws the header and then
 * calls drawPage, which recomputes pageEnd and the hasPreviousPage and hasNextPage flags that
 * handleTouches checks, so touch handling works from the state of the last draw.
 */
package com.FenraDor.GhostHuntingKit2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import app.engine.FileStorage;
import app.engine.MediaHost;
import app.engine.RegionProvider.Region;
import app.engine.Renderer;
import app.engine.Renderer.PixelFormat;
import app.engine.Screen;
import app.main.BitmapImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RecordingListScene extends Screen {

	enum PlayState
	{
		Ready, Running, Paused, GameOver, Complete
	}

	PlayState state = PlayState.Running;
	private Random random = new Random();

	boolean pageFlag = false;
	boolean loadFlag = true;
	boolean stopFlag = false;

	/**
	 * Static, so the last chosen path is shared by every instance. It is built from recordingsDir
	 * and the tapped file's name.
	 */
	private static String currentFilePath;

	/**
	 * Holds the directory entries in descending name order after loadFiles. Indexes firstIndex to
	 * pageEnd-1 are the visible rows.
	 */
	private ArrayList<File> files = new ArrayList<File>();

	private int unusedCounter = 0;

	private boolean hasSelection = false;
	private String selectedName = null;

	/**
	 * Index in files of the first visible row. The paging buttons keep it a multiple of pageSize.
	 */
	private int firstIndex = 0;
	/**
	 * Exclusive end of the visible rows. Only drawPage sets it, and the row hit test in
	 * handleTouches reads it.
	 */
	private int pageEnd = 0;

	private boolean firstPressed = false;
	private boolean nextPressed = false;
	private boolean previousPressed = false;
	private boolean lastPressed = false;
	/**
	 * Set by drawPage. handleTouches ignores the first and previous buttons while this is false,
	 * and the next and last buttons while hasNextPage is false.
	 */
	boolean hasPreviousPage = false;
	boolean hasNextPage = false;

	/**
	 * Rows per page. Rows are drawn 132 px apart, starting at y 240.
	 */
	private int pageSize = 6;
	/**
	 * One-based page number, kept equal to firstIndex / pageSize + 1 by every paging branch.
	 */
	private int pageNumber = 1;
	private int pendingOffset = 0;

	private MediaHost engine;

	Paint titlePaint;
	Paint pageLabelPaint;
	Paint smallBlackPaint;
	Paint bigBlackPaint;
	Paint bigWhitePaint;
	Paint whitePaint;
	Paint accentPaint;
	Paint listPaint;
	Paint brownPaint;
	Paint tanPaint;

	private final int accentColor;

	int screenWidth;
	int screenHeight;
	private int rowY1;
	private int rowY2;
	private int rowY3;
	private int rowY4;
	private int buttonLeftX;
	private int prevButtonX;
	private int nextButtonX;
	private int lastButtonX;
	private int listTopY;
	private int listLeftX;
	private int listWidth;
	private int listHeight;

	/**
	 * Builds the text and fill paints, then fixes the layout from the screen size and button
	 * width. The constructor needs Assets to be loaded, because it reads FirstImage1's width.
	 */
	public RecordingListScene(MediaHost engine)
	{
		super(engine);
		this.engine = engine;
		titlePaint = new Paint();
		titlePaint.setTextSize(25);
		titlePaint.setTextAlign(Paint.Align.LEFT);
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.YELLOW);

		pageLabelPaint = new Paint();
		pageLabelPaint.setTextSize(40);
		pageLabelPaint.setTextAlign(Paint.Align.CENTER);
		pageLabelPaint.setAntiAlias(true);
		pageLabelPaint.setColor(Color.RED);

		accentColor = Color.rgb(150,150,0);
		accentPaint = new Paint();
		accentPaint.setTextSize(20);
		accentPaint.setTextAlign(Paint.Align.CENTER);
		accentPaint.setAntiAlias(true);
		accentPaint.setColor(accentColor);

		bigBlackPaint = new Paint();
		bigBlackPaint.setTextSize(80);
		bigBlackPaint.setTextAlign(Paint.Align.CENTER);
		bigBlackPaint.setAntiAlias(true);
		bigBlackPaint.setColor(Color.BLACK);

		smallBlackPaint = new Paint();
		smallBlackPaint.setTextSize(30);
		smallBlackPaint.setTextAlign(Paint.Align.CENTER);
		smallBlackPaint.setAntiAlias(true);
		smallBlackPaint.setColor(Color.BLACK);

		listPaint = new Paint();
		listPaint.setTextSize(40);
		listPaint.setTextAlign(Paint.Align.LEFT);
		listPaint.setAntiAlias(true);
		listPaint.setColor(Color.WHITE);

		bigWhitePaint = new Paint();
		bigWhitePaint.setTextSize(100);
		bigWhitePaint.setTextAlign(Paint.Align.CENTER);
		bigWhitePaint.setAntiAlias(true);
		bigWhitePaint.setColor(Color.WHITE);

		whitePaint = new Paint();
		whitePaint.setTextSize(30);
		whitePaint.setTextAlign(Paint.Align.CENTER);
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);

		brownPaint = new Paint();
		brownPaint.setColor(Color.rgb(101,67,33));

		tanPaint = new Paint();
		tanPaint.setColor(Color.rgb(151,117,83));

		// Read once, so the layout does not follow later size changes.
		screenWidth = this.engine.getRenderer().getWidth();
		screenHeight = this.engine.getRenderer().getHeight();

		// All four button rows share y 1040, which puts the paging buttons on one line.
		rowY1 = 1040;
		rowY2 = rowY1;
		rowY3 = rowY2;
		rowY4 = rowY3;
		buttonLeftX = 20;
		// Every button offset uses FirstImage1's width. For example, with width 100 on a 1080 px
		// screen: first at 20, previous at 130, last at 960, next at 850.
		prevButtonX = buttonLeftX +  Assets.FirstImage1.getWidth() + 10;
		lastButtonX = screenWidth - 20 - Assets.FirstImage1.getWidth();
		nextButtonX = lastButtonX - Assets.FirstImage1.getWidth() - 10;
		listLeftX = 20;
		listTopY = 240;
		// Row rectangles are 122 px high on a 132 px pitch, which leaves a 10 px gap between rows.
		listWidth = screenWidth - 40;
		listHeight = 122;

		// Called only here, so the list reflects the directory as it was when this scene was
		// built.
		loadFiles();
	}

	private void drawPage(Renderer g)
	{
		// Rows, paging buttons and the page label are drawn only while the inherited paused flag
		// is set. The sleep at the end runs either way.
		if(paused)
		{
			g.drawRoundRect(20,220,screenWidth-20,220,Color.WHITE);

			// Clamped to the list size. For example, with 14 files and firstIndex 12, pageEnd
			// becomes 14 and two rows are shown.
			pageEnd = firstIndex + pageSize;

			if(pageEnd > files.size())
			{
				pageEnd = files.size();
			}

			if(firstIndex > 0)
			{
				hasPreviousPage = true;
			}
			else
			{
				hasPreviousPage = false;
			}

			if(pageEnd < files.size())
			{
				hasNextPage = true;
			}
			else
			{
				hasNextPage = false;
			}

			int counter = 0;
			for(int i=firstIndex; i<pageEnd; i++)
			{
				// Row top for the row's position on the page. The name is drawn 28 px lower, at
				// 268 + counter*132.
				int backgroundY = 240 + (counter*132);
				g.fillRect(20,backgroundY,screenWidth-40,122);
				String name = files.get(i).getName();

				// If the waveform PNG is missing or fails to load, the exception is swallowed and
				// the row shows only its name.
				try 
				{
					Bitmap bitmap = FileStorage.loadWaveForm(name.replace(".3gp", ".png"));
					// Scaled to 45 px narrower than the screen and 100 px high, then drawn 20 px
					// below the row top.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth - 40 - 5, 100, true);

					g.drawTexture(new BitmapImage(resizedBitmap, PixelFormat.RGB565), 22, 20 + backgroundY);
				} 
				catch (Exception e) 
				{
				}

				g.drawText(name, 30, 268 + (counter * 132), titlePaint);
				counter++;
			}

			if(hasPreviousPage)
			{
				g.drawTexture(firstPressed ? Assets.FirstImage2 : Assets.FirstImage1, buttonLeftX, rowY1);
				g.drawTexture(previousPressed ? Assets.PreviousImage2 : Assets.PreviousImage1, prevButtonX, rowY2);
			}

			if(hasNextPage)
			{
				g.drawTexture(nextPressed ? Assets.NextImage2 : Assets.NextImage1, nextButtonX, rowY3);
				g.drawTexture(lastPressed ? Assets.LastImage2 : Assets.LastImage1, lastButtonX, rowY4);
			}

			g.fillRect(prevButtonX + Assets.PreviousImage1.getWidth() + 10, rowY2 + 17 , nextButtonX - 250, Assets.PreviousImage1.getHeight() - 21);

			// Rounds up the page count: 14 files gives remainder 2, then (14-2)/6 = 2, then 3
			// pages. With no files the label reads "1 of 0".
			int remainder = files.size() % pageSize;
			int totalPages = (files.size() - remainder) / pageSize;

			if(remainder > 0)
			{
				totalPages++;
			}

			g.drawText(pageNumber + " of " + totalPages, screenWidth/2, rowY2 + 73, pageLabelPaint);
		}

		try 
		{
			Thread.sleep(1);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}

	private void handleTouches(List<Region> touches, float deltaTime)
	{
		Region touch;
		int len = touches.size();
		for(int i=0; i<len; i++)
		{
			touch = touches.get(i);

			// Only regions whose left field is 0 are handled; all others are skipped.
			if(touch.left == 0)
			{				
				// Every matching branch returns, so at most one action happens per update, and
				// later touches in the list are dropped.
				if(isInside(touch,nextButtonX,rowY3,Assets.NextImage1.getWidth(),Assets.NextImage1.getHeight()) && this.hasNextPage)
				{
					// Stops at the start of the last partial page. With 14 files the bound is 12,
					// so a press moves from 6 to 12 but not beyond 12.
					if(this.firstIndex < this.files.size() - this.files.size() % this.pageSize)
					{
						this.firstIndex += this.pageSize;
						this.pageNumber++;
					}
					return;
				}
				if(isInside(touch,prevButtonX,rowY2,Assets.PreviousImage1.getWidth(),Assets.PreviousImage1.getHeight()) &&  this.hasPreviousPage)
				{
					// Both firstIndex and pageNumber are clamped, so pressing previous on the
					// first page leaves the list at 0 and page 1.
					this.firstIndex -= this.pageSize;
					if(this.firstIndex < 0)
					{
						this.firstIndex = 0;
					}

					this.pageNumber--;
					if(this.pageNumber < 1)
					{
						this.pageNumber = 1;
					}

					return;
				}
				if(isInside(touch,buttonLeftX,rowY1,Assets.FirstImage1.getWidth(),Assets.FirstImage1.getHeight()) && this.hasPreviousPage)
				{
					this.firstIndex = 0;
					this.pageNumber = 1;
					return;
				}
				if(isInside(touch,lastButtonX,rowY4,Assets.LastImage1.getWidth(),Assets.LastImage1.getHeight()) && this.hasNextPage)
				{
					// Jumps to the last page. With 14 files, firstIndex becomes 12 and the page is
					// 3. With 12 files, 12 is past the end, so firstIndex becomes 6 and the page
					// is 2.
					this.firstIndex = this.files.size() - this.files.size() % this.pageSize;
					if(this.firstIndex > files.size() - 1)
					{
						this.firstIndex = this.files.size() - this.pageSize;
					}

					int remainder = this.files.size() % this.pageSize;

					this.pageNumber = ((this.files.size() - remainder) / this.pageSize);

					if(remainder > 0)
					{
						this.pageNumber++;
					}

					return;
				}

				int counter = 0;
				// Tests only the rows drawn last time, using the same 132 px pitch as drawPage.
				for(int j=this.firstIndex; j<this.pageEnd; j++)
				{
					if(isInside(touch,listLeftX,listTopY + (counter*132),listWidth,listHeight))
					{
						// This is the file that user has clicked, so process it
						currentFilePath = FileStorage.recordingsDir + File.separator + this.files.get(j).getName();
						engine.setPage(new SoundPlayerScreen(engine, currentFilePath), true);
						selectedName = this.files.get(j).getName();
						return;
					}

					counter++;
				}
			}
		}
	}

	/**
	 * Strict bounds with a one-pixel inner margin. A hit needs x < top < x+width-1 and y < right
	 * < y+height-1.
	 */
	private boolean isInside(Region touch, int x, int y, int width, int height)
	{
		// For example, with x 20 and width 100, a hit needs top between 21 and 118.
		if(touch.top > x && touch.top < x + width - 1) 
		{
			if(touch.right > y && touch.right < y + height - 1) 
			{
				return true;
			}
		}

		return false;
	}

	private void loadFiles()
	{
		files.clear();
		File dir = new File(FileStorage.recordingsDir);
		// The recordings directory must exist and be listable. Otherwise listFiles returns null
		// and the sort below throws out of the constructor.
		File[] directoryListing = dir.listFiles();

		// Sort
		Arrays.sort(directoryListing);
		files.addAll(Arrays.asList(directoryListing));

		Collections.reverse(files);
	}

	@Override
	public void load() 
	{
		engine.setPage(new MainMenuScreen(engine, false), false);
	}

	@Override
	public void pause() 
	{
	}

	@Override
	public void render(float deltaTime) 
	{
		Renderer renderer = engine.getRenderer();
		renderer.setBackground(Color.BLACK);
		renderer.drawTexture(Assets.BackgroundImage, 0, 0);
		renderer.drawTexture(Assets.TitleImage, 0, 0);
		renderer.drawTexture(Assets.FileManagerImage, (screenWidth/2)-(Assets.FileManagerImage.getWidth()/2), 125);
		drawPage(renderer);
	}

	@Override
	public void resume() 
	{
	}

	@Override
	public void dispose() 
	{		
	}

	@Override
	public void update(float deltaTime) 
	{
		List<Region> touches = engine.getRegionProvider().getRegions();

		// Any exception from touch handling is swallowed, so the screen keeps running with
		// whatever state changed before the throw.
		try 
		{
			handleTouches(touches, deltaTime);
		} 
		catch (Exception e) 
		{
		}
	}
}
