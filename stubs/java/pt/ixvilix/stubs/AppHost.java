package pt.ixvilix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import pt.ixvilix.sociedadeportuguesadecardiologia.R;

/**
 * The app's host on this machine, where Robolectric plays the phone: it starts the stub kiosk
 * service on the port of the app's service_url, mounts external storage as a phone has it,
 * launches the manifest's launcher activity, runs the main looper until the kiosk has loaded and
 * saves a screenshot of the window. Run it with: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		KioskService service = new KioskService(new URL(app.getString(R.string.service_url)).getPort(), new File("stubs/data"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity kiosk = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		GridView grid = kiosk.findViewById(pt.ixvilix.amate.core.R.id.kiosk_grid);
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& !(grid.getVisibility() == View.VISIBLE && grid.getHeight() > 0 && grid.getChildCount() > 0);)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		service.stop();

		View window = kiosk.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		File file = new File("target/kiosk.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot of the kiosk: " + file.getAbsolutePath());
	}
}
