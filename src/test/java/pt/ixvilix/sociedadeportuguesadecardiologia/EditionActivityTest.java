/*
 * Robolectric tests of EditionActivity run against the service set up by KioskTestCase. Each test
 * starts the kiosk, taps an edition, waits for its first page and then drives the controls,
 * checking the "n / total" counter, the visibility of controls and views, the cached files and the
 * dialogs. In the sample data, grid position 0 is edition 1 with four pages and position 1 is
 * edition 2 with three. The helpers find a view and wait on the main looper, so each assertion
 * runs only after the posted work it depends on.
 */
package pt.ixvilix.sociedadeportuguesadecardiologia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pt.ixvilix.amate.core.EditionActivity;
import pt.ixvilix.amate.customviews.HorizontalListView;
import pt.ixvilix.amate.customviews.TouchImageView;
import pt.ixvilix.amate.utils.NavdocCoreConfig;
import pt.ixvilix.amate.utils.NavdocCoreConfig.LoadingFeedbackType;

public class EditionActivityTest extends KioskTestCase {

	/**
	 * The counter is looked up from the decor view, so it is found wherever it sits in the window.
	 */
	private static String page(Activity edition) {
		return text(edition.getWindow().getDecorView(), R.id.edition_pagination_curr_page);
	}

	/**
	 * Fails through idleUntil when the counter never shows expectedPage.
	 */
	private static void tap(Activity edition, int id, String expectedPage) throws InterruptedException {
		edition.findViewById(id).performClick();
		idleUntil(() -> page(edition).equals(expectedPage));
	}

