/*
 * Shows a downloaded edition as page images that can be zoomed, with next and previous controls, a
 * thumbnail strip and an index list. onCreate sets up the dialogs and adapters, then starts
 * ConsumeEditionService. That task gets the edition JSON from the service, or from the stored copy
 * when offline, and fills the index items and the pages list. It then downloads or reuses cached
 * thumbnails and page images, reporting progress through a semaphore handshake. On success it runs
 * LoadImageAsync with "initialLoad", which adds the left, right and dual TouchImageViews at child
 * indexes 0, 1 and 2. Every later page change runs LoadImageAsync with a method-name string:
 * doInBackground loads the drawables and moves currPageNumber, and onPostExecute hands them to the
 * matching UI method, which re-enables the prev and next listeners when its slide-in or fade-in
 * animation ends.
 */
package pt.ixvilix.amate.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import pt.ixvilix.amate.customviews.HorizontalListView;
import pt.ixvilix.amate.customviews.TouchImageView;
import pt.ixvilix.amate.exception.NavdocCoreConfigException;
import pt.ixvilix.amate.utils.IOUtils;
import pt.ixvilix.amate.utils.ImageResolutionRange;
import pt.ixvilix.amate.utils.LocalStorage;
import pt.ixvilix.amate.utils.NavdocAnimator;
import pt.ixvilix.amate.utils.NavdocCoreConfig;
import pt.ixvilix.amate.utils.NavdocCoreConfig.LoadingFeedbackType;
import pt.ixvilix.amate.utils.NavdocHttpClient;
import pt.ixvilix.amate.utils.NavdocPage;
import pt.ixvilix.amate.utils.ProgressUpdate;
import pt.ixvilix.amate.utils.ProgressUpdate.ProgressUpdateType;
import pt.ixvilix.amate.utils.Utils;

public class EditionActivity extends Activity {
	private final String TAG = "EditionActivity";

	/**
	 * Full-screen translucent dialog that shows loading progress; it is first shown by the first
	 * LOADING progress update, and the back key in it cancels the whole load.
	 */
	private Dialog editionLoadingDialog;
	/**
	 * Single alert dialog reused for every error code; onProgressUpdate sets its title and message
	 * just before showing it.
	 */
	private AlertDialog editionDialog;

	/**
	 * currPageNumber is 1-based and, in landscape, names the left page of the visible pair;
	 * numPages comes from the size of the JSON "pages" array; thumbnailHeight is set from the
	 * first thumbnail decoded during loading and sizes the horizontal slider.
	 */
	private Integer numPages = 0, currPageNumber = 1, currEditionId = 0,
			thumbnailHeight;
	/**
	 * Built by setPages in JSON order; getImageDrawable reads entry pageNumber - 1, so the entries
	 * must be in page order starting at page 1.
	 */
	private ArrayList<NavdocPage> pages;
	private EditionIndexItemAdapter indexListAdapter;
	private ConsumeEditionService ces;
	/**
	 * isLoading is true from the start of the background load until initialLoad finishes;
	 * setPaginationMode does nothing while it is set, because the page views do not exist yet.
	 */
	private boolean isLoading = false, isThumbnailHeightKnown = false;
	/**
	 * One permit bounds the worker thread: after publishing an update it acquires the permit, and
	 * onProgressUpdate releases it, so the worker runs at most one unhandled update ahead of the
	 * UI thread.
	 */
	private Semaphore semaphore = new Semaphore(1);
	/**
	 * Sum of the high_size values of all pages; it is the total shown in CONTENT_SIZE progress
	 * messages.
	 */
	private Long totalBytes = 0L;
	/**
	 * Filled on the worker thread by buildIndexList; indexListAdapter is notified in initialLoad
	 * once the list is complete.
	 */
	private ArrayList<EditionIndexItem> indexListItems = new ArrayList<EditionIndexItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Hide the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The content view has to be set before any findViewById below, otherwise those lookups
		// return null.
		setContentView(R.layout.activity_amate_core_edition);

		// Load application icons if set.
		try {
			// A NullPointerException here is treated as icons not being configured: it is wrapped
			// in a config exception, logged, and the activity carries on.
			NavdocCoreConfig
					.loadApplicationIcons((LinearLayout) findViewById(R.id.amate_core_edition));
		} catch (NullPointerException e) {
			NavdocCoreConfigException newException = new NavdocCoreConfigException(
					getString(R.string.application_icons_not_set_exception_message));

			Log.e(TAG, IOUtils.getExceptionInfo(newException), newException);
		}

		// Get the extras.
		Intent intent = getIntent();
		// Integer.parseInt below throws NumberFormatException if this extra is absent or not a
		// number.
		String editionId = intent.getStringExtra("EditionId");

		// Created once and reused, so the OK button and cancel listener attached below apply to
		// every error message.
		editionDialog = new AlertDialog.Builder(this).create();

		// Bootstrap loading dialog.
		editionLoadingDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		editionLoadingDialog.setContentView(R.layout.loading_view_layout);
		editionLoadingDialog.setCanceledOnTouchOutside(false);
		// Back in the loading dialog cancels the running task, clears the page bitmaps and
		// finishes; returning true for every key also swallows all the other keys while loading.
		editionLoadingDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Cancel loading dialog.
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (ces != null && !ces.isCancelled()) {
								ces.cancel(true);
							}

