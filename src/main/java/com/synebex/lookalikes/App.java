package com.synebex.lookalikes;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class App extends Application
{
	public static final String PACKAGE = "com.synebex.lookalikes.";
	public static final String ACTION_GAME	= PACKAGE.concat("GAME");
	public static final String ACTION_LEVEL	= PACKAGE.concat("LEVEL");
	public static final String ACTION_PROGRESS	= PACKAGE.concat("PROGRESS");
	
	public static final String TAG = "[Look-a-Likes]";
	public static long KB = 1024;
	public static float MB = KB * KB;

	//Handle for Main APP
	private static Context context;
	
	//Representation of active game
	static SharedPreferences game_save, settings;
	static DisplayMetrics metrics;
	
	//Database variables
	public static final String DATA = "data";
	public static final String NAME = "name";
	public static final String X = "x";
	private static final String Y = "y";
	private static final String W = "w";
	private static final String H = "h";
	public static final String LEVELS = "levels";
	public static final String LEVEL_ID = "level_id";
	public static final String CHANGES = "changes";
	public static final String CHANGE_ID = "change_id";
	
	//Database Content Uris
	public static final Uri CONTENT_URI = Uri.parse("content://com.synebex.lookalikes.levelprovider");
	public static final Uri CONTENT_URI_CHANGES = Uri.withAppendedPath(CONTENT_URI, CHANGES);
	
	//Level/Change buffers for user play
	private static LoadLevelTask levelLoader = null;						//Background thread for getting/loading a level
	private static Level levelBuffer = null;								//Buffer for PreLoaded Level
	private static HashMap<Long, String> levels = null;						//Buffer of level IDs to level names
	private static final String levelsURL = "http://levels.example/look-a-likes/".concat("levels.xml");	//URL of generated levels xml from web
	private static BitmapDrawable drawableBuffer;							//Buffer for any pulled BitmapDrawables
	private static String drawableBufferURL;								//Buffer for which image is buffered
	public static Intent iProgress;
	public static Intent iNewLevel = new Intent(); 	//Open the GameActivity with a new game
	public static Intent iLoading = new Intent();	    //Allow flow between Loading/Game screens

	private static class LoadLevelTask extends AsyncTask<Intent, Intent, Intent>
	{
		@Override
		protected Intent doInBackground(Intent... params)
		{
			Intent iPROGRESS = new Intent(); //Show progress of getting level to LoadingActivity
			Intent iLoadingOUT = new Intent(); //Show result of loading level
			
			//Show progress of choosing level
			iPROGRESS.setAction(ACTION_PROGRESS);
			iPROGRESS.putExtra(Extras.PROGRESS_INT, 0);
			iPROGRESS.putExtra(Extras.PROGRESS_MSG, "choosing a level");
			publishProgress(iPROGRESS);
			
			//Print available memory out
			long avail = Runtime.getRuntime().totalMemory();
			long free = Runtime.getRuntime().freeMemory();
			Log.d(TAG, String.format("MEMORY: avail=%.2f free=%.2f", (avail / MB), (free / MB)));

			//Input Data
			Intent iGAME = params[0];  //Load the Game Data, CHECK FOR NULL, BAD THINGS WILL HAPPEN!
			boolean bContinue;
			
			//Setup Error Level, in case of problems
			iLoadingOUT.setAction(ACTION_LEVEL);
			iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
			
			if (iGAME != null)
			{
				//Check if first loading or continuing
				bContinue = iGAME.getBooleanExtra(Extras.GAME_CONTINUE, false);
				if (bContinue)
					iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.CONTINUE);
				else
					iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.NEW);

				Level levelParam = null;
				
				if (bContinue)
				{
					if (iGAME.getStringExtra(Extras.GAME_CHANGE_IDS) != null)
					{
						//If continuing, load last level from shared preferences...
						String[] id_s = iGAME.getStringExtra(Extras.GAME_CHANGE_IDS).split(":");
						String[] name_s = iGAME.getStringExtra(Extras.GAME_CHANGE_NAMES).split(":");
						String[] found_s = iGAME.getStringExtra(Extras.GAME_CHANGES_FOUND).split(":");

						if ( (id_s.length > 4) && (found_s.length > 4) )
						{
							levelParam = new Level();
							levelParam.ID = iGAME.getLongExtra(Extras.GAME_LEVEL_ID, -1);
							levelParam.name = iGAME.getStringExtra(Extras.GAME_LEVEL_NAME);
							levelParam.changes = new ArrayList<>();
							
							//Load the five saved changes
							for (int i = 0; i < 5; i++)
							{
								Level.Change c = levelParam.new Change();
								c.ID = Long.parseLong(id_s[i]);
								c.name = name_s[i];
								c.found = Boolean.parseBoolean(found_s[i]);
								levelParam.changes.add(c);
							}
						}
					}
					
					//If level is preloaded, then continue
					if ( (levelParam != null) && (checkLevelBuffer(levelParam)) )
					{
						return iLoadingOUT;
					}
					//Fetch level from failed preloading buffer
					else if (levelParam != null)
					{
						int loadRet = getLevelChanges(levelParam);
						if (loadRet >= 5)
							levelBuffer = levelParam;
						else
						{
							iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
							iLoadingOUT.putExtra(Extras.LEVEL_ERROR_CODE, loadRet);
							return iLoadingOUT;
						}
					}		
				}

				//If not continuing or no level given, fetch new LevelParam
				if (levelParam == null)
				{
					levelBuffer = getNewLevel();
					
					if (levelBuffer == null)
					{
						iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
						return iLoadingOUT;
					}
					
					int loadRet = getLevelChanges(levelBuffer);
					if (loadRet <= 0)
					{
						iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
						iLoadingOUT.putExtra(Extras.LEVEL_ERROR_CODE, loadRet);
						return iLoadingOUT;
					}
				}
				
				//Check for needed change count
				if ( (levelBuffer.changes == null) || (levelBuffer.changes.size() < 5) )
				{
					iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
					return iLoadingOUT;
				}
				
				//Show progress of fetching Level
				iPROGRESS.putExtra(Extras.PROGRESS_INT, 20);
				iPROGRESS.putExtra(Extras.PROGRESS_MSG, "fetching pixels");
				publishProgress(iPROGRESS);

				iProgress = iPROGRESS;
				int iRet = getLevelDrawable(levelBuffer);
				if (iRet == 0)
				{
					levelBuffer.drawable = drawableBuffer;
					iProgress = null;

					//Show progress of randomizing changes
					iPROGRESS.putExtra(Extras.PROGRESS_INT, 50);
					iPROGRESS.putExtra(Extras.PROGRESS_MSG, "randomizing changes");
					publishProgress(iPROGRESS);
					int progress = 50;
					
					//Load 5 Change Images
					Level.Change[] tmp = new Level.Change[5];
					levelBuffer.drawables = new BitmapDrawable[5];
					for (int i = 0; i < 5; i++)
					{
						//If we run out of changes, we're done
						if (levelBuffer.changes.size() == 0)
						{
							iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
							return iLoadingOUT;
						}
						
						//Choose a Random change
						int index = (int) (Math.random() * levelBuffer.changes.size());
						tmp[i] = levelBuffer.changes.remove(index);

						//Fetch Image
						iRet = getChangeDrawable(tmp[i]);
						if (iRet != 0)
						{
							iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
							iLoadingOUT.putExtra(Extras.LEVEL_ERROR_CODE, iRet);
							return iLoadingOUT;
						}
						levelBuffer.drawables[i] = drawableBuffer;

						//Show progress on fetching change
						progress += 10;
						String msg;
						switch (progress)
						{
							case 60:
								msg = "extrapolating areas";
								break;
							case 70:
								msg = "crunching numbers";
								break;
							case 80:
								msg = "betting against you";
								break;
							case 90:
								msg = "humanizing inputs";
								break;
							default:
								progress = 98;
								msg = "almost done";
								break;
						}
						iPROGRESS.putExtra(Extras.PROGRESS_MSG, msg);
						iPROGRESS.putExtra(Extras.PROGRESS_INT, progress);
						publishProgress(iPROGRESS);
					}
					
					printLevelChanges(levelBuffer.ID);
					
					//Reset changes to random set of 5
					levelBuffer.changes.clear();
					for (Level.Change c: tmp)
					{
						levelBuffer.changes.add(c);
					}

					//Check for errors in loading bitmaps
					if (levelBuffer.drawable == null)
						iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
					for (int i = 0; i < 5; i++)
					{
						if (levelBuffer.drawables[i] == null)
							iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
					}

					//Check if we need to re-save the shared_prefs
					if (bContinue)
					{
						if (iGAME.getLongExtra(Extras.GAME_LEVEL_ID, -1) != levelBuffer.ID)
						{
							//STORE CHANGES into persistent STORAGE
							StringBuilder ids = new StringBuilder();
							StringBuilder names = new StringBuilder();
							for (Level.Change c: levelBuffer.changes)
							{
								ids.append(c.ID).append(":");
								names.append(c.name).append(":");
							}
							SharedPreferences.Editor editor = game_save.edit();
							editor.putLong(Extras.GAME_LEVEL_ID, levelBuffer.ID);
							editor.putString(Extras.GAME_LEVEL_NAME, levelBuffer.name);
							editor.putString(Extras.GAME_CHANGE_IDS, ids.toString());
							editor.putString(Extras.GAME_CHANGE_NAMES, names.toString());
							editor.putString(Extras.GAME_CHANGES_FOUND, "false:false:false:false:false");
							editor.commit();
						}
					}
				}
				else
				{
					iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
					iLoadingOUT.putExtra(Extras.LEVEL_ERROR_CODE, iRet);
				}
			}
			else
			{
				//One last check for good measure...
				iLoadingOUT.putExtra(Extras.LEVEL_READY, Level.ERROR);
			}

			return iLoadingOUT;
		}
		
		@Override
		protected void onPostExecute(Intent result)
		{
			Broadcast(result);
			
			long avail = Runtime.getRuntime().totalMemory();
			long free = Runtime.getRuntime().freeMemory();
			Log.d(TAG, String.format("MEMORY: avail=%.2f free=%.2f", (avail / MB), (free / MB)));
		}
		
		@Override
		protected void onProgressUpdate(Intent... intents)
		{
			Broadcast(intents[0]);	
			
			long avail = Runtime.getRuntime().totalMemory();
			long free = Runtime.getRuntime().freeMemory();
			Log.d(TAG, String.format("MEMORY: avail=%.2f free=%.2f", (avail / MB), (free / MB)));
		}
	}
	
	@Override
	public void onCreate()
	{		
		super.onCreate();
		context = getApplicationContext();
		helper = new DatabaseHelper(this);
		
		//Create "Start New Intent" for GameActivity
		iNewLevel.setClass(this, GameActivity.class);
		iNewLevel.setAction(ACTION_GAME);
		iNewLevel.putExtra(Extras.GAME_START, true);
		
		//Create Initial Loading Intent for LoadingActivity
		iLoading.setAction(ACTION_LEVEL);
		iLoading.putExtra(Extras.LEVEL_READY, Level.PRELOAD);
		
		//Pull in Saved History, extra in case new game/fresh install
		settings = getSharedPreferences("lookalikes", MODE_PRIVATE);
		game_save = getSharedPreferences("lookalikes.CONTINUE", MODE_PRIVATE);
		metrics = getResources().getDisplayMetrics();
		
		//Calculate screen metrics for LevelView sizes and decoding scale
		int size = (int) (40 * metrics.density + .5f);
		int w = (metrics.widthPixels - size) / 2;
		LevelView.changeMinSize = size;
		LevelView.decodeScale = (w < 240) ? 2 : 1;
		LevelView.strokeWidth = metrics.density * 8;
		
		//Grab memory ceiling
		MAX_MEMORY = Runtime.getRuntime().maxMemory();
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	
	public static void Broadcast(Intent msg)
	{
		//Send out broadcasts
		if ( (msg != null) && (context != null) )
		{
			context.sendBroadcast(msg);
		}
	}
	
	public static void PreLoadLevel(Intent startIntent)
	{
		if (levelLoader != null)
			levelLoader.cancel(true);
		
		//Start loading the level in the background
		levelLoader = new LoadLevelTask();
		levelLoader.execute(startIntent);
	}
	
	public static Level getLevelBuffer()
	{
		return levelBuffer;
	}
	
	//Check Level Buffer
	private static boolean checkLevelBuffer(Level levelParam)
	{
		if ( (levelBuffer != null) && (levelBuffer.ID == levelParam.ID) && (levelBuffer.drawable != null) )
		{
			//Check Each Change
			HashSet<Long> tmp = new HashSet<>();
			for (int i = 0; i < 5; i++)
			{
				tmp.add(levelBuffer.changes.get(i).ID);
			}
			
			int count = 0;
			Iterator<Level.Change> iter = levelParam.changes.iterator();
			while (iter.hasNext())
			{
				if (tmp.contains(iter.next().ID))
					count++;
			}

			if (count == 5)
				return true;
		}
		
		return false;
	}
	
	//Pick a random level from the database
	private static Level getNewLevel()
	{
		Level newLevel = null;
		
		//Check web for new levels (at most once a day) and load.
		Time last = new Time();
		last.parse(settings.getString(SETTINGS_LASTWEB, "20110601"));
		Time now = new Time();
		now.setToNow();
		if (last.before(now))
		{
			if (last.year < now.year || last.month < now.month || last.monthDay < now.monthDay)
			{
				getLevelsWeb();
			}
		}
		
		//Create Buffer of level ID to level name
		if (levels == null || levels.size() == 0)
		{
			levels = new HashMap<>();
			
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor l = db.rawQuery("SELECT * FROM levels", null);
			int iID = l.getColumnIndex(LEVEL_ID);
			int iName = l.getColumnIndex(NAME);
			
			for (l.moveToFirst(); !l.isAfterLast(); l.moveToNext())
			{
				levels.put(l.getLong(iID), l.getString(iName));
			}
			
			l.close();
			//AsyncTasks share the database, so never close it
		}

		if ( (levels != null) && (levels.size() > 0) )
		{
			newLevel = new Level();
			int c = levels.size();
			int i = (int) (Math.random() * c);

			//If double trouble, then just pick new random
			if ((levelBuffer != null) && (levelBuffer.ID == (Long) levels.keySet().toArray()[i]) && (c - 1) > 0)
			{
				i = (i + 1 + (int) (Math.random() * (c - 1))) % c;
			}
			
			newLevel.ID = (Long) levels.keySet().toArray()[i];
			newLevel.name = levels.remove(newLevel.ID);
		}
	
		return newLevel;
	}
	
	private static int getLevelsWeb()
	{
		InputStream iStream = null;
		HttpResponse response = null;
		
		HttpGet levelsWeb = new HttpGet(levelsURL);
		HttpClient levelsClient = new DefaultHttpClient();
		try
		{
			response = levelsClient.execute(levelsWeb);
			if (response.getStatusLine().getStatusCode() != 200)
				return -response.getStatusLine().getStatusCode();

			//Parse Levels XML
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			iStream = response.getEntity().getContent();
			Document doc = db.parse(iStream); 
			doc.getDocumentElement().normalize();

			//Create List of Levels
			NodeList levels = doc.getElementsByTagName("image");
			int size = levels.getLength();
			SQLiteDatabase dataBase = helper.getWritableDatabase();

			for (int i = 0; i < size; i++)
			{
				Node nNode = levels.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE)
				{
					Element eElement = (Element) nNode;

					//Make the level values
					String name = eElement.getAttribute("name");
					ContentValues l = new ContentValues(1);
					l.put(NAME, name);
					
					//Check if level data is in database
					Cursor c = dataBase.rawQuery("SELECT level_id FROM levels WHERE name=?",
							new String[] { name } );
					if ( c.getCount() <= 0)
					{
						dataBase.insert(LEVELS, null, l);
						Log.i(TAG, "level added: " + name);
					}

					c.close();
				}
			}

			SharedPreferences.Editor save = settings.edit();
			Time now = new Time();
			now.setToNow();
			save.putString(SETTINGS_LASTWEB, now.format2445());
			save.commit();
			
			return size;
		}
		catch (ClientProtocolException cpe)
		{}
		catch (IOException e)
		{}
		catch (ParserConfigurationException e)
		{}
		catch (IllegalStateException e)
		{}
		catch (SAXException e)
		{}
		finally
		{
			if (iStream != null)
			{
				try
				{
					iStream.close();
				} catch (IOException ignored) {}
			}
		}
		
		return Level.ERROR;
	}
	
	//Load XML for level, then return the change count
	private static int getLevelChanges(Level levelParam)
	{
		if (levelParam == null)
			return Level.ERROR;
		else if (levelParam.name == null)
			return Level.ERROR;
		
		//Get Xml Data from Web
		int iRet = getLevelXML(levelParam);
		if (iRet <= 0)
			return iRet;
		
		return levelParam.changes.size();
	}
	
	//Set the database to match Level data (if necessary).
	private static void updateChangesDB(long levelID, final ArrayList<Level.Change> changes)
	{
		if ( (helper != null) && (levelID >= 0) )
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			String[] levelChangeParams = new String[]{ String.valueOf(levelID), "" };

			//Store Level ID with Change
			ContentValues l = new ContentValues();
			l.put(LEVEL_ID, levelID);
			l.putNull(DATA);

			for (Level.Change change: changes)
			{
				//Get Level Change ID and Data, if it exists
				levelChangeParams[1] = change.name;
				l.put(NAME, change.name);
				l.put(X, change.x);
				l.put(Y, change.y);
				l.put(W, change.w);
				l.put(H, change.h);

				Cursor c = db.rawQuery("SELECT change_id,x,y,w,h FROM changes WHERE level_id=? AND name=?",
						levelChangeParams );
				
				//If change does NOT exist, insert into database.
				int count = c.getCount();
				if (count > 0)
				{
					//Check if any mapping is out of date
					c.moveToFirst();
					change.ID = c.getLong(0);
					if ( (change.x != c.getInt(1)) || (change.y != c.getInt(2))
						|| (change.w != c.getInt(3)) || (change.h != c.getInt(4)) )
					{
						db.update(CHANGES, l, LEVEL_ID + "=? AND " + NAME + "=?",
								levelChangeParams);
					}
				}
				else
					change.ID = db.insert(CHANGES, null, l);
				
				c.close();
			}

			//AsyncTasks share the database, so never close it
		}
	}

	//Load XML for new level
	synchronized private static int getLevelXML(Level levelParam)
	{		
		final String urlXML = new StringBuilder(levelParam.levelPath()).append(levelParam.name).append(XML).toString();
		
		Document doc = null;
		InputStream iStream = null;
		HttpResponse response = null;

		HttpGet changesWeb = new HttpGet(urlXML);
		DefaultHttpClient changesClient = new DefaultHttpClient();
		
		try
		{
			response = changesClient.execute(changesWeb);
		} 
		catch (UnknownHostException uhe)
		{
			uhe.printStackTrace();
			return Level.ERROR_INTERNET;
		} 
		catch (ClientProtocolException cpe)
		{
			cpe.printStackTrace();
			return Level.ERROR_INTERNET;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return Level.ERROR_INTERNET;
		}

		//Check for successful response
		if (response.getStatusLine().getStatusCode() != 200)
			return Level.ERROR_INTERNET;
		
		try
		{
			//Parse Changes XML
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			iStream = response.getEntity().getContent();
			doc = db.parse(iStream); 
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return Level.ERROR;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return Level.ERROR;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			return Level.ERROR;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return Level.ERROR;
		}
		finally
		{
			if (iStream != null)
			{
				try
				{
					iStream.close();
				} catch (IOException ignored) {}
			}
		}
		
		doc.getDocumentElement().normalize();

		//Create List of Changes
		NodeList changes = doc.getElementsByTagName(XML_CHANGE);

		int size = changes.getLength();
		ArrayList<Level.Change> list = new ArrayList<>();

		for (int i = 0; i < size; i++)
		{
			Node nNode = changes.item(i);
			if (nNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eElement = (Element) nNode;

				//Make a Change Object 
				Level.Change change = levelParam.new Change();
				change.name = eElement.getAttribute(NAME);
				change.w = Integer.parseInt(eElement.getAttribute(W));
				change.h = Integer.parseInt(eElement.getAttribute(H));
				change.x = Integer.parseInt(eElement.getAttribute(X));
				change.y = Integer.parseInt(eElement.getAttribute(Y));
				list.add(change);
			}
		}
		
		//Update Database with Changes
		updateChangesDB(levelParam.ID, list);
		
		//Map into oldList, if there is one
		if ( (levelParam.changes != null) && (levelParam.changes.size() > 0) )
		{
			mapChanges(levelParam.changes, list);
		}
		else
			levelParam.changes = list;

		return levelParam.changes.size();
	}

	//Load Drawable for new level, broadcasting download progress for user feedback.
	//Cache Level in app-specific storage temporarily.
	synchronized private static int getLevelDrawable(Level levelParam)
	{
		boolean bCached = false;
		
		try
		{
			//Check if 1 file exists in cache, then return it
			String[] cache = context.fileList();
			for (String file: cache)
			{					
				File cacheFile = context.getFileStreamPath(file);
				String fullPath = cacheFile.getAbsolutePath();

				//If wrong, delete
				if (file.equals(levelParam.name))
				{
					drawableBuffer = null;
					drawableBuffer = new BitmapDrawable( (BitmapFactory.decodeFile(fullPath, options)) );
					if (drawableBuffer.getBitmap() != null)
						bCached = true;
				}
				else
					context.deleteFile(file);
			}
			
			if (bCached)
				return 0;
		}
		catch (OutOfMemoryError oom)
		{
			Log.e(TAG, "Out of Memory! Getting Image from storage.");
			return Level.ERROR_MEMORY;
		}
		
		//Get Main Image
		final String urlIMG = new StringBuilder(levelParam.levelPath()).append(levelParam.name).append(PNG).toString();

		//If already buffered and ready, then good
		if (urlIMG.equals(drawableBufferURL))
			return 0;

		//Otherwise open a connection
		InputStream iStream = null;
		HttpResponse response = null;

		try
		{
			HttpGet imageWeb = new HttpGet(urlIMG);
			DefaultHttpClient imageClient = new DefaultHttpClient();
			response = imageClient.execute(imageWeb);
			
			if (response.getStatusLine().getStatusCode() != 200)
				return Level.ERROR_INTERNET;
		}
		catch (ClientProtocolException cpe)
		{
			return Level.ERROR_INTERNET;
		}
		catch (IOException e)
		{
			return Level.ERROR_INTERNET;
		}
		
		boolean bDecodeOK = false;
		BufferedHttpEntity bufferedEntity;
		try
		{
			//Buffer the response entity
            bufferedEntity = new BufferedHttpEntity(response.getEntity());
            iStream = bufferedEntity.getContent();

			//Get data in chunks
			int numberTotalBytes = (int) bufferedEntity.getContentLength();
			if (iProgress != null)
				iProgress.putExtra(Extras.PROGRESS_KBS, numberTotalBytes);
			
			byte[] imageBytes = new byte[numberTotalBytes];

			int reading=0;
			int chunk = 1024 << 4;
			int len = Math.min(chunk, numberTotalBytes - reading);

			while ((len = iStream.read(imageBytes, reading, len)) != -1) {
				reading += len;
				len = Math.min(chunk, numberTotalBytes - reading);
				
				if (iProgress != null)
				{
					  int subprogress = (int) (30 * ((float) reading / numberTotalBytes));
					  iProgress.putExtra(Extras.PROGRESS_INT, 20 + subprogress);
					  iProgress.putExtra(Extras.PROGRESS_KB, reading/1024);
					  context.sendBroadcast(iProgress);
				}
			}

			drawableBuffer = null;
			drawableBuffer = new BitmapDrawable( (BitmapFactory.decodeByteArray(imageBytes, 0, numberTotalBytes, options)) );
			if (drawableBuffer.getBitmap() != null)
			{
				bDecodeOK = true;
				drawableBufferURL = urlIMG;
			}
		}
		catch (OutOfMemoryError oom)
		{
			Log.e(TAG, "Out of Memory! Getting Image from web");
			return Level.ERROR_MEMORY;
		} 
		catch (IOException e)
		{
			return Level.ERROR_INTERNET;
		}
		finally
		{
			if (iStream != null)
			{
				try
				{
					iStream.close();
				} catch (IOException ignored) {}
			}
		}

		if (!bDecodeOK)
			return Level.ERROR;
		
		//Image decoded, cache it in private storage
		FileOutputStream fos = null;
		try {
			if (context.getCacheDir().canWrite()) {
				//First gather all data from stream
				int len = (int) bufferedEntity.getContentLength();
				ByteBuffer data = ByteBuffer.allocate(len);
				bufferedEntity.getContent().read(data.array());

				//Save Level Data to Private Storage
				fos = context.openFileOutput(levelParam.name, Context.MODE_PRIVATE);
				fos.write(data.array());
			}
		} 
		catch (IllegalArgumentException e)
		{}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException ignored) {}
			}
		}
		
		return 0;
	}
	
	//Load Data for change and put into BLOB storage in provider database
	synchronized private static int getChangeDrawable(Level.Change change)
	{
		int retCode = Level.ERROR;
		final String urlIMG = change.getURL();

		String[] changeID = { String.valueOf(change.ID) };
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = null;
		
		//Get available blob, if exists
		try
		{
			c = db.query(CHANGES, new String[] { DATA }, CHANGE_ID + "=?", changeID, null, null, null);
			if (c.getCount() > 0)
			{
				int colData = c.getColumnIndex(DATA);
				if (colData >= 0)
				{
					c.moveToFirst();
					byte[] bData = c.getBlob(0);
					if (bData != null)
					{
						drawableBuffer = null;
						drawableBuffer = new BitmapDrawable( (BitmapFactory.decodeByteArray(bData, 0, bData.length, options)) );
						if (drawableBuffer.getBitmap() != null)
							retCode = 0;
					}
				}
			}
			
			c.close();
		} catch (SQLiteException sqle)
		{
			Log.e(TAG, "SQL ERROR: " + sqle.getLocalizedMessage());
			sqle.printStackTrace();
		}
		catch (OutOfMemoryError oom)
		{
			Log.e(TAG, "Out of Memory! Getting BLOB from DB");
			retCode = Level.ERROR_MEMORY;
		}

		if ( (c != null) && (!c.isClosed()) )
			c.close();

		if (urlIMG.equals(drawableBufferURL))
			retCode = 0;

		//Open connection if it failed
		if (retCode != 0)
		{
			HttpGet imageWeb = new HttpGet(urlIMG);
			HttpResponse response;
			DefaultHttpClient imageClient = new DefaultHttpClient();
			try
			{
				response = imageClient.execute(imageWeb);
				if (response.getStatusLine().getStatusCode() != 200)
					return Level.ERROR_INTERNET;
			}
			catch (ClientProtocolException cpe)
			{
				return Level.ERROR_INTERNET;
			} 
			catch (IOException e)
			{
				return Level.ERROR_INTERNET;
			}
			
			//Put raw data into database
			try
			{
				//Buffer the response entity
	            BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(response.getEntity());

				Bitmap bmp = BitmapFactory.decodeStream(bufferedEntity.getContent(), null, options);
				if (bmp != null)
				{
					drawableBuffer = null;
					drawableBuffer = new BitmapDrawable(bmp);
					drawableBufferURL = urlIMG;
					retCode = 0;
				}
				else
					retCode = Level.ERROR;

				int len = (int) bufferedEntity.getContentLength();
				ByteBuffer data = ByteBuffer.allocate(len);
				bufferedEntity.getContent().read(data.array());
				
				//Set Data from Web directly into Provider Database, first gather all data from stream
				ContentValues l = new ContentValues();
				l.put(NAME, change.name);
				l.put(X, change.x);
				l.put(Y, change.y);
				l.put(W, change.w);
				l.put(H, change.h);
				l.put(DATA, data.array());

				//Save Change Data to the database
				db = helper.getWritableDatabase();
				db.update(CHANGES, l, CHANGE_ID + "=?", changeID);
			}
			catch (IOException e)
			{
				return Level.ERROR_INTERNET;
			}
			catch (OutOfMemoryError oom) 
			{
				Log.e(TAG, "Out of Memory! Either getting from web or storing BLOB in DB");
				retCode = Level.ERROR_MEMORY;
			}
		}

		//NOTE: DO NOT CLOSE the database, because levels and changes might still be downloading
		return retCode;
	}
	
	//Read all changes for a level (DEBUGGING TOOL)
	private static void printLevelChanges(long ID)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] levelID = { String.valueOf(ID) };
		
		//Level name
		Cursor l = db.rawQuery("SELECT * FROM levels WHERE level_id=?", levelID);
		l.moveToFirst();
				
		String name = l.getString(l.getColumnIndex(NAME));
		l.close();
		
		byte[] c_data;

		Cursor c = db.rawQuery("SELECT * FROM changes WHERE level_id=?", levelID);
		if (c.getCount() > 0)
		{
			int cID = c.getColumnIndex(CHANGE_ID);
			int cName = c.getColumnIndex(NAME);
			int cLvlID = c.getColumnIndex(LEVEL_ID);
			int cX = c.getColumnIndex(X);
			int cY = c.getColumnIndex(Y);
			int cW = c.getColumnIndex(W);
			int cH = c.getColumnIndex(H);
			int cData = c.getColumnIndex(DATA);
					
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				long changeId, changeLevelId, x, y, w, h;
				String changeName;
				changeId = c.getLong(cID);
				changeName = c.getString(cName);
				changeLevelId = c.getLong(cLvlID);
				x = c.getInt(cX);
				y = c.getInt(cY);
				w = c.getInt(cW);
				h = c.getInt(cH);
				
				//Could be null, no harm done
				c_data = null;
				try
				{
					c_data = c.getBlob(cData);
				}
				catch (Exception ignored) {}
			}
		}
		c.close();
		
		//AsyncTasks share the database, so never close it
	}

	//Match map from a "data-free" to "data-ready" list of changes
	private static int mapChanges(ArrayList<Level.Change> needingMap, ArrayList<Level.Change> mapList)
	{
		//Map the changes into the local data structures
		HashMap<String, Level.Change> tmp = new HashMap<>(mapList.size());
		for (Level.Change buffer: mapList)
			tmp.put(buffer.name, buffer);

		int count = 0;
		for (Level.Change local: needingMap)
		{
			Level.Change web = tmp.get(local.name);
			if (web != null)
			{
				local.x = web.x;
				local.y = web.y;
				local.w = web.w;
				local.h = web.h;

				count++;
			}
		}
		
		return count;
	}

	//Read cursor to Change HELPER
	private static boolean getCursorChange(Cursor cursor, final Level.Change change)
	{
		try
		{
			change.ID = cursor.getLong(0);
			change.name = cursor.getString(1);
			change.x = cursor.getInt(2);
			change.y = cursor.getInt(3);
			change.w = cursor.getInt(4);
			change.h = cursor.getInt(5);
		}
		catch (SQLiteException sqle)
		{
			return false;
		}
		
		return change.name != null;
	}
	
	//Default BitmapFactory.Options for decoding
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	static
	{
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		options.inTempStorage = new byte[16 * 1000];
	}
	
	//Broadcast Receiver(s) for Application Intents
	protected static class Receiver extends BroadcastReceiver
	{
		static final IntentFilter
			game = new IntentFilter(ACTION_GAME),
			level = new IntentFilter(ACTION_LEVEL),
			progress = new IntentFilter(ACTION_PROGRESS);
		
		//Only override Specific Broadcasters
		protected void receiveProgressBroadcast(int percent, String message, Intent i)
		{
			Log.i(TAG, String.format("PROGRESS [%d%%]: %s", percent, message));
		}
		
		protected void receiveGameBroadcast(Context context, Intent i)
		{}
		
		protected void receiveLevelBroadcast(Context context, Intent i)
		{}
		
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(ACTION_PROGRESS))
				receiveProgressBroadcast(intent.getIntExtra(Extras.PROGRESS_INT, 0), intent.getStringExtra(Extras.PROGRESS_MSG), intent);

			if (action.equals(ACTION_GAME))
				receiveGameBroadcast(context, intent);

			if (action.equals(ACTION_LEVEL))
				receiveLevelBroadcast(context, intent);
		}
	}
	
	//Helper class for Database
	private class DatabaseHelper extends SQLiteOpenHelper
	{    
		private static final String DATABASE_NAME = "lookalikes.db";
		private static final int DATABASE_VERSION = 2;

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE " + LEVELS + " (" +
					LEVEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					NAME + " TEXT" +
					");");
			db.execSQL("CREATE TABLE " + CHANGES + " (" +
					CHANGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					LEVEL_ID + " INTEGER, " +
					NAME + " TEXT, " +
					X + " INTEGER, " +
					Y + " INTEGER, " +
					W + " INTEGER, " +
					H + " INTEGER, " +
					DATA + " BLOB" +
					");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS photospy.db");
			db.execSQL("DROP TABLE IF EXISTS lookalikes.db");
			db.execSQL("DROP TABLE IF EXISTS " + LEVELS);
			db.execSQL("DROP TABLE IF EXISTS " + CHANGES);
			onCreate(db);
		}
	}
	
	private static DatabaseHelper helper;
	private static final String XML_CHANGE="change";
	private static long MAX_MEMORY ;
	public final static String SETTINGS_LASTWEB="lastweb";
	public final static String SETTINGS_HIGHSCORE = "high_score";
	private final static String PNG = ".png";
	private final static String XML = ".xml";

	//Different Intent keys
	public static class Extras
	{
		//Indicate progress at load level
		public static final String
				PROGRESS_INT = "ProgressPercent",
				PROGRESS_MSG = "ProgressMessage",
				PROGRESS_KB = "ProgressKBRead",
				PROGRESS_KBS = "ProgressKBTotal";
		
		//Indicate preloading of level
		public static final String
				LEVEL_READY = "LevelLoaded",
				LEVEL_ERROR_CODE = "LevelError",
				LEVEL_RETRY = "LevelRetry",
				LEVEL_BONUS = "LevelBonus";
		
		//Indicate level/images on screen
		public static final String
				VIEW_READY = "LevelViewReady",
				VIEW_DONE = "LevelViewDone";
		
		//Game data to be passed (or continued)
		public static final String
				GAME_CONTINUE = "GameContinue",
				GAME_START = "GameStartNew",
				GAME_LEVEL = "GameLevel",
				GAME_LEVEL_ID = "GameLevelID",
				GAME_LEVEL_NAME = "GameLevelName",
				GAME_TIME = "GameTimeLeft",
				GAME_SCORE = "GameScore",
				GAME_HINTS = "GameHints",
				GAME_CHANGE_IDS = "GameChanges",
				GAME_CHANGES_FOUND = "GameChangesFound",
				GAME_CHANGE_NAMES = "GameChangeNames",
				CHANGE_FOUND = "ChangeFound",
				CHANGE_FOUND_INDEX = "ChangeFoundIndex";
	}
}
