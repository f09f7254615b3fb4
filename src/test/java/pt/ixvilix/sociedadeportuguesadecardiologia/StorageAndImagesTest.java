/*
 * Runs under Robolectric with native graphics, so bitmaps are really encoded, decoded and scaled,
 * and checks the app's storage and image helpers against files each test writes itself. It covers
 * scaling a local image to a pixel cap, reading back an image stored in an external-storage
 * folder, an empty file counting as absent, and choosing the new ribbon by locale.
 */
package pt.ixvilix.sociedadeportuguesadecardiologia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import pt.ixvilix.amate.utils.IOUtils;
import pt.ixvilix.amate.utils.LocalStorage;
import pt.ixvilix.amate.utils.NavdocCoreConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageAndImagesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes a blank RGB_565 bitmap of the given size as a quality-90 JPEG into a new temp file in
	 * the app's files folder; only its dimensions matter to the tests.
	 */
	private File jpeg(int width, int height) throws Exception {
		File file = File.createTempFile("image", ".jpg", app.getFilesDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void localImageIsScaledDownToTheMaximumPixelCountKeepingItsShape() throws Exception {
		// 2000x1500 is 3,000,000 pixels, three times the cap; scaling both sides by the square
		// root of a third gives about 1154x866 = 999,364. A power-of-two subsample alone would
		// give 1000x750 = 750,000 and fail the lower bound of 990,000.
		Bitmap large = IOUtils.getBitmapFromLocalStorage(jpeg(2000, 1500).getPath(), app, 1000000L);
		int pixels = large.getWidth() * large.getHeight();
		assertTrue(pixels + " pixels", pixels <= 1000000 && pixels > 990000);
		assertEquals(4 / 3.0, large.getWidth() / (double) large.getHeight(), 0.01);

		// 400x300 is 120,000 pixels, under the cap, so the image must come back at its own size
		// and not be enlarged.
		Bitmap small = IOUtils.getBitmapFromLocalStorage(jpeg(400, 300).getPath(), app, 1000000L);
		assertEquals(400, small.getWidth());
		assertEquals(300, small.getHeight());
	}

	@Test
	public void imageIsFoundInTheFolderItWasStoredInAndNullWhenItDoesNotDecode() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocalStorage.storeImage(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565)), "/covers", "c.jpg", app, false);
		// A width of 40 shows that retrieval reads from the same folder and name that storeImage
		// wrote to.
		assertEquals(40, ((BitmapDrawable) LocalStorage.retrieveImageDrawable("/covers", "c.jpg", app, 1000000L)).getBitmap().getWidth());

		// A 1200x1000 progressive JPEG whose second scan names a component that its frame lacks.
		try (InputStream in = getClass().getResourceAsStream("/undecodable.jpg")) {
			// The copy needs the covers folder under the external files folder to exist already,
			// which the store above provides, so these steps must stay in this order.
			Files.copy(in, new File(app.getExternalFilesDir(null), "covers/undecodable.jpg").toPath());
		}
		// An image that exists but can't be decoded must give null; an exception would fail the
		// test.
		assertNull(LocalStorage.retrieveImageDrawable("/covers", "undecodable.jpg", app, 1000000L));
	}

	@Test
	public void emptyFileCountsAsAbsent() throws Exception {
		File folder = app.getExternalFilesDir(null);
		// The folder "/" passed below is taken as the root of the external files folder, where
		// these two files are written.
		Files.write(new File(folder, "empty.json").toPath(), new byte[0]);
		Files.write(new File(folder, "full.json").toPath(), "[]".getBytes());
		// A zero-byte file and a missing file both count as absent, while the two-byte "[]" counts
		// as present.
		assertFalse(LocalStorage.fileExists("/", "empty.json", app));
		assertFalse(LocalStorage.fileExists("/", "missing.json", app));
		assertTrue(LocalStorage.fileExists("/", "full.json", app));
	}

	@Test
	public void newRibbonFollowsTheLanguageAndFallsBackToEnglish() {
		Drawable english = app.getDrawable(R.drawable.tag_new), portuguese = app.getDrawable(R.drawable.tag_new_pt);
		HashMap<String, Drawable> ribbons = new HashMap<>();
		// The ribbons are keyed by bare language code, with no country.
		ribbons.put("en", english);
		ribbons.put("pt", portuguese);
		NavdocCoreConfig.setNewRibbonDrawables(ribbons);

		// pt-BR has no entry of its own, so it must match "pt" by language alone; 32 is the
		// requested width, checked below.
		Bitmap brazil = ((BitmapDrawable) NavdocCoreConfig.getNewRibbonDrawable(app, new Locale("pt", "BR"), 32)).getBitmap();
		Bitmap french = ((BitmapDrawable) NavdocCoreConfig.getNewRibbonDrawable(app, Locale.FRENCH, 32)).getBitmap();
		assertEquals(32, brazil.getWidth());
		// Only the top-left pixel is compared to tell the two ribbons apart.
		assertEquals(((BitmapDrawable) portuguese).getBitmap().getPixel(0, 0), brazil.getPixel(0, 0));
		// French has no entry, so the English ribbon is used.
		assertEquals(((BitmapDrawable) english).getBitmap().getPixel(0, 0), french.getPixel(0, 0));
	}
}
