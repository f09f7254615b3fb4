/*
 * Base of the Robolectric tests. Before each test it copies stubs/data to a new temporary
 * directory and starts a KioskService on it, listening on the port of the app's service_url; after
 * the test it stops the service and deletes the copy. idleUntil and settle run the main looper
 * while real threads do the background loading, and the other helpers start activities, find views
 * and read dialogs on top of them.
 */
package pt.ixvilix.sociedadeportuguesadecardiologia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pt.ixvilix.amate.core.EditionActivity;
import pt.ixvilix.stubs.KioskService;

/**
 * Runs the stub kiosk service on a copy of the sample data, on the port of the app's service_url,
 * with external storage mounted as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class KioskTestCase {
	/**
	 * Set anew before every test by startService.
	 */
	protected Application app;
	protected File data;
	protected KioskService service;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new copy for each test, so files one test deletes are back for the next.
		data = Files.createTempDirectory("kiosk").toFile();
		Path from = new File("stubs/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists each directory before its contents, so the directory is created
			// before files are copied into it. The first path is stubs/data itself, which maps
			// onto the temp directory that already exists; REPLACE_EXISTING lets that copy go
			// through.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, data.toPath().resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		service = new KioskService(port(), data);
		// The app caches under getExternalFilesDir, which needs storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopService() throws Exception {
		service.stop();
		try (Stream<Path> files = Files.walk(data.toPath())) {
			// Reverse order deletes files before the directories that hold them.
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
	}

	protected int port() throws Exception {
		// service_url must name a port explicitly, since getPort returns -1 otherwise.
		return new URL(app.getString(R.string.service_url)).getPort();
	}

	/** Runs the main looper, as the phone would, until done holds. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Each pass runs 50 ms of looper time and then sleeps 5 ms of real time so background
		// threads can progress. After 20 real seconds the final assertion fails the test.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(done.getAsBoolean());
	}

	/** Gives the background tasks time, then runs what they posted. */
	protected static void settle() throws InterruptedException {
		// Waits without any condition: half a second of real time, then one second of looper time.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected void offline() {
		// A null active network is how the app is made to see no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	protected File cached(String path) {
		return new File(app.getExternalFilesDir(null), path);
	}

	protected static GridView grid(Activity kiosk) {
		return kiosk.findViewById(R.id.kiosk_grid);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The launcher activity, with the kiosk loaded. */
	protected Activity startKiosk() throws InterruptedException {
		Activity kiosk = Robolectric.buildActivity(SociedadePortuguesaCardiologiaMainActivity.class).setup().get();
		idleUntil(() -> grid(kiosk).getVisibility() == View.VISIBLE && grid(kiosk).getChildCount() > 0);
		return kiosk;
	}

	/** Shows the dialog that came up, or fails when none does. */
	protected static AlertDialog dialog() throws InterruptedException {
		// Waits for an alert dialog that is showing; tests dismiss an earlier one before waiting
		// for the next.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Taps an edition of the kiosk and starts the EditionActivity that the tap asks for. */
	protected static ActivityController<EditionActivity> tapEdition(Activity kiosk, int position) {
		grid(kiosk).getChildAt(position).performClick();
		// getNextStartedActivity hands over the intent that the tap started, and the test then
		// builds the activity from it.
		Intent intent = shadowOf(kiosk).getNextStartedActivity();
		return Robolectric.buildActivity(EditionActivity.class, intent).setup();
	}

	/** Waits until the edition shows its first page. */
	protected static EditionActivity loaded(ActivityController<EditionActivity> controller) throws InterruptedException {
		EditionActivity edition = controller.get();
		// The slider controller becoming visible is taken as the sign that the first page is
		// shown.
		idleUntil(() -> edition.findViewById(R.id.edition_slider_controller).getVisibility() == View.VISIBLE);
		return edition;
	}

	protected static EditionActivity openEdition(Activity kiosk, int position) throws InterruptedException {
		return loaded(tapEdition(kiosk, position));
	}
}
