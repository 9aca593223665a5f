/*
 * Downloads one URL on a background thread and hands the result to a DownloadCallback, either as a
 * decoded Bitmap or, when an expected CRC is given, as raw bytes checked against that CRC. run
 * picks the path from expectedCrc. downloadBitmap and downloadBytes each open and close their own
 * AndroidHttpClient, and they report every failure as null rather than as an exception. Only the
 * bitmap path then notifies the core API, and it sends a local broadcast only for a decoded image.
 */
package com.priritra.mobilegateway.driveapp.io.network;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.pririvia.app.AppController;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * The Class ImageDownloader.
 */
public class ImageDownloader implements Runnable {

	/**
	 * The Interface DownloadCallback.
	 */
	public interface DownloadCallback {
		/**
		 * Both callbacks run on the download thread and receive null on any failure, including a
		 * CRC mismatch on the byte path.
		 */
		public void onBitmapLoaded(Bitmap bitmap);
		public void onBytesLoaded(byte [] data);
	}
	
	private String url;
	private DownloadCallback callback;
	/**
	 * A non-null value selects the byte path in run.
	 */
	private String expectedCrc;
	
	/**
	 * Instantiates a new image downloader.
	 *
	 * @param url the url
	 * @param callback the callback
	 */
	public ImageDownloader(String url, DownloadCallback callback) {
		this.url = DriveHelper.forceHttps(url);
		this.callback = callback;
	}
	
	/**
	 * Download avatar images
	 * @param url	The url
	 * @param crc	The CRC
	 * @param callback The callback
	 */
	public ImageDownloader(String url, String crc, DownloadCallback callback) {
		// The URL is kept as given and does not pass through DriveHelper.forceHttps.
		this.url = url;
		this.callback = callback;
		this.expectedCrc = crc;
	}

	public ImageDownloader() {
	}

	/**
	 * Starts the download on a new thread.
	 */
	public void start() {
		// Each call starts a new thread, so the callbacks run on that thread rather than on the
		// caller's, and calling start twice downloads twice.
		new Thread(this).start();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// With a null url or callback nothing is downloaded and no callback fires; the no-argument
		// constructor leaves both null.
		if (url != null && callback != null) {
			if (expectedCrc != null) {
				callback.onBytesLoaded(downloadBytes(url, expectedCrc));
			} else {
				Bitmap bmp = downloadBitmap(url);
				if (callback != null) {
					callback.onBitmapLoaded(bmp);
				}
				// Runs even when bmp is null; the byte path skips this call and the broadcast.
				CoreApiHolder.getCoreApi().onImageDownloadFinished();
				if (bmp != null) {
					LocalBroadcastManager.getInstance(AppController.getInstance().getContext()).sendBroadcast(new Intent("b_a_im_d_co"));
				}
			}
		}
	}
	
	private byte [] downloadBytes(String url, String crc) {
		byte [] data = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				ActivityLogger.getInstance().logEvent(EventType.debug, "download avatars:failed;status:" + statusCode);
				return data;
			}
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	        	InputStream inputStream = null;
	        	try {
	        		inputStream = entity.getContent();
	        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        		CRC32 calcedCrc = new CRC32();
	        		int readBytes;
	        		// Reading single bytes lets each value from 0 to 255 feed both the buffer and
	        		// the CRC; -1 marks the end of the stream.
	        		while((readBytes = inputStream.read()) >= 0) {
	        			baos.write(readBytes);
	        			calcedCrc.update(readBytes);
	        		}
	        		data= baos.toByteArray();
	        		// The expected CRC must be lowercase hex without leading zeros, because
	        		// Long.toHexString turns 0x0A1B2C3D into "a1b2c3d", so "0a1b2c3d" fails this
	        		// check.
	        		if (Long.toHexString(calcedCrc.getValue()).equals(crc)) {
	        			return data;
	        		} else {
		        		data = null;
		        		ActivityLogger.getInstance().logEvent(EventType.debug, "download avatars:crc check failed");
		        	}
	        	} finally {
	        		if (inputStream != null) {
	        			inputStream.close();
	            	}
	        		entity.consumeContent();
	        	}
	        }	
		} catch (Exception e) {
			data = null;
			// Abort stops any transfer still in progress before the finally block closes the
			// client.
			getRequest.abort();
			ActivityLogger.getInstance().logEvent(EventType.debug, "download avatars:failed;error " + e.getMessage());
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return data;
	}

	private Bitmap downloadBitmap(String url) {
		Bitmap bmp = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return bmp;
			}
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	        	InputStream inputStream = null;
	        	try {
	        		inputStream = entity.getContent();
	        		// The wrapper makes any skip requested during decoding advance the full
	        		// distance unless the stream ends.
	        		bmp = BitmapFactory.decodeStream(new SkippingInputStream(inputStream));
	        	} finally {
	        		if (inputStream != null) {
	        			inputStream.close();
	            	}
	        		entity.consumeContent();
	        	}
	        }	
		} catch (Exception e) {
			bmp = null;
			getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return bmp;
	}

	/**
	 * The Class SkippingInputStream.
	 */
	static class SkippingInputStream extends FilterInputStream {

      /**
       * Instantiates a new skipping input stream.
       *
       * @param in the in
       */
      public SkippingInputStream(final InputStream in) {
          super(in);
      }

      /* (non-Javadoc)
       * @see java.io.FilterInputStream#skip(long)
       */
      @Override
      public long skip(final long byteCount) throws IOException {
          // The wrapped skip may skip fewer bytes than asked, so this loops. When it skips none,
          // one byte is read to tell a stall from the end of the stream. For a count of 10, skips
          // of 4 and then 0, a one-byte read and a skip of 5 add up to 10. An earlier end of
          // stream returns less, and a count of zero or below returns 0.
          long totalBytesSkipped = 0L;
          while (totalBytesSkipped < byteCount) {
              long bytesSkipped = in.skip(byteCount - totalBytesSkipped);
              if (bytesSkipped == 0L) {
                int b = read();
                if (b < 0) {
                  break;
                } else {
                  bytesSkipped = 1;
                }
              }
              totalBytesSkipped += bytesSkipped;
          }
          return totalBytesSkipped;
      }
    }
}
