/*
 * Keeps app files under one root directory and reads, writes, lists, zips, unzips and checksums
 * them by names relative to that root. The constructor resolves and creates the root. If that
 * fails, a MediaMountReceiver retries on the next media mount and sets the package-private ready
 * flag. Most public methods do nothing while ready is false. Errors are caught and printed rather
 * than thrown, so callers learn of a failure only from the return value.
 */
package com.pririvia.io.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.pririvia.ResourceIds.BoolIds;
import com.pririvia.ResourceIds.StringIds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StorageManager {
	/**
	 * Absolute root path set by initRootDir; stays null if a testing build finds external storage
	 * unmounted before any path is assigned.
	 */
	private String rootPath;
	/**
	 * True once the root directory exists. Written by the constructor and by MediaMountReceiver,
	 * and checked by most methods before they touch files.
	 */
	boolean ready;
	
	//notified when the media gets mounted, if the root dir was not available at start
	private BroadcastReceiver receiver;
	
	/**
	 * A failed setup does not throw; the manager stays usable but inert until a mount broadcast
	 * makes the retry succeed.
	 */
	public StorageManager(Context context) {
		ready = initRootDir(context);
		if (!ready) {
			registerMountListener(context);
		}
	}
	
	private void registerMountListener(Context ctx) {
		receiver = new MediaMountReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI, so a filter without the scheme never matches.
		filter.addDataScheme("file");
		ctx.registerReceiver(receiver, filter);
	}
	
	void unregisterMountListener(Context ctx) {
		// Called by MediaMountReceiver after its retry; receiver is set only when the constructor
		// registered it.
		ctx.unregisterReceiver(receiver);
	}
	
	/**
	 * Creates or truncates the file under the root, or appends when append is true. No folders are
	 * made, so a missing parent makes the open fail and the method returns false.
	 */
	public boolean  writeBytes(String path, byte[] data, boolean append) {
		boolean success = false;
		if (ready) {
			try {
				String fullpath = resolvePath(path);
				File file = new File(fullpath);
				FileOutputStream os = new FileOutputStream(file, append);
				os.write(data);
				os.close();
				success = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 * Unpacks an in-memory zip archive into the root, overwriting existing files. Returns true
	 * only when every entry was handled.
	 */
	public boolean extractZip(byte[] data) {
		boolean ret = false;
		if (ready) {
			try {
				  ByteArrayInputStream bais = new ByteArrayInputStream(data);
				  ZipInputStream zis = new ZipInputStream(new BufferedInputStream(bais));
				  ZipEntry ze;
				  byte[] buffer = new byte[1024];
				 
				  while((ze = zis.getNextEntry()) != null) {
					  String newFileName = ze.getName();
					  newFileName = resolvePath(newFileName);
					  // A name such as ../x resolves outside the root. The canonical check rejects
					  // it and stops the whole extraction, and entries written before it stay on
					  // disk.
					  if (!isInsideRoot(newFileName)) {
						  throw new IOException("Zip entry outside of storage directory: " + ze.getName());
					  }
					  // A folder entry is only made; a file gets its missing parent folders.
					  if (ze.isDirectory()) {
						  new File(newFileName).mkdirs();
					  } else {
						  new File(newFileName).getParentFile().mkdirs();
						  FileOutputStream fos = new FileOutputStream(newFileName, false);
						  
						  int count;
						  // read returns -1 at the end of the current entry, not at the end of the
						  // archive.
						  while ((count = zis.read(buffer)) != -1) {
							  fos.write(buffer, 0, count); 
						  }
						  fos.close();
					  }
					  zis.closeEntry();
				  }
				  zis.close();
				  ret = true;
			} 
			catch(IOException ex) {
				ex.printStackTrace(); 
			}
		}
		return ret;
	}
	
	/**
	 * println adds a line separator after the text, so each call writes exactly one line.
	 */
	public boolean writeText(String path, String text, boolean append) {
		boolean success = false;
		if (ready) {
			try {
				String fullpath = resolvePath(path);
				File file = new File(fullpath);
				FileOutputStream os = new FileOutputStream(file, append);
				PrintWriter pw = new PrintWriter(os);
				pw.println(text);
				// The PrintWriter buffers characters, and only the underlying stream is closed;
				// without this flush, buffered text would be lost.
				pw.flush();
				os.close();
				success = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 * Returns a writer that truncates the file, and the caller must close it. Returns null when
	 * not ready or when the open fails.
	 */
	public FileWriter openWriter(String path) {
		FileWriter out = null;
		if (ready) {
			try {
				out = new FileWriter(resolvePath(path));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	/**
	 * Lists bare names, not paths, of the root's direct entries; a null or empty pattern lists all
	 * of them. Returns null when not ready or when the directory cannot be read.
	 */
	public String[] listFiles(String pattern) {
		String[] files = null;
		if (ready) {
			File dir = new File(rootPath);
			if (pattern == null || pattern.length() <= 0) {
				files = dir.list();
			}
			else {
				files = dir.list(new FileNameFilter(this, pattern));
			}
		}
		return files;
	}
	
	/**
	 * Packs the given files into one archive at zip under the root, each stored under its base
	 * name only. Two files with the same name in different folders make putNextEntry throw a
	 * duplicate-entry error, and the method then returns false.
	 */
	public boolean zipFiles(String[] files, String zip) {
		boolean retVal = false;
		if (ready) {
			try {
				BufferedInputStream origin = null;
				FileOutputStream dest = new FileOutputStream(resolvePath(zip));
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
				byte data[] = new byte[1024];
				int count;

				for(String entry : files) {
					//force path resolution if just filename supplied
					if (!entry.contains("/")) {
						entry = resolvePath(entry);
					}
					FileInputStream fi = new FileInputStream(entry);
					origin = new BufferedInputStream(fi, 1024);

					// For root/logs/a.txt, the last slash is found and the entry name becomes
					// a.txt.
					ZipEntry en = new ZipEntry(entry.substring(entry.lastIndexOf("/") + 1));
					out.putNextEntry(en);
					while ((count = origin.read(data, 0, 1024)) != -1) { out.write(data, 0, count); }
					origin.close();
				}

				out.close();
				retVal = true;
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Computes a CRC-32 of the file under the root and returns it as lowercase hex without leading
	 * zeros; for example 0x00ab12cd gives ab12cd. Returns null when not ready.
	 */
	public String checksum(String file) {
		String retVal = null;
		long value = 0L;
		if (ready) {
			try {
				InputStream inputStream = new BufferedInputStream(new FileInputStream(resolvePath(file)));
				CRC32 crc = new CRC32();
				int b;
				// Each single-byte read is served from the BufferedInputStream's buffer rather
				// than from the file.
				while ((b = inputStream.read()) != -1) {
					crc.update(b);
				}
				inputStream.close();
				value = crc.getValue();
			}
			catch(IOException ex) {
				ex.printStackTrace();
				Log.e("checksumBufferedInputStream", "Exception: "+ex.toString());
			}
			catch(Exception ex) {
				ex.printStackTrace();
				Log.e("checksumBufferedInputStream", "Exception: "+ex.toString());
			}
			//on failure the checksum stays 0
			retVal = Long.toHexString(value);
		}
		return retVal;
	}
	
	/**
	 * absolute true uses file as a full path, false places it under the root. The result is false
	 * while not ready, even for absolute paths.
	 */
	public boolean fileExists(String file, boolean absolute) {
		boolean retval = false;
		if (ready) {
			String fullPath = absolute?file:resolvePath(file);
			File f = new File(fullPath);
			retval = f.exists();
		}
		return retval;
	}
		
	/**
	 * The caller must close the returned stream. Returns null when not ready, when the file is
	 * missing, or when opening fails.
	 */
	public InputStream openStream(String file, boolean absolute) {
		InputStream ret = null;
		if (ready && fileExists(file, absolute)) {
			String fullPath = absolute?file:resolvePath(file);
			try {
				ret = new FileInputStream(fullPath);
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	boolean initRootDir(Context context) {
		boolean isReady = false;
		
		boolean testing = context.getResources().getBoolean(BoolIds.testing);
		// Only testing builds keep their files on external storage, so only they need it mounted.
		if (!testing || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//testing builds keep their files on external storage, others in the app's files dir
			if (testing) {
				rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(StringIds.root_path);
			}
			else {
				rootPath = context.getFilesDir().getAbsolutePath() + "/" + context.getResources().getString(StringIds.root_path);
			}
			
			File dir = new File(rootPath);
			isReady = dir.exists() && dir.isDirectory();
			if (!isReady) {
				isReady = dir.mkdirs();
			}
		}
		return isReady;
	}
	
	/**
	 * Writes the bitmap as PNG to path exactly as given, not under the root, and without checking
	 * ready. PNG is lossless, so the quality value 90 has no effect.
	 */
	public boolean saveBitmap(String path, Bitmap bitmap) {
		boolean ret = false;
		try 
		{
			FileOutputStream os = new FileOutputStream(new File(path));
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
			os.close();
			ret = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns true when the file is absent or when not ready. Returns false only when an existing
	 * file, such as a non-empty folder, could not be deleted.
	 */
	public boolean deleteFile(String filename) {
		boolean retVal = true;
		if (ready) {
			File deleteThis = new File(resolvePath(filename));
			if (deleteThis.exists()) {
				if (!deleteThis.delete()) {
					retVal = false;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Joins the root and the name with a slash without normalising, so a/b gives root/a/b and ../x
	 * climbs out of the root; only extractZip checks the result with isInsideRoot.
	 */
	public String resolvePath(String fileName) {
		return new StringBuilder(rootPath).append("/").append(fileName).toString();
	}
	
	/**
	 * Canonical paths resolve .. and symlinks. Appending the separator keeps a sibling such as
	 * root2 from counting as inside root.
	 */
	private boolean isInsideRoot(String fullPath) throws IOException {
		String base = new File(rootPath).getCanonicalPath();
		String target = new File(fullPath).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}
	
	/**
	 * Returns 0 when not ready; File.length also gives 0 for a missing file, so an absent file and
	 * an empty one look the same.
	 */
	public long fileSize(String filename) {
		return ready ? new File(resolvePath(filename)).length() : 0;
	}
}