							cleanUpActivity();
							finish();
						}

						return true;
					}
				});
		((ImageView) editionLoadingDialog.findViewById(R.id.nav_doc_logo_img))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IOUtils.openNavdocWebsite(getApplicationContext());
					}
				});

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the view is handed to the alert dialog through
		// setView.
		LinearLayout editionAlertDialogView = (LinearLayout) inflater
				.inflate(R.layout.edition_alert_dialog, null);
		Button okDialogBtn = (Button) editionAlertDialogView
				.findViewById(R.id.edition_alert_dialog_message_button);
		// Acknowledging an error message leaves the edition screen completely.
		okDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanUpActivity();
				finish();
			}
		});

		// Cancelling the alert dialog with back finishes the activity; the bitmaps are still
		// cleared because onDestroy calls cleanUpActivity.
		editionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});

		editionDialog.setView(editionAlertDialogView);

		// Both adapters are attached before any data exists and are refreshed with
		// notifyDataSetChanged in initialLoad.
		indexListAdapter = new EditionIndexItemAdapter(this,
				R.layout.edition_index_row_item, indexListItems);
		((ListView) findViewById(R.id.edition_index_slider))
				.setAdapter(indexListAdapter);
		((HorizontalListView) findViewById(R.id.edition_img_slider))
				.setAdapter(mAdapter);

		currEditionId = Integer.parseInt(editionId);

		// Below Ice Cream Sandwich both sliders get an explicit black background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((HorizontalListView) findViewById(R.id.edition_img_slider))
					.setBackgroundColor(Color.BLACK);
			((ListView) findViewById(R.id.edition_index_slider))
					.setBackgroundColor(Color.BLACK);
		}

		// The load starts last, after every dialog, listener and adapter it reports through is in
		// place.
		ces = new ConsumeEditionService();
		ces.execute();
	}

	@Override
	protected void onDestroy() {
		// Releases the page bitmaps and dialogs however the activity ends.
		cleanUpActivity();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Garbage collector
		System.gc();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Garbage collector
		System.gc();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		cleanUpActivity();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles rotation in place, so the open pages are reloaded and re-arranged for the new
		// orientation without reloading the edition.
		super.onConfigurationChanged(newConfig);

		// Gets the screen dimensions
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Gives the new width after rotation; for example, a width of 1280 px makes the index
		// slider 1024 px wide.
		Display display = wm.getDefaultDisplay();

		// Sets the width of the index list slider to 80% of
		// the width screen dimension.
		((ListView) findViewById(R.id.edition_index_slider))
				.getLayoutParams().width = (int) (display.getWidth() * 0.80);
		((HorizontalListView) findViewById(R.id.edition_img_slider))
				.refreshView();

		// Garbage collector
		System.gc();

		// Reset TouchImageViewZoom if it was used.
		resetTouchImageViewZoom();

		// Load images lazily.
		lazyLoadCurrentPages();

		// Set the navigation mode depending on the current
		// screen orientation / configuration.
		setPaginationMode();

		// Listeners are rebuilt last, after setPaginationMode, because landscape and portrait
		// decide differently when next is allowed.
		enablePrevNextListeners();
	}

	/**
	 * Dismisses both dialogs and drops the bitmaps held by the three page views to free image
	 * memory before the activity goes.
	 */
	private void cleanUpActivity() {
		if (editionLoadingDialog != null) {
			editionLoadingDialog.dismiss();
		}

		if (editionDialog != null) {
			editionDialog.dismiss();
		}

		// Before initialLoad the layout has no children, and getChildAt returns null for a missing
		// index, hence the null checks.
		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		if (currImgLayout != null) {
			TouchImageView leftPageImgView = (TouchImageView) currImgLayout
					.getChildAt(0);
			TouchImageView rightPageImgView = (TouchImageView) currImgLayout
					.getChildAt(1);
			TouchImageView dualPageView = (TouchImageView) currImgLayout
					.getChildAt(2);

			if (leftPageImgView != null && rightPageImgView != null) {
				leftPageImgView.setImageBitmap(null);
				rightPageImgView.setImageBitmap(null);
			}

			if (dualPageView != null) {
				dualPageView.setImageBitmap(null);
			}
		}

		// Garbage collector
		System.gc();
	}

	/**
	 * Loads an image asynchronously.
	 * Used when the user click on the index slider.
	 * 
	 * @param pageNumber
	 */
	public void loadImage(final String pageNumber) {
		// Prev and next are turned off first so a second tap cannot start another load; the
		// animation listener of setCurrentPageFromIndexSlider turns them back on.
		disablePrevNextListeners();
		new LoadImageAsync()
				.execute("setCurrentPageFromIndexSlider", pageNumber);
	}

	/**
	 * Sets the drawable of the TouchImageView that corresponds to the page
	 * clicked on the index slider.
	 * This method is only invoked from the LoadImageAsync class.
	 * 
	 * @param pageNumber
	 * @param leftPageDrawable
	 * @param rightPageDrawable
	 */
	public void setCurrentPageFromIndexSlider(final String pageNumber,
			Drawable leftPageDrawable, Drawable rightPageDrawable) {
		// Prev and next listeners come back only when the fade-in ends, so a page change cannot
		// begin while one is still animating.
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				enablePrevNextListeners();
			}
		};

		// A zoomed view would keep its old scale for the new image, so zoom is reset first.
		resetTouchImageViewZoom();

		// Unlike prev and next, which move currPageNumber on the worker thread, a slider jump sets
		// it here from the tapped page number.
		currPageNumber = Integer.parseInt(pageNumber);

		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		TouchImageView leftPageImgView = (TouchImageView) currImgLayout
				.getChildAt(0);
		// Clearing the old bitmap first lets its memory go before the new drawable is attached.
		leftPageImgView.setImageBitmap(null);
		leftPageImgView.setImageDrawable(leftPageDrawable);

		// In landscape the clicked page goes on the left and the following page on the right, and
		// both are merged into the dual view.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TouchImageView rightPageImgView = (TouchImageView) currImgLayout
					.getChildAt(1);
			rightPageImgView.setImageBitmap(null);

			// The last page has no following page, so the right view stays empty.
			if (currPageNumber == numPages) {
				rightPageImgView.setImageBitmap(null);
			} else {
				rightPageImgView.setImageDrawable(rightPageDrawable);
			}

			setDualPage(leftPageImgView, rightPageImgView);
		}

		// Fade-out and fade-in of 600 ms each are started on the same layout; the pagination text
		// and the index slider change between them, and only the fade-in carries the listener that
		// re-enables navigation.
		NavdocAnimator.runFadeOutAnimationOn(this,
				(LinearLayout) findViewById(R.id.edition_curr_img_layout),
				600, null);
		((TextView) findViewById(R.id.edition_pagination_curr_page))
				.setText(String.format(
						getString(R.string.edition_slider_curr_page_message),
						currPageNumber, numPages));
		((ListView) findViewById(R.id.edition_index_slider))
				.setVisibility(View.GONE);
		// Updates button visibility for the new page; enablePrevNextListeners applies the same
		// rules to the listeners when the animation ends.
		togglePrevNextButtons(currPageNumber);
		NavdocAnimator.runFadeInAnimationOn(this,
				(LinearLayout) findViewById(R.id.edition_curr_img_layout),
				600, animationListener);
	}

	/**
	 * Sets the drawable of the TouchImageView that corresponds to the page
	 * clicked on the horizontal slider.
	 * 
	 * @param pageNumber
	 */
	private void setCurrentPageFromPageSlider(final String pageNumber,
			Drawable leftPageDrawable, Drawable rightPageDrawable) {
		// Same flow as setCurrentPageFromIndexSlider, except that it hides the thumbnail slider
		// instead of the index slider.
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				enablePrevNextListeners();
			}
		};

		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		TouchImageView leftPageImgView = (TouchImageView) currImgLayout
				.getChildAt(0);
		// The bitmap is dropped before zoom is reset and the new drawable set, so the old image is
		// not kept while the new one is attached.
		leftPageImgView.setImageBitmap(null);

		// Reset TouchImageViewZoom if it was used.
		resetTouchImageViewZoom();

		currPageNumber = Integer.parseInt(pageNumber);
		leftPageImgView.setImageDrawable(leftPageDrawable);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TouchImageView rightPageView = (TouchImageView) currImgLayout
					.getChildAt(1);
			rightPageView.setImageBitmap(null);

			// On the last page there is no right-hand partner, so the right view is left empty.
			if (currPageNumber == numPages) {
				rightPageView.setImageBitmap(null);
			} else {
				rightPageView.setImageDrawable(rightPageDrawable);
			}

			setDualPage(leftPageImgView, rightPageView);
		}

		NavdocAnimator.runFadeOutAnimationOn(this,
				(LinearLayout) findViewById(R.id.edition_curr_img_layout),
				600, null);
		((TextView) findViewById(R.id.edition_pagination_curr_page))
				.setText(String.format(
						getString(R.string.edition_slider_curr_page_message),
						currPageNumber, numPages));
		((HorizontalListView) findViewById(R.id.edition_img_slider))
				.setVisibility(View.GONE);
		togglePrevNextButtons(currPageNumber);
		NavdocAnimator.runFadeInAnimationOn(this,
				(LinearLayout) findViewById(R.id.edition_curr_img_layout),
				600, animationListener);
	}

	/**
	 * Loads the previous page asynchronously.
	 * 
	 * @param v
	 */
	public void goToPrevPage(View v) {
		// Takes a View so it can serve as a click handler; the page number argument is empty
		// because the worker works out the previous page from currPageNumber.
		disablePrevNextListeners();
		new LoadImageAsync().execute("goToPrevPage", "");
	}

	/**
	 * Sets the drawable of the TouchImageView that corresponds to the previous
	 * page on the current orientation (configuration).
	 * This method is only invoked from the LoadImageAsync class.
	 * 
	 * @param leftPageDrawable
	 * @param rightPageDrawable
	 */
	private void goToPrevPage(Drawable leftPageDrawable,
			Drawable rightPageDrawable) {
		// When this runs, LoadImageAsync has already lowered currPageNumber, so it only places the
		// drawables, updates the label and animates.
		TextView currPageView = (TextView) findViewById(R.id.edition_pagination_curr_page);
		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				enablePrevNextListeners();
			}
		};

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currPageNumber > 0) {
				TouchImageView leftPageImgView = (TouchImageView) currImgLayout
						.getChildAt(0);
				leftPageImgView.setImageBitmap(null);

				TouchImageView rightPageImgView = (TouchImageView) currImgLayout
						.getChildAt(1);
				rightPageImgView.setImageBitmap(null);

				// Reset TouchImageViewZoom if it was used.
				resetTouchImageViewZoom();

				// Going back from page 2 in landscape leaves page 1 on its own: the worker passes
				// a null left drawable and page 1 as the right, so page 1 shows in the right half.
				if (currPageNumber == 1 && leftPageDrawable == null) {
					rightPageImgView.setImageDrawable(rightPageDrawable);
					leftPageImgView.setImageBitmap(null);
				} else {
					leftPageImgView.setImageDrawable(leftPageDrawable);
					rightPageImgView.setImageDrawable(rightPageDrawable);
				}

				setDualPage(leftPageImgView, rightPageImgView);

				// Moving backwards slides the old pair out to the right and the new pair in from
				// the left.
				NavdocAnimator
						.runSlideOutRightAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, null);
				currPageView.setText(String.format(
						getString(R.string.edition_slider_curr_page_message),
						currPageNumber, numPages));
				togglePrevNextButtons(currPageNumber);
				NavdocAnimator
						.runSlideInLeftAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, animationListener);
			}
		} else {
			// In portrait the slide-out starts before the drawables are swapped; only child 0 is
			// shown, as setPaginationMode arranges.
			if (currPageNumber > 0) {
				NavdocAnimator
						.runSlideOutRightAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, null);

				TouchImageView leftPageImgView = (TouchImageView) currImgLayout
						.getChildAt(0);
				leftPageImgView.setImageBitmap(null);

				TouchImageView rightPageImgView = (TouchImageView) currImgLayout
						.getChildAt(1);
				rightPageImgView.setImageBitmap(null);

				// Reset TouchImageViewZoom if it was used.
				resetTouchImageViewZoom();

				leftPageImgView.setImageDrawable(leftPageDrawable);
				rightPageImgView.setImageDrawable(rightPageDrawable);

				currPageView.setText(String.format(
						getString(R.string.edition_slider_curr_page_message),
						currPageNumber, numPages));
				togglePrevNextButtons(currPageNumber);
				NavdocAnimator
						.runSlideInLeftAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, animationListener);
			}
		}
	}

	/**
	 * Loads the next page asynchronously.
	 * 
	 * @param v
	 */
	public void goToNextPage(View v) {
		// Page number is empty because the worker moves currPageNumber forward itself.
		disablePrevNextListeners();
		new LoadImageAsync().execute("goToNextPage", "");
	}

	/**
	 * Sets the drawable of the TouchImageView that corresponds to the next
	 * page on the current orientation (configuration).
	 * This method is only invoked from the LoadImageAsync class.
	 * 
	 * @param leftPageDrawable
	 * @param rightPageDrawable
	 */
	private void goToNextPage(Drawable leftPageDrawable,
			Drawable rightPageDrawable) {
		// LoadImageAsync has already raised currPageNumber to the new left page before this runs.
		TextView currPageView = (TextView) findViewById(R.id.edition_pagination_curr_page);
		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				enablePrevNextListeners();
			}
		};

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currPageNumber <= numPages) {
				TouchImageView leftPageImgView = (TouchImageView) currImgLayout
						.getChildAt(0);
				leftPageImgView.setImageBitmap(null);

				TouchImageView rightPageImgView = (TouchImageView) currImgLayout
						.getChildAt(1);
				rightPageImgView.setImageBitmap(null);

				// Reset TouchImageViewZoom if it was used.
				resetTouchImageViewZoom();

				// The new left page is the last page, so the right view is emptied instead of
				// given a drawable.
				if (currPageNumber == numPages) {
					leftPageImgView.setImageDrawable(leftPageDrawable);
					rightPageImgView.setImageBitmap(null);
				} else if (currPageNumber == 1
						&& leftPageImgView.getDrawable() == null) {
					leftPageImgView.setImageDrawable(leftPageDrawable);
					rightPageImgView.setImageDrawable(rightPageDrawable);
				} else {
					leftPageImgView.setImageDrawable(leftPageDrawable);
					if (currPageNumber != numPages) {
						rightPageImgView.setImageDrawable(rightPageDrawable);
					}
				}

				setDualPage(leftPageImgView, rightPageImgView);

				// Moving forwards slides the old pair out to the left and the new pair in from the
				// right.
				NavdocAnimator
						.runSlideOutLeftAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, null);
				currPageView.setText(String.format(
						getString(R.string.edition_slider_curr_page_message),
						currPageNumber, numPages));
				togglePrevNextButtons(currPageNumber);
				NavdocAnimator
						.runSlideInRightAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, animationListener);
			}
		} else {
			if (currPageNumber <= numPages) {
				NavdocAnimator
						.runSlideOutLeftAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, null);

				TouchImageView leftPageImgView = (TouchImageView) currImgLayout
						.getChildAt(0);
				leftPageImgView.setImageBitmap(null);

				TouchImageView rightPageImgView = (TouchImageView) currImgLayout
						.getChildAt(1);
				rightPageImgView.setImageBitmap(null);

				// Reset TouchImageViewZoom if it was used.
				resetTouchImageViewZoom();

				leftPageImgView.setImageDrawable(leftPageDrawable);

				// In portrait the right view still receives the following page, except on the last
				// page, where there is none.
				if (currPageNumber != numPages) {
					rightPageImgView.setImageDrawable(rightPageDrawable);
				}

				currPageView.setText(String.format(
						getString(R.string.edition_slider_curr_page_message),
						currPageNumber, numPages));
				togglePrevNextButtons(currPageNumber);
				NavdocAnimator
						.runSlideInRightAnimationOn(
								this,
								(LinearLayout) findViewById(R.id.edition_curr_img_layout),
								600, animationListener);
			}
		}
	}

	/**
	 * Hides / Shows the horizontal slider of the edition activity.
	 * 
	 * @param v
	 */
	public void toggleEditionImgSlider(View v) {
		// View-taking overload for layout click handlers; the private overload does the work.
		toggleEditionImgSlider();
	}

	/**
	 * The thumbnail slider and the index slider never show together: opening this one hides the
	 * index list. The right-hand buttons are detached during the toggle and reattached after it.
	 */
	private void toggleEditionImgSlider() {
		disableRightBtnsListeners();

		HorizontalListView editionImgSlider = (HorizontalListView) findViewById(R.id.edition_img_slider);
		int visibility = editionImgSlider.getVisibility();

		if (visibility == View.VISIBLE) {
			editionImgSlider.setVisibility(View.GONE);
		} else {
			ListView editionIndexSlider = (ListView) findViewById(R.id.edition_index_slider);
			if (editionIndexSlider.getVisibility() == View.VISIBLE) {
				editionIndexSlider.setVisibility(View.GONE);
			}

			editionImgSlider.setVisibility(View.VISIBLE);
		}

		enableRightBtnsListeners();

		// Garbage collector
		System.gc();
	}

	/**
	 * Hides / Shows the index slider of the edition activity.
	 * 
	 * @param v
	 */
	public void toggleEditionIndexSlider(View v) {
		toggleEditionIndexSlider();
	}

	/**
	 * Mirror of toggleEditionImgSlider: showing the index list hides the thumbnail slider.
	 */
	private void toggleEditionIndexSlider() {
		disableRightBtnsListeners();

		ListView editionIndexSlider = (ListView) findViewById(R.id.edition_index_slider);
		int visibility = editionIndexSlider.getVisibility();

		if (visibility == View.VISIBLE) {
			editionIndexSlider.setVisibility(View.GONE);
		} else {
			HorizontalListView editionImgSlider = (HorizontalListView) findViewById(R.id.edition_img_slider);
			if (editionImgSlider.getVisibility() == View.VISIBLE) {
				editionImgSlider.setVisibility(View.GONE);
			}

			editionIndexSlider.setVisibility(View.VISIBLE);
		}

		enableRightBtnsListeners();

		// Garbage collector
		System.gc();
	}

	/**
	 * Goes to the home activity.
	 * 
	 * @param v
	 */
	public void goToHome(View v) {
		goToHome();
	}

	/**
	 * Clears bitmaps and dialogs before finishing, the same way the error dialog's OK button does.
	 */
	public void goToHome() {
		cleanUpActivity();
		finish();
	}

	/**
	 * Show / Hide the prev and next buttons depending on
	 * the screen configuration (orientation) and on the
	 * current page number.
	 * 
	 * @param pageNumber
	 */
	private void togglePrevNextButtons(int pageNumber) {
		// In landscape the four clauses together match currPageNumber being numPages or numPages -
		// 1; for example, with 10 pages, next is hidden at 9, since the pair 9-10 is the end, and
		// shown at 7. In portrait next is hidden only on numPages itself.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currPageNumber == 1) {
				findViewById(R.id.edition_pagination_ctr_prev).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.edition_pagination_ctr_next).setVisibility(
						View.VISIBLE);
			} else {
				// Number of pages is even and curr page is upper limit.
				if ((numPages % 2 == 0 && (currPageNumber % 2) != 0 && currPageNumber == (numPages - 1))
						// Number of pages is even and curr page is upper limit.
						|| (numPages % 2 == 0
								&& (currPageNumber % 2) == 0 && currPageNumber == numPages)
						// Number of pages is odd and curr page is upper limit.
						|| (numPages % 2 != 0
								&& (currPageNumber % 2) != 0 && currPageNumber == numPages)
						// Number of pages is odd and curr page is upper limit.
						|| (numPages % 2 != 0 && (currPageNumber % 2) == 0 && currPageNumber == (numPages - 1))) {

					findViewById(R.id.edition_pagination_ctr_prev)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.edition_pagination_ctr_next)
							.setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.edition_pagination_ctr_prev)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.edition_pagination_ctr_next)
							.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (currPageNumber == 1) {
				findViewById(R.id.edition_pagination_ctr_prev).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.edition_pagination_ctr_next).setVisibility(
						View.VISIBLE);
			} else if (currPageNumber == numPages) {
				findViewById(R.id.edition_pagination_ctr_prev).setVisibility(
						View.VISIBLE);
				findViewById(R.id.edition_pagination_ctr_next).setVisibility(
						View.INVISIBLE);
			} else {
				findViewById(R.id.edition_pagination_ctr_prev).setVisibility(
						View.VISIBLE);
				findViewById(R.id.edition_pagination_ctr_next).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * Builds an index list.
	 */
	private void buildIndexList(JSONArray editionIndexes) {
		// Each index entry gives a title, a description and a "page" number that json-simple
		// parses as Long; an empty array produces one placeholder item with no page. A missing
		// "indexes" key causes a NullPointerException, which doInBackground reports as code -4.
		if (!editionIndexes.isEmpty()) {
			for (int i = 0; i < editionIndexes.size(); i++) {
				JSONObject index = (JSONObject) editionIndexes.get(i);

				indexListItems.add(new EditionIndexItem((String) index
						.get("title"), (String) index.get("description"),
						(Long) index.get("page")));
			}
		} else {
			indexListItems.add(new EditionIndexItem(
					getString(R.string.edition_indexes_not_defined), "", null));
		}
	}

	/**
	 * Set the current pagination mode of the LinearLayout
	 * that holds the left and right pages.
	 */
	private void setPaginationMode() {
		// Skipped while loading because the three page views are only added by initialLoad.
		if (!isLoading) {
			LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

			// Landscape hides the two single views and shows their merged image in the dual view,
			// child 2.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				TouchImageView touchImageView1 = (TouchImageView) currImgLayout
						.getChildAt(0);
				TouchImageView touchImageView2 = (TouchImageView) currImgLayout
						.getChildAt(1);
				touchImageView1.setVisibility(View.GONE);
				touchImageView2.setVisibility(View.GONE);

				setDualPage(touchImageView1, touchImageView2);
			} else {
				// Portrait clears and hides the dual view, then gives full size with weight 20 to
				// whichever single view holds a drawable, the left one first.
				TouchImageView currImgView = (TouchImageView) currImgLayout
						.getChildAt(0);
				TouchImageView dualPageView = (TouchImageView) currImgLayout
						.getChildAt(2);
				dualPageView.setImageBitmap(null);
				dualPageView.setVisibility(View.GONE);

				if (currImgView.getDrawable() != null) {
					currImgLayout.getChildAt(0).setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT,
									20.0f));
					((TouchImageView) currImgLayout.getChildAt(0))
							.setVisibility(View.VISIBLE);
					((TouchImageView) currImgLayout.getChildAt(1))
							.setVisibility(View.GONE);
				} else {
					currImgLayout.getChildAt(1).setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT,
									20.0f));
					((TouchImageView) currImgLayout.getChildAt(0))
							.setVisibility(View.GONE);
					((TouchImageView) currImgLayout.getChildAt(1))
							.setVisibility(View.VISIBLE);
				}
			}

			// Button visibility is recomputed because the rules differ between orientations.
			togglePrevNextButtons(currPageNumber);
		}
	}

	/**
	 * Loads images (left and right pages) when
	 * the screen orientation changes.
	 * The drawables are loaded from local storage.
	 */
	private void lazyLoadCurrentPages() {
		// Reloads the current page and the one after it from local storage into views 0 and 1,
		// because setDualPage emptied those views in landscape; for example, currPageNumber 4
		// loads pages 4 and 5. The views are null before initialLoad, so this does nothing then.
		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		if (currImgLayout != null) {
			TouchImageView touchImageView1 = (TouchImageView) currImgLayout
					.getChildAt(0);
			TouchImageView touchImageView2 = (TouchImageView) currImgLayout
					.getChildAt(1);

			if (touchImageView1 != null && touchImageView2 != null) {
				touchImageView1.setImageDrawable(getImageDrawable(currPageNumber));

				// On the last page there is no following page to load.
				if (currPageNumber != numPages) {
					touchImageView2.setImageDrawable(
							getImageDrawable(currPageNumber + 1));
				}
			}
		}
	}

	/**
	 * Gets the drawable of the pageNumber page of the edition.
	 * 
	 * @param pageNumber
	 * @return drawable
	 */
	private Drawable getImageDrawable(int pageNumber) {
		// Builds the path from the edition folder and the file-name part of the stored page path,
		// the text after its last '/', and caps decoding with the largest page size from the
		// configured resolution range. A pageNumber outside 1..pages.size() throws
		// IndexOutOfBoundsException.
		String editionFolder = String.format(
				getString(R.string.edition_folder_name), currEditionId);
		NavdocPage page = pages.get(pageNumber - 1);
		String imageName = page.getPagePath().substring(
				page.getPagePath().lastIndexOf("/") + 1,
				page.getPagePath().length());

		Drawable drawable = LocalStorage.retrieveImageDrawable(editionFolder,
				imageName, getApplicationContext(), NavdocCoreConfig
						.getImageResolutionRange().getImgMaxRes());

		return drawable;
	}

	/**
	 * Combines two drawables (images) and sets the result
	 * in the dual page TouchImageView of the layout.
	 * 
	 * @param currImgView1
	 * @param currImgView2
	 */
	private void setDualPage(TouchImageView currImgView1,
			TouchImageView currImgView2) {
		// Merges the bitmaps of the two single views into one image in child 2. The old dual
		// bitmap is released before combining to lower peak memory.
		TouchImageView dualPageView = (TouchImageView) ((LinearLayout) findViewById(R.id.edition_curr_img_layout))
				.getChildAt(2);
		dualPageView.setImageBitmap(null);
		System.gc();
		Drawable singleImage = combineImages(
				((BitmapDrawable) currImgView1.getDrawable()).getBitmap(),
				((BitmapDrawable) currImgView2.getDrawable()).getBitmap());
		dualPageView.setImageDrawable(singleImage);
		// combineImages recycles both source bitmaps, so the single views must drop them here; a
		// recycled bitmap cannot be drawn.
		currImgView1.setImageBitmap(null);
		currImgView2.setImageBitmap(null);
		dualPageView.setVisibility(View.VISIBLE);
		System.gc();
	}

	/**
	 * Combines two bitmaps side by side.
	 * 
	 * @param first
	 * @param second
	 * @return the combined drawable
	 */
	public Drawable combineImages(Bitmap first, Bitmap second) {
		// A missing side is replaced by a blank RGB_565 bitmap the size of the other side; if both
		// are null the call throws a NullPointerException.
		if (first == null) {
			first = Bitmap.createBitmap(second.getWidth(), second.getHeight(),
					Config.RGB_565);
		}

		if (second == null) {
			second = Bitmap.createBitmap(first.getWidth(), first.getHeight(),
					Config.RGB_565);
		}

		// Width is the sum and height is taken from the first bitmap only; for example, two
		// 600x800 pages give 1200x800. A taller second bitmap is cut off at the bottom.
		int width = first.getWidth() + second.getWidth();
		int height = first.getHeight();

		Bitmap combined = Bitmap.createBitmap(width, height, Config.RGB_565);
		Canvas comboImage = new Canvas(combined);

		comboImage.drawBitmap(first, 0f, 0f, null);
		comboImage.drawBitmap(second, first.getWidth(), 0f, null);

		Drawable combinedDrawable = new BitmapDrawable(getResources(), combined);
		// Both inputs are recycled once drawn, so callers must not use them afterwards.
		first.recycle();
		second.recycle();

		// Garbage collector
		System.gc();

		return combinedDrawable;
	}

	/**
	 * Get the max view height depending of the current screen
	 * orientation (configuration).
	 * 
	 * @return maxViewHeight
	 */
	private int getMaxViewHeight() {
		// Uses the smaller screen side, so the result does not change with rotation.
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();

		// A third of the smaller side; for example, 1280x800 gives 800 / 3 = 266.
		int maxViewHeight = height > width ? width / 3 : height / 3;
		return maxViewHeight;
	}

	/**
	 * Parses the list of edition pages and set each one of
	 * them on the pages list.
	 * 
	 * @param editionPages
	 */
	private void setPages(JSONArray editionPages) {
		// Builds one NavdocPage per JSON entry and replaces any previous pages list.
		JSONObject currPageImg;
		Long currHighSize, currThumbSize;
		NavdocPage page;
		ImageResolutionRange imgResRange = new ImageResolutionRange();

		Context context = getApplicationContext();
		pages = new ArrayList<NavdocPage>();

		String editionImgThumbRes = NavdocCoreConfig.getResourceThumbsUrl();
		String editionImgRes = NavdocCoreConfig.getResourceUrl();
		String editionFolder = String.format(
				getString(R.string.edition_folder_name), currEditionId);

		// For each page do.
		for (int i = 0; i < editionPages.size(); i++) {
			page = new NavdocPage();

			currPageImg = (JSONObject) editionPages.get(i);
			// Sizes arrive as strings; a non-numeric value throws NumberFormatException, which the
			// generic catch in doInBackground reports as code -4.
			currHighSize = Long.parseLong((String) currPageImg.get("high_size"));
			currThumbSize = Long.parseLong((String) currPageImg
					.get("thumb_size"));

			// json-simple parses JSON integers as Long, hence the cast before intValue.
			Integer pageNumber = ((Long) currPageImg.get("number")).intValue();
			// The configured URL patterns take the edition id and the page number; the local file
			// names are the last path segment of the resulting URLs.
			String editionThumbUrl = String.format(editionImgThumbRes,
					currEditionId, pageNumber);
			String editionImgUrl = String.format(editionImgRes, currEditionId,
					pageNumber);

			String imageThumbName = editionThumbUrl.substring(
					editionThumbUrl.lastIndexOf("/") + 1,
					editionThumbUrl.length());
			String imageName = editionImgUrl.substring(
					editionImgUrl.lastIndexOf("/") + 1, editionImgUrl.length());

			// Joined without adding a separator, so the edition folder string must supply the
			// slashes around it.
			page.setPagePath(context.getExternalFilesDir(null).toString()
					+ editionFolder + imageName);
			page.setPageSize(currHighSize);
			page.setPageThumbPath(context.getExternalFilesDir(null).toString()
					+ editionFolder + imageThumbName);
			page.setPageThumbSize(currThumbSize);
			page.setPageNumber(pageNumber);

			// The first page seeds both the minimum and maximum of each range; later pages only
			// widen them.
			if (i == 0) {
				imgResRange.setImgMinRes(currHighSize);
				imgResRange.setImgMaxRes(currHighSize);
				imgResRange.setImgThumbMinRes(currThumbSize);
				imgResRange.setImgThumbMaxRes(currThumbSize);
			} else {
				if (currHighSize < imgResRange.getImgMinRes()) {
					imgResRange.setImgMinRes(currHighSize);
				}

				if (currHighSize > imgResRange.getImgMaxRes()) {
					imgResRange.setImgMaxRes(currHighSize);
				}

				if (currThumbSize < imgResRange.getImgThumbMinRes()) {
					imgResRange.setImgThumbMinRes(currThumbSize);
				}

				if (currThumbSize > imgResRange.getImgThumbMaxRes()) {
					imgResRange.setImgThumbMaxRes(currThumbSize);
				}
			}

			pages.add(page);
		}
	}

	/**
	 * Calculates the edition total size (bytes).
	 * 
	 * @param pages
	 */
	private void calcEditionTotalSize(ArrayList<NavdocPage> pages) {
		// Adds to the field without resetting it, so it relies on being called once per load;
		// pages of 100000 and 250000 bytes give 350000.
		for (NavdocPage page : pages) {
			this.totalBytes += page.getPageSize();
		}
	}

	/**
	 * Asynchronous class that parses the edition file, caches its pages
	 * and reports the loading progress.
	 *
	 */
	@SuppressLint("NewApi")
	private class ConsumeEditionService extends
			AsyncTask<String, Object, Boolean> {
		/**
		 * Returns whether the load finished; a true result leads onPostExecute to start
		 * initialLoad, and a false result skips it.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean processCompleted = true;
			URL imgThumbUrl, imgUrl;
			NavdocPage currPage;
			String editionThumbUrl, editionImgUrl, imageName, imageThumbName,
			editionImgThumbRes, editionImgRes, editionFolder,
			lastModified, lastModifiedFileVal;
			Context ctx = getApplicationContext();
			String httpResponse;
			StringBuffer sb;
			JSONObject currListItem, editionData;
			JSONParser parser;
			Drawable img, imgThumb;
			Long currNumBytes = 0L;

			editionFolder = String.format(getString(R.string.edition_folder_name),
					currEditionId);

			try {
				isLoading = true;

				// Online, the edition JSON is fetched from "serviceUrl?params" and parsed once
				// before being stored with overwrite, so a response that does not parse throws
				// ParseException and is never written. Offline, the stored copy is used, and if
				// there is none, code -3 is reported.
				if (IOUtils.isNetworkConnected(ctx)) {
					String url = String.format(NavdocCoreConfig.getServiceUrl(),
							getString(R.string.edition_service_name));

					String urlParams = String.format(
							getString(R.string.edition_service_params),
							currEditionId);

					sb = new StringBuffer(url);
					sb.append('?');
					sb.append(urlParams);

					NavdocHttpClient httpClient = new NavdocHttpClient();
					httpResponse = httpClient.doHttpRequest(sb.toString());

					// Try to parse the http response.
					parser = new JSONParser();
					parser.parse(httpResponse);

					// The file was successfully parsed, save it to the storage.
					LocalStorage.storeFile(
							editionFolder,
							getString(R.string.edition_file_name),
							httpResponse, ctx, true);
				} else {
					// If the edition is not stored locally report an error.
					if (!LocalStorage.fileExists(
							editionFolder,
							getString(R.string.edition_file_name), ctx)) {
						publishProgress(new ProgressUpdate(
								ProgressUpdateType.EXCEPTION, -3));
						processCompleted = false;
						return processCompleted;
					} else {
						httpResponse = LocalStorage.retrieveFileContent(
								editionFolder,
								getString(R.string.edition_file_name), ctx);
					}

				}

				editionImgThumbRes = NavdocCoreConfig.getResourceThumbsUrl();
				editionImgRes = NavdocCoreConfig.getResourceUrl();

				// Parse json response and keep references for the objects.
				editionData = (JSONObject) new JSONParser().parse(httpResponse);
				// A missing "pages" key leads to a NullPointerException in the size call below,
				// reported as code -4.
				JSONArray editionPages = (JSONArray) editionData.get("pages");
				JSONArray editionIndexes = (JSONArray) editionData
						.get("indexes");

				// The index list is built before the page count is checked, so it is already
				// filled when an empty edition is reported.
				buildIndexList(editionIndexes);

				numPages = editionPages.size();

				// An edition without pages has nothing to show, so it is reported as unreadable.
				if (numPages == 0) {
					publishProgress(new ProgressUpdate(
							ProgressUpdateType.EXCEPTION, -4));
					processCompleted = false;
					return processCompleted;
				}

				setPages(editionPages);
				calcEditionTotalSize(pages);
				
				/*
				 * If network is not connected and the last page is not
				 * stored locally consider the edition dirty.
				 */
				if (!IOUtils.isNetworkConnected(ctx)) {
					NavdocPage lastPage = pages.get(pages
							.size() - 1);
					String lastPageName = lastPage.getPagePath().substring(
							lastPage.getPagePath().lastIndexOf("/") + 1,
							lastPage.getPagePath().length());

					if (!LocalStorage.fileExists(editionFolder,
							lastPageName, ctx)) {
						publishProgress(new ProgressUpdate(
								ProgressUpdateType.EXCEPTION, -2));
						processCompleted = false;
						return processCompleted;
					}
				}

				// For each page get thumb url, check if it's already cached,
				// if not, download and save it to the phone's storage.
				for (int i = 0; i < editionPages.size(); i++) {

					// Cancellation is checked once per page, so a cancel takes effect before the
					// next page starts.
					if (isCancelled()) {
						processCompleted = false;
						return processCompleted;
					}

					// The JSON entry at index i and pages.get(i) describe the same page, because
					// setPages built the list in this order.
					currListItem = (JSONObject) editionPages.get(i);
					currPage = pages.get(i);

					editionThumbUrl = String.format(editionImgThumbRes,
							currEditionId, currListItem.get("number"));

					if (((String) currListItem.get("lastmodified")).equals(""))
						lastModified = " ";
					else
						lastModified = (String) currListItem.get("lastmodified");

					imageThumbName = currPage.getPageThumbPath().substring(
							currPage.getPageThumbPath().lastIndexOf("/") + 1,
							currPage.getPageThumbPath().length());
					editionImgUrl = String.format(editionImgRes, currEditionId,
							currListItem.get("number"));

					imageName = currPage.getPagePath().substring(
							currPage.getPagePath().lastIndexOf("/") + 1,
							currPage.getPagePath().length());

					// If Internet connection is available
					// try to load the page from the network.
					if (IOUtils.isNetworkConnected(ctx)) {
						// Drops the last four characters, assuming a dot and a three-letter
						// extension; "p1.jpg" becomes "p1", and the marker file is named
						// "p1.lastModified".
						String imgNameNoExtension = imageThumbName.substring(0,
								imageThumbName.length() - 4);

						// If the thumb image is already cached, get the
						// lastModified info.
						if (LocalStorage.fileExists(editionFolder,
								imageThumbName, ctx)
								&& LocalStorage.fileExists(editionFolder,
										imageName, ctx)) {
							lastModifiedFileVal = LocalStorage
									.retrieveFileContent(
											editionFolder,
											imgNameNoExtension + ".lastModified",
											ctx);

							if (!lastModifiedFileVal.equals(lastModified)) {
								imgThumbUrl = new URL(editionThumbUrl);
								imgThumb = IOUtils.getDrawableFromUrl(
										imgThumbUrl, ctx);

								// The full image is fetched only after its thumbnail downloaded; a
								// failed thumbnail skips the page and leaves its marker unchanged.
								if (imgThumb != null) {
									LocalStorage.storeImage(imgThumb,
											editionFolder, imageThumbName, ctx,
											false);
									LocalStorage.storeFile(editionFolder,
											imgNameNoExtension + ".lastModified",
											lastModified, ctx, false);

									imgUrl = new URL(editionImgUrl);
									img = IOUtils.getDrawableFromUrl(imgUrl,
											ctx);

									if (img != null) {
										LocalStorage.storeImage(img,
												editionFolder, imageName, ctx,
												false);
									}

									// The first thumbnail decoded during the load fixes
									// thumbnailHeight for every row of the slider.
									if (!isThumbnailHeightKnown) {
										thumbnailHeight = ((BitmapDrawable) imgThumb)
												.getBitmap().getHeight();
										isThumbnailHeightKnown = true;
									}
								}
							} else {
								// Markers match, so nothing is downloaded; the cached thumbnail is
								// read only if the height is not known yet.
								if (!isThumbnailHeightKnown) {
									img = LocalStorage.retrieveImageDrawable(
											editionFolder, imageThumbName, ctx,
											NavdocCoreConfig
													.getImageResolutionRange()
													.getImgThumbMaxRes());
									thumbnailHeight = ((BitmapDrawable) img)
											.getBitmap().getHeight();
									isThumbnailHeightKnown = true;
								}
							}
						} else {
							// It's not cached yet, so download it, cache it
							// and store the lastModified.
							imgThumbUrl = new URL(editionThumbUrl);
							imgThumb = IOUtils.getDrawableFromUrl(imgThumbUrl,
									ctx);

							if (imgThumb != null) {
								LocalStorage.storeImage(imgThumb, editionFolder,
										imageThumbName, ctx, false);
								LocalStorage.storeFile(editionFolder,
										imgNameNoExtension + ".lastModified",
										lastModified, ctx, false);

								imgUrl = new URL(editionImgUrl);
								img = IOUtils.getDrawableFromUrl(imgUrl, ctx);

								if (img != null) {
									LocalStorage.storeImage(img, editionFolder,
											imageName, ctx, false);
								}

								if (!isThumbnailHeightKnown) {
									thumbnailHeight = ((BitmapDrawable) imgThumb)
											.getBitmap().getHeight();
									isThumbnailHeightKnown = true;
								}
							}
						}
					} else {
						// Offline, cached files are used as they are; the thumbnail is decoded
						// only to learn the height.
						if (!isThumbnailHeightKnown) {
							img = LocalStorage.retrieveImageDrawable(
									editionFolder, imageThumbName, ctx,
									NavdocCoreConfig.getImageResolutionRange()
											.getImgThumbMaxRes());
							thumbnailHeight = ((BitmapDrawable) img)
									.getBitmap().getHeight();
							isThumbnailHeightKnown = true;
						}
					}

					// NUMBER_PAGES sends i + 1 as an Integer; CONTENT_SIZE sends the running byte
					// total as a Long. onProgressUpdate casts the value to the matching type.
					if (NavdocCoreConfig.getLoadingFeedbackType().equals(
							LoadingFeedbackType.NUMBER_PAGES)) {
						publishProgress(new ProgressUpdate(
								ProgressUpdateType.LOADING, i + 1));
					} else if (NavdocCoreConfig.getLoadingFeedbackType()
							.equals(LoadingFeedbackType.CONTENT_SIZE)) {
						currNumBytes += currPage.getPageSize();
						publishProgress(new ProgressUpdate(
								ProgressUpdateType.LOADING, currNumBytes));
					}

					// Wait until the progress update has been handled.
					try {
						// Blocks until the UI thread has handled the previous update; it is
						// skipped once the task is cancelled, so a cancelled load does not wait.
						if (!ces.isCancelled()) {
							semaphore.acquire(1);
						}
					} catch (InterruptedException e) {
						Log.e(TAG, IOUtils.getExceptionInfo(e), e);
					}
				}

				// Sleep for a while.
				try {
					// Pauses 200 ms before returning, letting the last progress text show before
					// initialLoad replaces the dialog.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				}
			} catch (HttpHostConnectException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (ConnectException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (SocketException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (ClientProtocolException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (MalformedURLException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (IOException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (ParseException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (IllegalStateException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
			} catch (NullPointerException e) {
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
			} catch (Exception e) {
				// A page field that is not a number, or of another type, ends up here.
				Log.e(TAG, IOUtils.getExceptionInfo(e), e);
				publishProgress(new ProgressUpdate(
						ProgressUpdateType.EXCEPTION, -4));
				processCompleted = false;
			}

			return processCompleted;
		}

		@Override
		protected void onProgressUpdate(Object... progressUpdateObj) {
			// Runs on the UI thread; each call ends by releasing the semaphore the worker waits
			// on.
			ProgressUpdate progressUpdate = (ProgressUpdate) progressUpdateObj[0];

			if (progressUpdate.getType().equals(ProgressUpdateType.LOADING)) {
				// The progress update is of type loading.
				TextView dialogText = (TextView) editionLoadingDialog
						.findViewById(R.id.loading_text);

				if (NavdocCoreConfig.getLoadingFeedbackType().equals(
						LoadingFeedbackType.NUMBER_PAGES)) {
					// NUMBER_PAGES updates carry an Integer page count, shown against numPages,
					// for example 3 of 20.
					Integer val = (Integer) progressUpdate.getValue();
					dialogText.setText(String.format(
							getString(R.string.loading_pages_message), val,
							numPages));
				} else if (NavdocCoreConfig.getLoadingFeedbackType().equals(
						LoadingFeedbackType.CONTENT_SIZE)) {
					// CONTENT_SIZE updates carry a Long byte count, shown in readable units
					// against totalBytes.
					Long val = (Long) progressUpdate.getValue();
					String contentSizeFormat = getString(R.string.edition_content_size);
					String currNumBytes = Utils.humanReadableByteCount(val,
							true);
					String totalNumBytes = Utils.humanReadableByteCount(
							totalBytes,
							true);
					dialogText.setText(String.format(contentSizeFormat,
							currNumBytes, totalNumBytes));
				}

				// The loading dialog appears with the first loading update, not when the activity
				// opens.
				if (!editionLoadingDialog.isShowing()) {
					editionLoadingDialog.show();
				}
			} else if (progressUpdate.getType().equals(
					ProgressUpdateType.EXCEPTION)) {
				// The progress update is of type exception.
				Integer val = (Integer) progressUpdate.getValue();
				
				// Cancelling here stops the page loop and keeps onPostExecute, and so initialLoad,
				// from running after an error.
				if (ces != null && !ces.isCancelled()) {
					ces.cancel(true);
				}

				// Codes map to messages: -1 no internet connection, -2 edition not fully loaded,
				// -3 edition not stored, -4 connection lost or bad data.
				if (val == -1) {
					editionDialog
							.setTitle(getString(R.string.edition_info_dialog_title));
					editionDialog
							.setMessage(getString(R.string.internet_connection_message));
					editionDialog.show();
				} else if (val == -2) {
					editionDialog
							.setTitle(getString(R.string.edition_info_dialog_title));
					editionDialog
							.setMessage(getString(R.string.edition_info_dialog_message_edition_not_fully_loaded));
					editionDialog.show();
				} else if (val == -3) {
					editionDialog
							.setTitle(getString(R.string.edition_info_dialog_title));
					editionDialog
							.setMessage(getString(R.string.edition_info_dialog_message_edition_not_loaded));
					editionDialog.show();
				} else if (val == -4) {
					editionDialog
							.setTitle(getString(R.string.edition_info_dialog_title));
					editionDialog
							.setMessage(getString(R.string.edition_info_dialog_message_internet_connection_lost));
					editionDialog.show();
				}
			}

			// Released for error updates as well, so the worker is never left blocked on the
			// semaphore.
			semaphore.release(1);
		}

		@Override
		protected void onPostExecute(Boolean processCompleted) {
			// The first pages are shown only after every page has been processed without error.
			if (processCompleted) {
				new LoadImageAsync().execute("initialLoad", "");
			}
		}
	};

	/**
	 * Asynchronous class that sets the drawables of
	 * the left and right page views of the edition activity.
	 *
	 */
	private class LoadImageAsync extends AsyncTask<Object, Integer, Object[]> {
		/**
		 * args[0] names the UI method that will receive the result and args[1] is a page number
		 * string for the slider jumps. Storage reads and changes to currPageNumber happen here,
		 * off the UI thread.
		 */
		@Override
		protected Object[] doInBackground(Object... args) {
			String methodToInvoke = (String) args[0], pageNumber = (String) args[1];
			Drawable leftPageDrawable = null, rightPageDrawable = null;
			Integer firstPageNum;
			Object[] result = new Object[4];

			if (methodToInvoke.equals("initialLoad")) {
				// First view: pages 1 and 2, or page 1 alone when the edition has a single page.
				leftPageDrawable = getImageDrawable(1);

				if (numPages > 1) {
					rightPageDrawable = getImageDrawable(2);
				}
			} else if (methodToInvoke.equals("setCurrentPageFromIndexSlider")
					|| methodToInvoke.equals("setCurrentPageFromPageSlider")) {
				// Slider jumps load the tapped page and, unless it is the last page, the one after
				// it; currPageNumber is set later on the UI thread.
				firstPageNum = Integer.parseInt(pageNumber);
				leftPageDrawable = getImageDrawable(firstPageNum);

				if (firstPageNum != numPages) {
					rightPageDrawable = getImageDrawable(firstPageNum + 1);
				}
			} else if (methodToInvoke.equals("goToPrevPage")) {
				// Landscape moves back by a pair: 5 becomes 3, with pages 3 and 4. From 2 it moves
				// to 1 and gives page 1 as the right drawable with a null left.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (currPageNumber > 1) {
						if (currPageNumber == 2) {
							leftPageDrawable = null;
							rightPageDrawable = getImageDrawable(--currPageNumber);
						} else {
							leftPageDrawable = getImageDrawable(currPageNumber -= 2);
							rightPageDrawable = getImageDrawable(currPageNumber + 1);
						}
					}
				} else {
					// Portrait moves back by one: 4 becomes 3, loading pages 3 and 4; at page 1
					// nothing is loaded.
					if (currPageNumber > 1) {
						leftPageDrawable = getImageDrawable(--currPageNumber);
						rightPageDrawable = getImageDrawable(currPageNumber + 1);
					}
				}
			} else if (methodToInvoke.equals("goToNextPage")) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Landscape moves forward by a pair while one remains: with 10 pages, 5
					// becomes 7 with pages 7 and 8, and 7 becomes 9 with pages 9 and 10. With 9
					// pages, 7 becomes 9 and gets no right page.
					if (currPageNumber < (numPages - 1)) {
						LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);
						TouchImageView currImgView1 = (TouchImageView) currImgLayout
								.getChildAt(0);

						if (currPageNumber == (numPages - 1)) {
							leftPageDrawable = getImageDrawable(currPageNumber += 2);
						} else if (currPageNumber == 1
								&& currImgView1.getDrawable() == null) {
							leftPageDrawable = getImageDrawable(++currPageNumber);
							rightPageDrawable = getImageDrawable(currPageNumber + 1);
						} else {
							leftPageDrawable = getImageDrawable(currPageNumber += 2);

							if (currPageNumber != numPages) {
								rightPageDrawable = getImageDrawable(currPageNumber + 1);
							}
						}
					}
				} else {
					// Portrait moves forward by one: 3 becomes 4, loading pages 4 and 5, with no
					// right page when the new page is the last.
					if (currPageNumber < numPages) {
						leftPageDrawable = getImageDrawable(++currPageNumber);

						if (currPageNumber != numPages) {
							rightPageDrawable = getImageDrawable(currPageNumber + 1);
						}
					}
				}
			}

			// Result slots are the method name, the page number, the left drawable and the right
			// drawable, read back by index in onPostExecute.
			result[0] = methodToInvoke;
			result[1] = pageNumber;
			result[2] = leftPageDrawable;
			result[3] = rightPageDrawable;

			return result;
		}

		@Override
		protected void onPostExecute(Object[] args) {
			if (args != null) {
				String methodToInvoke = (String) args[0],
						pageNumber = (String) args[1];
				Drawable leftPageDrawable = (Drawable) args[2], rightPageDrawable = (Drawable) args[3];

				// Builds the page views, sizes the sliders, marks the edition as fully loaded and
				// closes the loading dialog.
				if (methodToInvoke.equals("initialLoad")) {
					// Enable the prev and next buttons listeners.
					enablePrevNextListeners();

					((TextView) findViewById(R.id.edition_pagination_curr_page))
							.setText(String.format(
									getString(R.string.edition_slider_curr_page_message),
									1, numPages));

					LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);
					Context ctx = getApplicationContext();
					// The order of addView below fixes the child indexes every other method reads:
					// 0 left page, 1 right page, 2 dual page.
					final TouchImageView leftPageImgView = new TouchImageView(ctx);
					final TouchImageView rightPageImgView = new TouchImageView(ctx);
					final TouchImageView dualPageImgView = new TouchImageView(ctx);
					dualPageImgView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));

					currImgLayout.addView(leftPageImgView);
					currImgLayout.addView(rightPageImgView);
					currImgLayout.addView(dualPageImgView);

					leftPageImgView.setImageDrawable(leftPageDrawable);
					rightPageImgView.setImageDrawable(rightPageDrawable);

					// The slider height is the thumbnail height capped at the max view height: a
					// thumbnail of 300 with a cap of 266 gives 266.
					int maxViewHeight = getMaxViewHeight();
					if (thumbnailHeight > maxViewHeight) {
						((HorizontalListView) findViewById(R.id.edition_img_slider))
								.getLayoutParams().height = maxViewHeight;

						WindowManager wm = (WindowManager) getApplicationContext()
								.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						((ListView) findViewById(R.id.edition_index_slider))
								.getLayoutParams().width = (int) (display
								.getWidth() * 0.80);
					} else {
						((HorizontalListView) findViewById(R.id.edition_img_slider))
								.getLayoutParams().height = thumbnailHeight;
						WindowManager wm = (WindowManager) getApplicationContext()
								.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						((ListView) findViewById(R.id.edition_index_slider))
								.getLayoutParams().width = (int) (display
								.getWidth() * 0.80);
					}

					// The first view shows page 1, so prev is hidden and its listeners removed.
					findViewById(R.id.edition_pagination_ctr_prev)
							.setVisibility(View.INVISIBLE);

					((LinearLayout) findViewById(R.id.edition_slider_controller))
							.setVisibility(LinearLayout.VISIBLE);

					disablePrevListeners();

					// The adapters are refreshed now because pages and indexListItems have only
					// just been filled.
					mAdapter.notifyDataSetChanged();
					indexListAdapter.notifyDataSetChanged();

					String editionFolder = String.format(
							getString(R.string.edition_folder_name),
							currEditionId);

					// Writes the edition.fullyLoaded marker with overwrite once the first pages
					// are on screen.
					LocalStorage
							.storeFile(
									editionFolder,
									"edition.fullyLoaded",
									"true",
									ctx,
									true);

					// Must be cleared before setPaginationMode, which does nothing while loading.
					isLoading = false;

					setPaginationMode();

					// hide and dismiss also end the back-key handler that would otherwise cancel
					// the load.
					editionLoadingDialog.hide();
					editionLoadingDialog.dismiss();
				} else if (methodToInvoke
						.equals("setCurrentPageFromIndexSlider")) {
					setCurrentPageFromIndexSlider(pageNumber,
							leftPageDrawable, rightPageDrawable);
				} else if (methodToInvoke.equals("setCurrentPageFromPageSlider")) {
					setCurrentPageFromPageSlider(pageNumber, leftPageDrawable,
							rightPageDrawable);
				} else if (methodToInvoke.equals("goToPrevPage")) {
					goToPrevPage(leftPageDrawable, rightPageDrawable);
				} else if (methodToInvoke.equals("goToNextPage")) {
					goToNextPage(leftPageDrawable, rightPageDrawable);
				}
			}
		}
	}

	/**
	 * Helper class to hold the views of each row of the horizontal slider.
	 *
	 */
	static class HorizontalListViewItemHolder {
		/**
		 * Caches the two child views of a row so recycled rows skip findViewById.
		 */
		TextView pageNumView;
		ImageView imgView;
	}

	/**
	 * Horizontal slider adapter.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		// Gets the amount of pages.
		@Override
		public int getCount() {
			// One row per page in the pages list.
			return pages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Lazy load the images.
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HorizontalListViewItemHolder holder;

			Context context = getApplicationContext();
			View rowView = convertView;

			// A new row is inflated only when no recycled view is given; its holder is kept as the
			// view's tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				rowView = inflater
						.inflate(R.layout.imageview_item, null);
				holder = new HorizontalListViewItemHolder();
				holder.imgView = ((ImageView) rowView.findViewById(R.id.image));
				holder.pageNumView = (TextView) ((RelativeLayout) rowView
						.findViewById(R.id.page_num)).getChildAt(0);
				rowView.setTag(holder);
			} else {
				holder = (HorizontalListViewItemHolder) rowView.getTag();
			}

			int maxViewHeight = getMaxViewHeight();
			// Rows are 0-based and pages 1-based; the page number is stored as the image tag so
			// the click handler can read it back.
			Integer pageNumber = position + 1;
			holder.pageNumView.setText(pageNumber.toString());
			holder.imgView.setTag(pageNumber.toString());
			holder.imgView.setMaxHeight(maxViewHeight);
			holder.imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that ends a scroll is ignored; the cast assumes the image sits two
					// levels below the HorizontalListView.
					if (!((HorizontalListView) v.getParent().getParent())
							.isScrolling()) {
						disablePrevNextListeners();
						new LoadImageAsync().execute("setCurrentPageFromPageSlider",
								(String) v.getTag());
					}
				}
			});

			NavdocPage page = pages.get(position);
			// Each thumbnail is decoded again from storage at every getView, capped by the largest
			// thumbnail size.
			Drawable thumbDrawable = LocalStorage.retrieveImageDrawable(
					page.getPageThumbPath(), context, NavdocCoreConfig
							.getImageResolutionRange().getImgThumbMaxRes());

			holder.imgView.setImageBitmap(null);
			holder.imgView.setImageDrawable(thumbDrawable);

			// Width keeps the thumbnail's aspect ratio with integer division: a 200x300 thumbnail
			// at height 266 gets width 200 * 266 / 300 = 177. The label area is 25% of the image
			// height, here 66.
			if (thumbnailHeight > maxViewHeight) {
				holder.imgView.getLayoutParams().height = maxViewHeight;
				holder.imgView.getLayoutParams().width = thumbDrawable
						.getIntrinsicWidth()
						* maxViewHeight
						/ thumbDrawable.getIntrinsicHeight();

				((RelativeLayout) holder.pageNumView.getParent()).getLayoutParams().height = (int) (holder.imgView.getLayoutParams().height * 0.25);
				((RelativeLayout) holder.pageNumView.getParent()).getLayoutParams().width = holder.imgView
						.getLayoutParams().width;
			} else {
				// Below the cap the stored thumbnail height is used: 150 with a 200x300 thumbnail
				// gives width 100.
				holder.imgView.getLayoutParams().height = thumbnailHeight;
				holder.imgView.getLayoutParams().width = thumbnailHeight
						* thumbDrawable.getIntrinsicWidth()
						/ thumbDrawable.getIntrinsicHeight();

				((RelativeLayout) holder.pageNumView.getParent()).getLayoutParams().height = (int) (holder.imgView.getLayoutParams().height * 0.25);
				((RelativeLayout) holder.pageNumView.getParent()).getLayoutParams().width = holder.imgView
						.getLayoutParams().width;
			}

			return rowView;
		}
	};

	/**
	 * Enable the listeners of buttons prev and next.
	 */
	private void enablePrevNextListeners() {
		// Uses the same rules as togglePrevNextButtons, so a hidden button also has no listener.
		// In landscape next is disabled when currPageNumber is numPages or numPages - 1.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currPageNumber == 1) {
				enableNextListeners();
				disablePrevListeners();
			}
			// Number of pages is even and curr page is upper limit.
			else if ((numPages % 2 == 0
					&& (currPageNumber % 2) != 0 && currPageNumber == (numPages - 1))
					// Number of pages is even and curr page is upper limit.
					|| (numPages % 2 == 0 && (currPageNumber % 2) == 0 && currPageNumber == numPages)
					// Number of pages is odd and curr page is upper limit.
					|| (numPages % 2 != 0 && (currPageNumber % 2) != 0 && currPageNumber == numPages)
					// Number of pages is odd and curr page is upper limit.
					|| (numPages % 2 != 0
							&& (currPageNumber % 2) == 0 && currPageNumber == (numPages - 1))) {

				enablePrevListeners();
				disableNextListeners();
			} else {
				enablePrevListeners();
				enableNextListeners();
			}
		} else {
			if (currPageNumber == 1) {
				enableNextListeners();
				disablePrevListeners();
			} else if (currPageNumber == numPages) {
				enablePrevListeners();
				disableNextListeners();
			} else {
				enablePrevListeners();
				enableNextListeners();
			}
		}
	}

	/**
	 * Enables prev listeners.
	 */
	private void enablePrevListeners() {
		ImageView prevView = (ImageView) findViewById(R.id.edition_pagination_ctr_prev);
		// Every navigation click detaches prev and next before starting the load, which stops taps
		// from stacking up loads.
		prevView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disablePrevNextListeners();
				// The page number is not read for "goToPrevPage", so null and the empty string act
				// the same here.
				new LoadImageAsync().execute("goToPrevPage", null);
			}
		});

		ImageView prevImgView = (ImageView) findViewById(R.id.edition_img_prev);
		prevImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disablePrevNextListeners();
				new LoadImageAsync().execute("goToPrevPage", "");
			}
		});
	}

	/**
	 * Enables next listeners.
	 */
	private void enableNextListeners() {
		// The pagination control and the on-page arrow both lead to the same next-page load.
		ImageView nextView = (ImageView) findViewById(R.id.edition_pagination_ctr_next);
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disablePrevNextListeners();
				new LoadImageAsync().execute("goToNextPage", "");
			}
		});

		ImageView nextImgView = (ImageView) findViewById(R.id.edition_img_next);
		nextImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disablePrevNextListeners();
				new LoadImageAsync().execute("goToNextPage", "");
			}
		});
	}

	/**
	 * Enables listeners of the (Indexes, Thumbnails and Home) buttons.
	 */
	private void enableRightBtnsListeners() {
		// Reattached at the end of each slider toggle, after disableRightBtnsListeners removed
		// them.
		ImageView indexesView = (ImageView) findViewById(R.id.edition_document_ctr_indexes);
		indexesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEditionIndexSlider();
			}
		});

		ImageView thumbsView = (ImageView) findViewById(R.id.edition_document_ctr_thumbnails);
		thumbsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEditionImgSlider();
			}
		});

		ImageView homeView = (ImageView) findViewById(R.id.edition_document_ctr_home);
		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHome();
			}
		});
	}

	/**
	 * Disables prev and next listeners.
	 */
	private void disablePrevNextListeners() {
		// Called before every page load; the animation listener of the UI method that receives the
		// result restores the listeners that fit the new page.
		disablePrevListeners();
		disableNextListeners();
	}

	/**
	 * Disables listeners of prev buttons.
	 */
	private void disablePrevListeners() {
		// Setting a null listener removes the click handling but leaves the view visible.
		ImageView prevView = (ImageView) findViewById(R.id.edition_pagination_ctr_prev);
		prevView.setOnClickListener(null);

		ImageView prevImgView = (ImageView) findViewById(R.id.edition_img_prev);
		prevImgView.setOnClickListener(null);
	}

	/**
	 * Disables listeners of next buttons.
	 */
	private void disableNextListeners() {
		ImageView nextView = (ImageView) findViewById(R.id.edition_pagination_ctr_next);
		nextView.setOnClickListener(null);

		ImageView nextImgView = (ImageView) findViewById(R.id.edition_img_next);
		nextImgView.setOnClickListener(null);
	}

	/**
	 * Disables listeners of the (Indexes, Thumbnails and Home) buttons.
	 */
	private void disableRightBtnsListeners() {
		// Removes the index, thumbnail and home handlers while a slider toggle runs.
		ImageView indexesView = (ImageView) findViewById(R.id.edition_document_ctr_indexes);
		indexesView.setOnClickListener(null);

		ImageView thumbsView = (ImageView) findViewById(R.id.edition_document_ctr_thumbnails);
		thumbsView.setOnClickListener(null);

		ImageView homeView = (ImageView) findViewById(R.id.edition_document_ctr_home);
		homeView.setOnClickListener(null);
	}

	/**
	 * Reset TouchImageViewZoom if it was used.
	 */
	private void resetTouchImageViewZoom() {
		// Checks the single view at index 0 and the dual view at index 2, the views shown in
		// portrait and in landscape. Before initialLoad these children do not exist and nothing
		// happens.
		LinearLayout currImgLayout = (LinearLayout) findViewById(R.id.edition_curr_img_layout);

		if (currImgLayout != null) {
			TouchImageView touchImageView1 = (TouchImageView) currImgLayout
					.getChildAt(0);
			TouchImageView dualPageView = (TouchImageView) currImgLayout
					.getChildAt(2);

			if (touchImageView1 != null && dualPageView != null) {
				if (touchImageView1.isZooming()) {
					touchImageView1.resetZoom();
				}

				if (dualPageView.isZooming()) {
					dualPageView.resetZoom();
				}
			}
		}
	}
}
