package pt.ixvilix.amate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Reads and writes files under the app's external files directory. Failures are logged rather than
 * thrown, so callers cannot tell that a write failed.
 */
public class LocalStorage {
	private static final String TAG = "LocalStorage";

	/**
	 * Verifies the disk media state and writes the file content in the file corresponding to the relativeFilePath
	 * parameter joined with the fileName parameter. The write operation may fail if there's no space allocated to the
	 * file type or there are security constraints
	 * 
	 * @param relativeFilePath
	 *            Relative path in which the file name must be associated in order to map the final local file location.
	 * @param fileName
	 *            Name of the file with extension
	 * @param fileContent
	 *            Content of the file
	 * @param context
	 *            Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 * @param deleteFileIfExists
	 *            - Boolean flag to delete or override file with existing name
	 */
	public static void storeFile(String relativeFilePath, String fileName, String fileContent, Context context, boolean deleteFileIfExists) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file;
			String mediaPath;
			// relativeFilePath is appended without a separator, so a non-empty value must start
			// with "/". A null value throws.
			if (relativeFilePath.equals(""))
				mediaPath = context.getExternalFilesDir(null).toString();
			else
				mediaPath = context.getExternalFilesDir(null).toString() + relativeFilePath;
			file = new File(mediaPath, fileName);
			// Without deletion the file is still replaced, because FileOutputStream opens it in
			// truncate mode.
			if (deleteFileIfExists && file.exists())
				file.delete();

			FileOutputStream fileOut = null;
			try {
				OutputStreamWriter myOutWriter;
				// Parent directories are not created here, unlike in storeImage. A missing
				// directory makes this throw, and the error is only logged.
				file.createNewFile();

				fileOut = new FileOutputStream(file);
				myOutWriter = new OutputStreamWriter(fileOut);
				myOutWriter.append(fileContent);
				// Closing the writer flushes its buffered characters into fileOut; closing fileOut
				// alone would drop them.
				myOutWriter.close();
				fileOut.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} catch (IOException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} finally {
				try {
					if (fileOut != null)
						fileOut.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Log.e(TAG, "Media state is read only");
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to do is tell the user they can't use it
			Log.e(TAG, "Media state doesn't allow reading nor writing");
		}
	}

