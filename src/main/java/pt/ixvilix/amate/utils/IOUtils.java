package pt.ixvilix.amate.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public class IOUtils {
	private static String TAG = "IOUtils";

	/**
	 * Download an image from the provided URL and convert it to drawable
	 * 
	 * @param url
	 *            - URL where the resource is located
	 * @param ctx
	 *            - Context where the task is called
	 * @return - Bitmap converted in Drawable
	 */
	public static Drawable getDrawableFromUrl(URL url, Context ctx) throws IOException {
		try {
			Bitmap bitmap = getBitmapFromUrl(url, ctx);
			Drawable d = new BitmapDrawable(ctx.getResources(), bitmap);
			return d;
		} catch (IOException e) {
			// Only the message is carried into the new exception; the original is not attached as
			// its cause.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Retrieve an image from local storage and convert it to drawable
	 * 
	 * @param filePath
	 *            - Full path to the file
	 * @param ctx
	 *            - Context where the task is called
	 * @return - Bitmap converted in Drawable
	 */
	public static Drawable getDrawableFromLocalStorage(String filePath, Context ctx, Long imageMaxSize) throws IOException {
		Bitmap bitmap = getBitmapFromLocalStorage(filePath, ctx, imageMaxSize);
		Drawable d = new BitmapDrawable(ctx.getResources(), bitmap);
		return d;
	}

	/**
	 * Download an image from the provided URL and convert it to bitmap
	 * 
	 * @param url
	 *            - URL where the resource is located
	 * @param ctx
	 *            - Context where the task is called
	 * @return - Decoded bitmap (null if the image could not be decoded)
	 */
	public static Bitmap getBitmapFromUrl(URL url, Context ctx) throws IOException {
		// Initialize the file stream
		BufferedInputStream is = null;
		try {
			// Initialize the image stream with the provided URL
			is = new BufferedInputStream(url.openStream());
			BitmapFactory.Options options = new BitmapFactory.Options();

			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();

			return bitmap;
		} catch (IOException e) {
			// There was an error during the image download process
			Log.e(TAG, getExceptionInfo(e), e);
			if (is != null)
				is.close();

			throw new IOException(e.getMessage());
		}

	}

	/**
	 * Retrieve an image from local storage and convert it to bitmap if needed scale down the image
	 * 
	 * @param filePath
	 *            - Full path to the file
	 * @param ctx
	 *            - Context where the task is called
	 * @param imageMaxSize
	 *            - Maximum size of the pixel for the image used to sample down the size if needed
	 * @return - Decoded bitmap
	 */
	public static Bitmap getBitmapFromLocalStorage(String filePath, Context ctx, Long imageMaxSize) throws IOException {
		// Requests a collection before decoding so memory held by earlier bitmaps can be reclaimed
		// first.
		System.gc();
		BufferedInputStream is = null;
		try {
			// Initialize the image stream with the provided path
			is = new BufferedInputStream(new FileInputStream(new File(filePath)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decode image size (decode metadata only, not the whole image)
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// With inJustDecodeBounds set, this returns null and only fills outWidth and
			// outHeight. The stream is then spent, so it is closed and reopened for the real
			// decode.
			BitmapFactory.decodeStream(is, null, options);
			is.close();

			int height, width, heightScaleDown, widthScaleDown;

			// find scaling size
			int scale = 1;
			// Picks the smallest scale whose area divided by scale squared is at most
			// imageMaxSize. Example: 4000x3000 is 12,000,000 pixels; with a maximum of 1,000,000
			// the loop stops at 4 (750,000). A null imageMaxSize throws on unboxing.
			while ((options.outWidth * options.outHeight) * (1 / Math.pow(scale, 2)) > imageMaxSize)
				scale++;
			// decode with inSampleSize
			is = new BufferedInputStream(new FileInputStream(new File(filePath)));
			Bitmap bitmap;
			if (scale > 1) {
				// Stepping back one (4 to 3 in the example) keeps the sampled image above the
				// target, so the resize below shrinks the image rather than enlarging it.
				scale--;
				// scale to max possible inSampleSize that still yields an image larger than target
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				bitmap = BitmapFactory.decodeStream(is, null, options);
				// The header read, but the image itself could not be decoded.
				if (bitmap == null)
					throw new IOException("Image could not be decoded: " + filePath);
				// resize to desired dimensions
				height = bitmap.getHeight();
				width = bitmap.getWidth();

				// Solves height x width = imageMaxSize while keeping the aspect ratio. For
				// 1333x1000 and 1,000,000, y = sqrt(750,000), about 866, and width is about 1154.
				double y = Math.sqrt(imageMaxSize / (((double) width) / height));
				heightScaleDown = (int) y;
				widthScaleDown = (int) (y / height * width);

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthScaleDown, heightScaleDown, true);
				bitmap.recycle();
				bitmap = scaledBitmap;
			} else
				bitmap = BitmapFactory.decodeStream(is);

			is.close();

			System.gc();

			return bitmap;
		} catch (IOException e) {
			// There was an error during the image loading process
			Log.e(TAG, getExceptionInfo(e), e);
			if (is != null)
				is.close();

			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Get the stack trace and cause message from an exception
	 * 
	 * @param e
	 *            Exception to obtain the stack trace of
	 * @return Stack trace and cause message
	 */
	public static String getExceptionInfo(Exception e) {
		String exceptionInfo = Log.getStackTraceString(e);
		// Falls back to the message when no stack trace text is produced; the result can then be
		// null.
		if (exceptionInfo.equals(""))
			exceptionInfo = e.getMessage();

		return exceptionInfo;
	}

	/**
	 * Obtain the maximum heap size allocated to the application.
	 * 
	 * @param ctx
	 *            Context where the task is called.
	 * @return Allocated heap size (in MB).
	 */
	public static int getDeviceHeapSize(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();
	}

	/**
	 * Open the documentation website.
	 * 
	 * @param ctx
	 *            Context where the task is called.
	 */
	public static void openNavdocWebsite(Context ctx) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs-portal.example"));
		// Needed when ctx is not an Activity, because starting an activity from any other context
		// requires a new task.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(browserIntent);
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni == null ? false : ni.isConnected();
	}
}
