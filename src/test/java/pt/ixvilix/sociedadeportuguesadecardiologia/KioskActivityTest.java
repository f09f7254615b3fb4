/*
 * Robolectric tests of the kiosk screen: loading the edition list online, caching it and its
 * covers, showing rows in grid and list layouts, working offline from the cache, and handling a
 * service that is down or that answers with something other than JSON. A last test checks that a
 * cached cover is fetched again only when its stamp file differs. Each test starts from the fresh
 * data copy and service of KioskTestCase.
 */
package pt.ixvilix.sociedadeportuguesadecardiologia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import pt.ixvilix.amate.core.KioskActivity;
import pt.ixvilix.amate.utils.NavdocCoreConfig;
import pt.ixvilix.amate.utils.NavdocCoreConfig.ScreenLayoutType;

public class KioskActivityTest extends KioskTestCase {

	@Test
	public void kioskLoadsOnlineCachesCoversAndShowsNewRibbons() throws Exception {
		Activity kiosk = startKiosk();

		// The first online start caches the edition list plus the thumbnail and first page of each
		// edition.
		assertTrue(cached("kiosk.json").length() > 0);
		for (String cover : new String[] { "edition1/thumb1.jpg", "edition1/page1.jpg", "edition2/thumb1.jpg", "edition2/page1.jpg" })
			assertTrue(cover, cached(cover).length() > 0);
		assertEquals(2, grid(kiosk).getChildCount());
		for (int i = 0; i < 2; i++) {
			View item = grid(kiosk).getChildAt(i);
			// Grid position i shows edition id i + 1.
			assertEquals(String.valueOf(i + 1), text(item, R.id.kiosk_item_edition_id_view));
			assertEquals(View.VISIBLE, item.findViewById(R.id.kiosk_item_new_tag_view).getVisibility());
		}
	}

	@Test
	public void listViewRowsShowNameDateAndDescription() throws Exception {
		// The test starts KioskActivity directly in list layout, so it first sets the service,
		// resource and thumbnail URLs and an "en" ribbon itself.
		NavdocCoreConfig.setServiceUrl(app.getString(R.string.service_url));
		NavdocCoreConfig.setResourceUrl(app.getString(R.string.resource_url));
		NavdocCoreConfig.setResourceThumbsUrl(app.getString(R.string.resource_thumbs_url));
		HashMap<String, android.graphics.drawable.Drawable> ribbons = new HashMap<>();
		ribbons.put("en", app.getDrawable(R.drawable.tag_new));
		NavdocCoreConfig.setNewRibbonDrawables(ribbons);
		NavdocCoreConfig.setMainScreenLayoutType(ScreenLayoutType.LIST_VIEW);

		Activity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
		ListView list = kiosk.findViewById(R.id.kiosk_list);
		idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);

		View row = list.getChildAt(1);
		assertEquals("Revista Portuguesa de Cardiologia - February", text(row, R.id.kiosk_list_item_name_view));
		assertEquals("2026-02-15", text(row, R.id.kiosk_list_item_date_view));
		// The row's WebView is given the description HTML unchanged.
		assertEquals("<p>Hypertension in <i>primary care</i>.</p>",
				shadowOf((android.webkit.WebView) row.findViewById(R.id.kiosk_list_item_web_view)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void offlineKioskNeedsTheCacheAndSkipsUncachedCovers() throws Exception {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// Kept so the network can be restored after going offline.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		offline();
		// Offline with nothing cached, the launcher shows the internet message, and its button
		// finishes the activity.
		Activity first = Robolectric.buildActivity(SociedadePortuguesaCardiologiaMainActivity.class).setup().get();
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.internet_connection_message), message(dialog));
		dialog.findViewById(R.id.kiosk_alert_dialog_message_button).performClick();
		assertTrue(first.isFinishing());

		// Back online, one start fills the cache; then edition 2's thumbnail is deleted and the
		// next offline start lists only edition 1.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		startKiosk();
		assertTrue(cached("edition2/thumb1.jpg").delete());
		offline();
		Activity kiosk = startKiosk();
		assertEquals(1, grid(kiosk).getChildCount());
		assertEquals("1", text(grid(kiosk).getChildAt(0), R.id.kiosk_item_edition_id_view));
	}

	@Test
	public void failingOrNonJsonServiceShowsConnectionLost() throws Exception {
		// With the service stopped the connection is refused.
		service.stop();
		Robolectric.buildActivity(SociedadePortuguesaCardiologiaMainActivity.class).setup();
		assertEquals(app.getString(R.string.edition_info_dialog_message_internet_connection_lost), message(dialog()));
		dialog().dismiss();

		// A plain server on the same port answers 200 with an HTML body, which also ends in the
		// connection-lost dialog.
		HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
		notJson.createContext("/", exchange -> {
			byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		notJson.start();
		try {
			Robolectric.buildActivity(SociedadePortuguesaCardiologiaMainActivity.class).setup();
			assertEquals(app.getString(R.string.edition_info_dialog_message_internet_connection_lost), message(dialog()));
		} finally {
			notJson.stop(0);
			// A live service is put back because stopService stops it after the test.
			service = new pt.ixvilix.stubs.KioskService(port(), data);
		}
		// Neither failure left a cached edition list behind.
		assertFalse(cached("kiosk.json").exists());
	}

	@Test
	public void cachedCoverIsDownloadedAgainOnlyWhenItsStampDiffers() throws Exception {
		startKiosk();
		File cover = cached("edition1/thumb1.jpg");
		byte[] stale = Files.readAllBytes(cached("edition2/thumb1.jpg").toPath());
		// Edition 1's cover now holds edition 2's bytes. Its stamp file is untouched, so the next
		// start keeps the file and its length stays the same.
		Files.write(cover.toPath(), stale);

		startKiosk();
		assertEquals(stale.length, cover.length());

		// A stamp that differs from the served one makes the next start download the cover again
		// and store the source file's modification time in milliseconds.
		Files.write(cached("edition1/thumb1.lastModified").toPath(), "1".getBytes());
		startKiosk();
		assertEquals(colour(new File(data, "1/thumb1.jpg")), colour(cover));
		assertEquals(String.valueOf(new File(data, "1/thumb1.jpg").lastModified()), new String(Files.readAllBytes(cached("edition1/thumb1.lastModified").toPath())));
	}

	private static int colour(File image) throws IOException {
		try (FileInputStream in = new FileInputStream(image)) {
			// Samples one pixel and keeps only the top four bits of each colour channel, dropping
			// alpha, so colours that differ only in low bits compare equal.
			return BitmapFactory.decodeStream(in).getPixel(10, 10) & 0xF0F0F0;
		}
	}
}