	/**
	 * Reads the most recent dialog of the test, which must still be the loading dialog.
	 */
	private static String loadingText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_text)).getText().toString();
	}

	private static void assertVisibility(Activity edition, int prev, int next) {
		assertEquals(prev, edition.findViewById(R.id.edition_pagination_ctr_prev).getVisibility());
		assertEquals(next, edition.findViewById(R.id.edition_pagination_ctr_next).getVisibility());
	}

	/**
	 * Waits for more than two rows so that tests can use child 2.
	 */
	private static HorizontalListView openSlider(Activity edition) throws InterruptedException {
		edition.findViewById(R.id.edition_document_ctr_thumbnails).performClick();
		HorizontalListView slider = edition.findViewById(R.id.edition_img_slider);
		idleUntil(() -> slider.getChildCount() > 2);
		return slider;
	}

	/**
	 * Waits for exactly the given number of rows, one of which may be the placeholder row.
	 */
	private static ListView openIndex(Activity edition, int rows) throws InterruptedException {
		edition.findViewById(R.id.edition_document_ctr_indexes).performClick();
		ListView index = edition.findViewById(R.id.edition_index_slider);
		idleUntil(() -> index.getChildCount() == rows);
		return index;
	}

	/**
	 * Child 0 is the single page shown in portrait and child 2 the spread view shown in landscape.
	 */
	private static View pageView(Activity edition, int child) {
		return ((LinearLayout) edition.findViewById(R.id.edition_curr_img_layout)).getChildAt(child);
	}

	@Test
	public void tappedEditionLoadsCachesPagesAndLosesItsRibbon() throws Exception {
		Activity kiosk = startKiosk();
		ActivityController<EditionActivity> controller = tapEdition(kiosk, 0);
		assertEquals("1", controller.getIntent().getStringExtra("EditionId"));
		EditionActivity edition = loaded(controller);

		// The backreference makes the loaded size and the total the same text in decimal
		// kilobytes, such as "12.3 kB of 12.3 kB", so the whole edition was fetched.
		assertTrue(loadingText(), loadingText().matches("(\\d+\\.\\d kB) of \\1"));
		assertEquals("1 / 4", page(edition));
		for (int i = 1; i <= 4; i++)
			assertTrue(cached("edition1/page" + i + ".jpg").length() > 0 && cached("edition1/thumb" + i + ".jpg").length() > 0);
		assertTrue(cached("edition1/edition.fullyLoaded").exists());

		// A fresh kiosk hides the new ribbon of the opened edition and still shows it on the
		// other.
		kiosk = startKiosk();
		assertEquals(View.GONE, grid(kiosk).getChildAt(0).findViewById(R.id.kiosk_item_new_tag_view).getVisibility());
		assertEquals(View.VISIBLE, grid(kiosk).getChildAt(1).findViewById(R.id.kiosk_item_new_tag_view).getVisibility());

		// In page-count mode, edition 2's three pages show as "3 of 3".
		NavdocCoreConfig.setLoadingFeedbackType(LoadingFeedbackType.NUMBER_PAGES);
		openEdition(kiosk, 1);
		assertEquals("3 of 3", loadingText());
	}

	@Test
	public void offlineEditionOpensFromCacheOrSaysWhatIsMissing() throws Exception {
		Activity kiosk = startKiosk();
		openEdition(kiosk, 0);
		offline();
		// The first open cached edition 1, so it opens again with no network.
		assertEquals("1 / 4", page(openEdition(kiosk, 0)));

		// Edition 2 was never opened, so offline there is nothing to show, and the dialog button
		// finishes the activity.
		EditionActivity notLoaded = tapEdition(kiosk, 1).get();
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.edition_info_dialog_message_edition_not_loaded), message(dialog));
		dialog.findViewById(R.id.edition_alert_dialog_message_button).performClick();
		assertTrue(notLoaded.isFinishing());

		// With one cached page gone the edition counts as not fully loaded, even though its marker
		// file is still there.
		assertTrue(cached("edition1/page4.jpg").delete());
		tapEdition(kiosk, 0);
		assertEquals(app.getString(R.string.edition_info_dialog_message_edition_not_fully_loaded), message(dialog()));
	}

	@Test
	public void singlePageEditionOpens() throws Exception {
		// Removes pages 2 and 3 and their thumbs from the served data, leaving edition 2 with one
		// page.
		for (String name : new String[] { "page2.jpg", "page3.jpg", "thumb2.jpg", "thumb3.jpg" })
			assertTrue(new File(data, "2/" + name).delete());
		assertEquals("1 / 1", page(openEdition(startKiosk(), 1)));
	}

	@Test
	public void editionWithoutPagesOrWithAnUnreadablePageSizeShowsConnectionLost() throws Exception {
		Activity kiosk = startKiosk();
		openEdition(kiosk, 0);
		// With no pages served for edition 2, opening it ends in the connection-lost dialog.
		for (int i = 1; i <= 3; i++)
			assertTrue(new File(data, "2/page" + i + ".jpg").delete());
		tapEdition(kiosk, 1);
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.edition_info_dialog_message_internet_connection_lost), message(dialog));
		dialog.dismiss();

		offline();
		Path edition = cached("edition1/edition.json").toPath();
		// Replaces the first numeric high_size in the cached edition.json with text; offline, only
		// that cache is read, and it gives the same dialog.
		Files.write(edition, new String(Files.readAllBytes(edition)).replaceFirst("\"high_size\":\"\\d+\"", "\"high_size\":\"big\"").getBytes());
		tapEdition(kiosk, 0);
		assertEquals(app.getString(R.string.edition_info_dialog_message_internet_connection_lost), message(dialog()));
	}

	@Test
	public void unknownEditionShowsConnectionLost() throws Exception {
		Activity kiosk = startKiosk();
		((TextView) grid(kiosk).getChildAt(1).findViewById(R.id.kiosk_item_edition_id_view)).setText("9");
		tapEdition(kiosk, 1);
		assertEquals(app.getString(R.string.edition_info_dialog_message_internet_connection_lost), message(dialog()));
	}

	@Test
	public void nextAndPrevStepOnePageInPortrait() throws Exception {
		EditionActivity edition = openEdition(startKiosk(), 0);
		// INVISIBLE, not GONE, so the controls keep their place in the layout.
		assertVisibility(edition, View.INVISIBLE, View.VISIBLE);
		tap(edition, R.id.edition_pagination_ctr_next, "2 / 4");
		assertVisibility(edition, View.VISIBLE, View.VISIBLE);
		// The arrow over the image steps pages just as the pagination control does.
		tap(edition, R.id.edition_img_next, "3 / 4");
		tap(edition, R.id.edition_pagination_ctr_next, "4 / 4");
		assertVisibility(edition, View.VISIBLE, View.INVISIBLE);
		tap(edition, R.id.edition_pagination_ctr_prev, "3 / 4");
	}

	@Test
	public void landscapeStepsSpreadsAndHidesNextAtTheLastOfEvenAndOddEditions() throws Exception {
		// Set before the kiosk starts, so every activity in the test is created in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		Activity kiosk = startKiosk();
		EditionActivity even = openEdition(kiosk, 0);
		assertEquals(View.VISIBLE, pageView(even, 2).getVisibility());
		assertVisibility(even, View.INVISIBLE, View.VISIBLE);
		// Landscape steps by spreads: next from page 1 lands on 3, which is the last spread of
		// four pages and hides next.
		tap(even, R.id.edition_pagination_ctr_next, "3 / 4");
		assertVisibility(even, View.VISIBLE, View.INVISIBLE);
		tap(even, R.id.edition_pagination_ctr_prev, "1 / 4");
		assertVisibility(even, View.INVISIBLE, View.VISIBLE);

		EditionActivity odd = openEdition(kiosk, 1);
		// With three pages the step from 1 to 3 also reaches the end.
		tap(odd, R.id.edition_pagination_ctr_next, "3 / 3");
		assertVisibility(odd, View.VISIBLE, View.INVISIBLE);
	}

	@Test
	public void thumbnailTapOpensThatPage() throws Exception {
		EditionActivity edition = openEdition(startKiosk(), 0);
		HorizontalListView slider = openSlider(edition);
		// Image tags hold the page number counted from 1.
		assertEquals("3", slider.getChildAt(2).findViewById(R.id.image).getTag());
		slider.getChildAt(2).findViewById(R.id.image).performClick();
		idleUntil(() -> page(edition).equals("3 / 4"));
		assertEquals(View.GONE, slider.getVisibility());
	}

	@Test
	public void sliderDragScrollsTheRowsAndTapsNothing() throws Exception {
		EditionActivity edition = openEdition(startKiosk(), 0);
		HorizontalListView slider = openSlider(edition);
		long time = SystemClock.uptimeMillis();
		// Drags from x 200 to 0 in steps of 10 px, with event times rising by 10 ms each step,
		// then lifts the finger at 0.
		slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 20, 0));
		for (int x = 190; x >= 0; x -= 10)
			slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 200 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
		assertTrue(slider.isScrolling());
		View last = slider.getChildAt(slider.getChildCount() - 1);
		// A click on a row while isScrolling is true must leave the page at "1 / 4", which settle
		// later confirms.
		last.findViewById(R.id.image).performClick();
		slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 0, 20, 0));

		assertEquals("4", last.findViewById(R.id.image).getTag());
		// The 200 px drag is clamped at the end: the last row's right edge meets the view's right
		// edge and the first row sits partly off the left.
		assertEquals(slider.getWidth(), last.getRight());
		assertTrue(slider.getChildAt(0).getLeft() < 0);
		settle();
		assertEquals("1 / 4", page(edition));
	}

	@Test
	public void indexEntryOpensItsPageAndAMissingIndexOpensNothing() throws Exception {
		Activity kiosk = startKiosk();
		EditionActivity edition = openEdition(kiosk, 0);
		ListView index = openIndex(edition, 3);
		assertEquals("Clinical cases", ((TextView) index.getChildAt(2).findViewById(R.id.edition_index_item_title_view)).getText());
		index.getChildAt(2).performClick();
		idleUntil(() -> page(edition).equals("4 / 4"));
		assertEquals(View.GONE, index.getVisibility());

		// Edition 2 has no index, so its only row is a placeholder that takes no click.
		ListView none = openIndex(openEdition(kiosk, 1), 1);
		assertEquals(app.getString(R.string.edition_indexes_not_defined),
				((TextView) none.getChildAt(0).findViewById(R.id.edition_index_item_title_view)).getText());
		assertFalse(none.getChildAt(0).performClick());
	}

	@Test
	public void rotationKeepsThePageAndSwitchesBetweenPageAndSpread() throws Exception {
		Activity kiosk = startKiosk();
		ActivityController<EditionActivity> controller = tapEdition(kiosk, 0);
		EditionActivity edition = loaded(controller);
		tap(edition, R.id.edition_pagination_ctr_next, "2 / 4");
		HorizontalListView slider = openSlider(edition);

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(app.getResources().getConfiguration());
		// The slider is laid out again after the configuration change, so the test waits for its
		// rows.
		idleUntil(() -> slider.getChildCount() > 0);
		assertEquals("2 / 4", page(edition));
		assertEquals(View.VISIBLE, pageView(edition, 2).getVisibility());
		assertEquals(View.GONE, pageView(edition, 0).getVisibility());
		assertEquals("1", slider.getChildAt(0).findViewById(R.id.image).getTag());
		// The first thumbnail stays at offset 0 through the rebuild.
		assertEquals(0, slider.getChildAt(0).getLeft());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(app.getResources().getConfiguration());
		assertEquals(View.GONE, pageView(edition, 2).getVisibility());
		assertEquals(View.VISIBLE, pageView(edition, 0).getVisibility());
		assertEquals("2 / 4", page(edition));
	}

	@Test
	public void homeLeavesTheEditionAndBackWhileLoadingCancelsIt() throws Exception {
		Activity kiosk = startKiosk();
		EditionActivity edition = openEdition(kiosk, 0);
		edition.findViewById(R.id.edition_document_ctr_home).performClick();
		assertTrue(edition.isFinishing());

		EditionActivity loading = tapEdition(kiosk, 1).get();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Back on the loading dialog finishes the activity and dismisses the dialog; settle then
		// gives the background work time to stop, and no marker is written for edition 2.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(loading.isFinishing());
		assertFalse(dialog.isShowing());
		settle();
		assertFalse(cached("edition2/edition.fullyLoaded").exists());
	}

	@Test
	public void zoomedPageShowsTheNextPageFitted() throws Exception {
		EditionActivity edition = openEdition(startKiosk(), 0);
		TouchImageView pageView = (TouchImageView) pageView(edition, 0);
		long time = SystemClock.uptimeMillis();
		// Zooms with a pinch: the first finger goes down at 60, the second at 260, and each later
		// step spreads them 5 px apart on each side, so the span grows from 200 to 300.
		pageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 60, 200, 0));
		for (int step = 0; step <= 10; step++)
			pageView.dispatchTouchEvent(twoFingers(time, step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE, 60 - 5 * step, 260 + 5 * step));
		assertTrue(pageView.isZooming());
		assertEquals(ImageView.ScaleType.MATRIX, pageView.getScaleType());

		tap(edition, R.id.edition_pagination_ctr_next, "2 / 4");
		// Turning the page leaves the TouchImageView fitted again.
		assertFalse(pageView.isZooming());
		assertEquals(ImageView.ScaleType.FIT_CENTER, pageView.getScaleType());
	}

	/**
	 * Builds an event with two finger pointers, ids 0 and 1, both at y 200, and a down time 20 ms
	 * after downTime.
	 */
	private static MotionEvent twoFingers(long downTime, int action, float left, float right) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i].x = i == 0 ? left : right;
			at[i].y = 200;
		}
		downTime += 20;
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
