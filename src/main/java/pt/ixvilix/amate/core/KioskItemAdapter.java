/*
 * Binds a list of KioskItem entries to the rows of a list or a grid, and picks which child views
 * to fill from NavdocCoreConfig's main screen layout type. Each row is inflated once and then
 * reused through a holder stored as its view tag. Every getView call sizes the cover from the
 * display and loads a thumbnail through LocalStorage. It shows a "new" ribbon only while the
 * edition folder has no "edition.fullyLoaded" file. A tap opens EditionActivity with the edition
 * id read back from the row's id text view.
 */
package pt.ixvilix.amate.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pt.ixvilix.amate.utils.LocalStorage;
import pt.ixvilix.amate.utils.NavdocCoreConfig;

public class KioskItemAdapter extends ArrayAdapter<KioskItem> {
	private Context context;
	private int layoutResourceId;
	/**
	 * The same list passed to super, so getView indexes it directly by adapter position.
	 */
	ArrayList<KioskItem> data = null;

	public KioskItemAdapter(Context context, int layoutResourceId,
			ArrayList<KioskItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		KioskItemHolder holder = null;

		if(row == null)
		{
			// The context must be an Activity or this cast throws; passing parent with false takes
			// its layout params without attaching the row.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);			

			holder = new KioskItemHolder();
			// In grid mode only the image, ribbon and id views are looked up, so the name, web and
			// date holder fields stay null there.
			if(NavdocCoreConfig.getMainScreenLayoutType().equals(NavdocCoreConfig.ScreenLayoutType.LIST_VIEW)){
				holder.imgView = (ImageView)row.findViewById(R.id.kiosk_item_img_view);
				holder.imgTagView = (ImageView)row.findViewById(R.id.kiosk_item_new_tag_view);
				holder.nameView = (TextView)row.findViewById(R.id.kiosk_list_item_name_view);
				holder.webView = (WebView)row.findViewById(R.id.kiosk_list_item_web_view);
				holder.dateView = (TextView)row.findViewById(R.id.kiosk_list_item_date_view);
				holder.editionIdView = (TextView)row.findViewById(R.id.kiosk_item_edition_id_view);
			}
			else if (NavdocCoreConfig.getMainScreenLayoutType().equals(NavdocCoreConfig.ScreenLayoutType.GRID_VIEW)){
				holder.imgView = (ImageView)row.findViewById(R.id.kiosk_item_img_view);
				holder.imgTagView = (ImageView)row.findViewById(R.id.kiosk_item_new_tag_view);
				holder.editionIdView = (TextView)row.findViewById(R.id.kiosk_item_edition_id_view);
			}
			row.setTag(holder);
		}
		else
		{
			// A recycled row already carries the holder attached when it was inflated.
			holder = (KioskItemHolder)row.getTag();
		}

		KioskItem kioskItem = data.get(position);

		//Get display size; the image height is half of the smaller side
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int imgViewHeight = 0;
		if(display.getHeight() > display.getWidth())
			imgViewHeight = display.getWidth()/2;
		else
			imgViewHeight = display.getHeight()/2;

		// The cover width is 85% of its height; a 1080x1920 portrait display gives a height of
		// 1080/2 = 540 and a width of (int)(540*0.85) = 459.
		int imgViewWidth = (int)(imgViewHeight*0.85);

		if(NavdocCoreConfig.getMainScreenLayoutType().equals(NavdocCoreConfig.ScreenLayoutType.LIST_VIEW)){
			//Set listView item size and scale.
			holder.imgView.getLayoutParams().height = imgViewHeight;
			holder.imgView.getLayoutParams().width = imgViewWidth;
			holder.imgView.setImageDrawable(LocalStorage.retrieveImageDrawable(kioskItem.imgFilePath, context, NavdocCoreConfig.getImageResolutionRange().getImgThumbMaxRes()));

			//Set new tag
			if(!LocalStorage.fileExists(kioskItem.editionFolder, "edition.fullyLoaded", context)){
				//Set ribbon width and height
				int ribbonWidth = ((BitmapDrawable)holder.imgView.getDrawable()).getBitmap().getWidth();
				int ribbonHeight = ((BitmapDrawable)holder.imgView.getDrawable()).getBitmap().getHeight();
				int ribbonSize;
				if(ribbonWidth>ribbonHeight)
					ribbonSize = ribbonHeight/2;
				else
					ribbonSize = ribbonWidth/2;

				Drawable ribbonDrawable = NavdocCoreConfig.getNewRibbonDrawable(context, context.getResources().getConfiguration().locale, ribbonSize);
				holder.imgTagView.setImageDrawable(ribbonDrawable);
				
				//Set new ribbon drawable size
				holder.imgTagView.getLayoutParams().height = (int)(holder.imgView.getLayoutParams().height*0.3);
				holder.imgTagView.getLayoutParams().width = (int)(holder.imgView.getLayoutParams().width*0.4);
				holder.imgTagView.setVisibility(View.VISIBLE);
			}
			else{
				// Hiding is set explicitly because a recycled row may still show the ribbon of the
				// item it held before.
				holder.imgTagView.setVisibility(View.GONE);
			}

			holder.nameView.setText(kioskItem.name);
			holder.webView.loadDataWithBaseURL("x-data://base", kioskItem.descriptionHtml, "text/html", "UTF-8", null);
			holder.dateView.setText(kioskItem.date);
			// The id is written into the row so the click listener can read it back from the view
			// itself.
			holder.editionIdView.setText(kioskItem.editionId.toString());
		}
		else if(NavdocCoreConfig.getMainScreenLayoutType().equals(NavdocCoreConfig.ScreenLayoutType.GRID_VIEW)){
			holder.imgView.setImageDrawable(LocalStorage.retrieveImageDrawable(kioskItem.imgFilePath, context, NavdocCoreConfig.getImageResolutionRange().getImgThumbMaxRes()));

			//Set new tag
			if(!LocalStorage.fileExists(kioskItem.editionFolder, "edition.fullyLoaded", context)){
				//Set ribbon width and height
				int ribbonWidth = ((BitmapDrawable)holder.imgView.getDrawable()).getBitmap().getWidth();
				int ribbonHeight = ((BitmapDrawable)holder.imgView.getDrawable()).getBitmap().getHeight();
				int ribbonSize;
				if(ribbonWidth>ribbonHeight)
					ribbonSize = ribbonHeight/2;
				else
					ribbonSize = ribbonWidth/2;
				Drawable ribbonDrawable = NavdocCoreConfig.getNewRibbonDrawable(context, context.getResources().getConfiguration().locale, ribbonSize);
				holder.imgTagView.setImageDrawable(ribbonDrawable);	
				holder.imgTagView.setVisibility(View.VISIBLE);
			}
			else{
				holder.imgTagView.setVisibility(View.GONE);
			}

			holder.editionIdView.setText(kioskItem.editionId.toString());
		}

		// A fresh listener is set on every bind, replacing the one a recycled row had, so a tap
		// always uses the row's current content.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent editionIntent = new Intent(context,
						EditionActivity.class);
				// The row root must be a RelativeLayout for this cast.
				String editionId = ((TextView)((RelativeLayout)v).findViewById(R.id.kiosk_item_edition_id_view)).getText().toString();
				editionIntent.putExtra("EditionId", editionId);
				context.startActivity(editionIntent);
			}
		});

		return row;
	}

	/**
	 * Caches a row's child views so rebinding skips the findViewById lookups.
	 */
	static class KioskItemHolder
	{
		ImageView imgView, imgTagView;
		TextView editionIdView, nameView, dateView;
		WebView webView;
	}
}