	/**
	 * Retrieve file content from the provided path
	 * 
	 * @param relativeFilePath
	 *            Relative path in which the file name must be associated in order to map the final local file location.
	 * @param fileName
	 *            Name of the file with extension
	 * @param context
	 *            Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 * @return String containing the unparsed file content or an empty string when there is no file to retrieve from
	 */
	public static String retrieveFileContent(String relativeFilePath, String fileName, Context context) {
		StringBuilder text = new StringBuilder();
		String state = Environment.getExternalStorageState();
		// Reading is also allowed on read-only media; any other state returns an empty string.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			File file;
			String mediaPath;
			if (relativeFilePath.equals(""))
				mediaPath = context.getExternalFilesDir(null).toString();
			else
				mediaPath = context.getExternalFilesDir(null).toString() + relativeFilePath;
			file = new File(mediaPath, fileName);

			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;

				// readLine strips line terminators, so multi-line content comes back joined with
				// no newlines.
				while ((line = br.readLine()) != null)
					text.append(line);
				br.close();
			} catch (IOException e) {
				// A missing file arrives here as FileNotFoundException, so the method returns
				// whatever was read, which is empty in that case.
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		} else
			Log.e(TAG, "Media state doesn't allow reading nor writing");
		return text.toString();
	}

	/**
	 * Verifies the disk media state and writes the image in the file corresponding to the relativeFilePath parameter
	 * joined with the imageName parameter. The write operation may fail if there's no space allocated to the file type
	 * or there are security constraints
	 * 
	 * @param d
	 *            Drawable instance of the image to be saved to persistent layer
	 * @param relativeFilePath
	 *            Relative path in which the file name must be associated in order to map the final local file location.
	 *            Begins with: /
	 * @param imageName
	 *            Name of the image in local storage
	 * @param context
	 *            Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 * @param deleteFileIfExists
	 *            - Boolean flag to delete or override file with existing name
	 */
	public static void storeImage(Drawable d, String relativeFilePath, String imageName, Context context, boolean deleteFileIfExists) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file;
			File dir;
			FileOutputStream out;
			// Only a BitmapDrawable is accepted; any other Drawable throws ClassCastException
			// here.
			Bitmap finalBitmap = ((BitmapDrawable) d).getBitmap();
			String mediaPath;

			if (relativeFilePath.equals(""))
				mediaPath = context.getExternalFilesDir(null).toString();
			else
				mediaPath = context.getExternalFilesDir(null).toString() + relativeFilePath;
			dir = new File(mediaPath);
			// Missing directories are created. The result is not checked, so a failure only
			// surfaces when the stream is opened.
			dir.mkdirs();
			file = new File(dir, imageName);
			if (deleteFileIfExists && file.exists())
				file.delete();

			out = null;
			try {
				out = new FileOutputStream(file);

				// JPEG at quality 90, so any transparency is lost. A false return throws
				// NullPointerException, which the IOException handlers below do not catch, so it
				// reaches the caller after the finally block closes the stream.
				if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
					throw new NullPointerException();

				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} catch (IOException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Log.e(TAG, "Media state is read only");
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to do is tell the user they can't use it
			Log.e(TAG, "Media state doesn't allow reading nor writing");
		}
	}

	/**
	 * Retrieve an image from local storage and convert it to Drawable.
	 * 
	 * @param relativeFilePath
	 *            Relative path in which the file name must be associated in order to map the final local file location.
	 * @param fileName
	 *            Name of the file with extension
	 * @param context
	 *            Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 * @return Drawable with the image or null in case of failure
	 */
	public static Drawable retrieveImageDrawable(String relativeFilePath, String fileName, Context context, Long imageMaxSize) {
		// Joined as storeImage joins them, with a separator before fileName.
		String filePath = new File(context.getExternalFilesDir(null).toString() + relativeFilePath, fileName).getPath();
		Drawable d = null;
		try {
			d = IOUtils.getDrawableFromLocalStorage(filePath, context, imageMaxSize);
		} catch (IOException e) {
			Log.e(TAG, IOUtils.getExceptionInfo(e), e);
		}
		return d;
	}

	/**
	 * Retrieve an image from the provided filePath and convert it to Drawable
	 * 
	 * @param filePath
	 *            - Full path to the file
	 * @param context
	 *            - Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 * @param imageMaxSize
	 *            - Maximum size of the pixel for the image used to sample down the size if needed
	 * @return - Bitmap converted in Drawable (null on failure)
	 */
	public static Drawable retrieveImageDrawable(String filePath, Context context, Long imageMaxSize) {
		Drawable d = null;
		try {
			d = IOUtils.getDrawableFromLocalStorage(filePath, context, imageMaxSize);
		} catch (IOException e) {
			Log.e(TAG, IOUtils.getExceptionInfo(e), e);
		}
		return d;
	}

	/**
	 * Removes an existing file in the pointed path. File must exist in order to remove it.
	 * 
	 * @param relativeFilePath
	 *            Relative path in which the file name must be associated in order to map the final local file location.
	 * @param fileName
	 *            Name of the file with extension
	 * @param context
	 *            Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 */
	public static void removeExistingFile(String relativeFilePath, String fileName, Context context) {
		File file;
		String mediaPath;
		if (relativeFilePath.equals(""))
			mediaPath = context.getExternalFilesDir(null).toString();
		else
			mediaPath = context.getExternalFilesDir(null).toString() + relativeFilePath;
		file = new File(mediaPath, fileName);
		// A missing file is ignored, and the delete result is not reported.
		if (file.exists())
			file.delete();
	}

	/**
	 * Verifies if the requested file is present in the expected directory structure and not an empty file
	 * 
	 * @param relativeFilePath
	 *            Relative path in which the file name must be associated in order to map the final local file location.
	 * @param fileName
	 *            Name of the file with extension
	 * @param context
	 *            Activity context in which this operation must be executed. The context informs the Android system
	 *            where this code is being executed and allows the code to retrieve information and services regarding
	 *            the Android system.
	 * @return boolean flag indicating if file is present or absent.
	 */
	public static boolean fileExists(String relativeFilePath, String fileName, Context context) {
		File file;
		String mediaPath;
		if (relativeFilePath.equals(""))
			mediaPath = context.getExternalFilesDir(null).toString();
		else
			mediaPath = context.getExternalFilesDir(null).toString() + relativeFilePath;
		file = new File(mediaPath, fileName);
		boolean existingFile = file.exists();
		if (existingFile) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				// A zero-byte file counts as absent. A file holding just a newline reads as "" and
				// counts as present. If reading fails, the file is still reported present.
				if (br.readLine() == null)
					existingFile = false;
				br.close();
			} catch (IOException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
					Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				}
			}
		}
		return existingFile;
	}

}
