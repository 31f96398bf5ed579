/*
 * Downloads URLs into a per-app cache directory and reads cached files back as a bitmap, text or a
 * file path. Each entry is named by the decimal hashCode of its cache key, so a key always maps to
 * the same file, and keys with equal hashes share one. load picks network or cache from a location
 * string and the result type from a target string, going through download and the three loaders.
 * An unmatched location or target gives null.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import s4.AppContext;

public abstract class FileCache {

	/**
	 * Creates the directory on each call where it is missing.
	 */
	public static String getCacheDirectory() {
		File directory = new File(AppContext.context.getCacheDir(), AppContext.cacheNames.name + "/downcache");
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory.toString();
	}

	/**
	 * An empty ua skips the header, whose name comes from Config.getLabel(); connect and read time
	 * out after 10 s each. Exceptions are logged and swallowed, so callers see only the old file
	 * or no file.
	 */
	static void download(String theUrl, File file,String ua  ) {
		try {
			URLConnection urlConnection = new URL(theUrl).openConnection();
			if(!ua.isEmpty()) {
				urlConnection.addRequestProperty(Config.getLabel(), ua);
			}
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			InputStream inputStream = urlConnection.getInputStream();
			// Written aside and put in place only when complete, so a download that breaks off
			// keeps the cached copy.
			File part = new File(file.getPath() + ".part");
			OutputStream outputStream = new FileOutputStream(part);
			byte[] data = new byte[1024];
			while (true) {
				int bytesRead = inputStream.read(data, 0, 1024);
				if (bytesRead == -1) {
					break;
				}
				outputStream.write(data, 0, bytesRead);
			}
			inputStream.close();
			outputStream.flush();
			outputStream.close();
			part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "net" downloads only while online and returns null offline without reading the cache. "load"
	 * reads the cache only, and "load|else|net" downloads only on a cache miss. "net|else|load"
	 * downloads when online and reads the cache otherwise.
	 */
	public static Object load(String theUrl, String cacheKey,String location, String modifierTarget,String userAgent ) {
		Object object=null;
		String directory = getCacheDirectory();
		// A key whose hashCode is -123 maps to a file named "-123".
		int resourceId = cacheKey.hashCode();
		File file = new File(directory, String.valueOf(resourceId));
		if (location.equals("net") &&  isNetworkAvailable()  ) {
			download(theUrl, file,userAgent);
			if(modifierTarget.equals("bitmap")){
				object = loadBitmap(file);
			}
			if(modifierTarget.equals("text")){
				object = loadText(file);
			}
			if(modifierTarget.equals("media")){
				object = loadMediaPath(file);
			}
		}
		if (location.equals("load") ) {
			if(modifierTarget.equals("bitmap")){
				object = loadBitmap(file);
			}
			if(modifierTarget.equals("text")){
				object = loadText(file);
			}
			if(modifierTarget.equals("media")){
				object = loadMediaPath(file);
			}
			if (location.equals("load") ) {
				return object;
			}
		}
		if (location.equals("load|else|net") ) {
			if(modifierTarget.equals("bitmap")){
				object = loadBitmap(file);
			}
			if(modifierTarget.equals("text")){
				object = loadText(file);
			}
			if(modifierTarget.equals("media")){
				object = loadMediaPath(file);
			}
			// An empty cached text file reads as "", not null, so it counts as a hit and no
			// download follows.
			if ( object != null	) {
				return object;
			}
			if (isNetworkAvailable()  ) {
				download(theUrl, file,userAgent);
				if(modifierTarget.equals("bitmap")){
					object = loadBitmap(file);
				}
				if(modifierTarget.equals("text")){
					object = loadText(file);
				}
				if(modifierTarget.equals("media")){
					object = loadMediaPath(file);
				}
			}
		}

		if (location.equals("net|else|load") ) {
			if ( isNetworkAvailable() ) {
				download(theUrl, file,userAgent);
				if(modifierTarget.equals("bitmap")){
					object = loadBitmap(file);
				}
				if(modifierTarget.equals("text")){
					object = loadText(file);
				}
				if(modifierTarget.equals("media")){
					object = loadMediaPath(file);
				}
			} else {
				if(modifierTarget.equals("bitmap")){
					object = loadBitmap(file);
				}
				if(modifierTarget.equals("text")){
					object = loadText(file);
				}
				if(modifierTarget.equals("media")){
					object = loadMediaPath(file);
				}
				if (location.equals("load") ) {
				}
			}
		}

		return object;
	}


	public static File getFile(String cacheKey  ) {
		String directory = getCacheDirectory();
		int resourceId = cacheKey.hashCode();
		return new File(directory, String.valueOf(resourceId));
	}


	public static boolean isCached(String cacheKey) {
		String directory = getCacheDirectory();
		int resourceId = cacheKey.hashCode();
		File file = new File(directory, String.valueOf(resourceId));
		// A zero-length file counts as not cached, although load's text path would still return ""
		// for it.
		return file.exists() && file.length() != 0;
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo networkInfo = ((ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Connecting counts as available, so a later download can still time out.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * Null when the file is missing or cannot be decoded as an image.
	 */
	static Bitmap loadBitmap(File file) {
		Bitmap bitmap = null;
		try (FileInputStream stream = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(stream, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Checks only that the file exists, not what it holds.
	 */
	static String loadMediaPath(File file) {
		return file.exists()?file.toString():null;
	}

	/**
	 * Lines are rejoined with CR LF whatever their original endings, with no trailing break, so
	 * "a\nb\n" becomes "a\r\nb"; a missing or unreadable file gives null.
	 */
	static String loadText(File file) {
		StringBuilder stringBuilder = new StringBuilder();
		String lineBreak = "\r" + Character.toString((char) 10);
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			boolean firstLine = true;
			while (true) {
				String text = bufferedReader.readLine();
				if (text == null) {
					break;
				}
				if (firstLine) {
					firstLine = false;
				} else {
					stringBuilder.append(lineBreak);
				}
				stringBuilder.append(text);
			}
			bufferedReader.close();
		} catch (IOException e) {
			return null;
		}
		return stringBuilder.toString();
	}


}
