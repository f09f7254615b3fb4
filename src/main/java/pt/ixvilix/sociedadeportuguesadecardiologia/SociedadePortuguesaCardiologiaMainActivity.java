/*
 * Stores this app's settings in NavdocCoreConfig before the kiosk starts. These are the service
 * and resource URLs from string resources, the five toolbar icons, English and Portuguese "new"
 * ribbons, a grid layout, the logo as splash image and content-size loading feedback.
 */
package pt.ixvilix.sociedadeportuguesadecardiologia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

import pt.ixvilix.amate.core.KioskActivity;
import pt.ixvilix.amate.utils.NavdocCoreConfig;
import pt.ixvilix.amate.utils.NavdocCoreConfig.Icons;
import pt.ixvilix.amate.utils.NavdocCoreConfig.LoadingFeedbackType;
import pt.ixvilix.amate.utils.NavdocCoreConfig.ScreenLayoutType;

public class SociedadePortuguesaCardiologiaMainActivity extends KioskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//set configurations
		NavdocCoreConfig.setServiceUrl(this.getString(R.string.service_url));
		NavdocCoreConfig.setResourceUrl(this.getString(R.string.resource_url));
		NavdocCoreConfig.setResourceThumbsUrl(this.getString(R.string.resource_thumbs_url));
		
		//set edition application icons
		HashMap<Icons, Drawable> icons = new HashMap<Icons, Drawable>();
		// All five Icons keys are filled, because loadApplicationIcons reads every one of them.
		icons.put(Icons.PREV_ITEM, this.getResources().getDrawable(R.drawable.prev_icon));
		icons.put(Icons.NEXT_ITEM, this.getResources().getDrawable(R.drawable.next_icon));
		icons.put(Icons.INDEXES, this.getResources().getDrawable(R.drawable.index_icon));
		icons.put(Icons.THUMBNAILS, this.getResources().getDrawable(R.drawable.pages_icon));
		icons.put(Icons.HOME, this.getResources().getDrawable(R.drawable.home_icon));
		
		NavdocCoreConfig.setApplicationIcons(icons);
		
		//set application NEW ribbon icon
		HashMap<String, Drawable> langNewRibbonDrawables = new HashMap<String, Drawable>();
		// Keys come from Locale.getLanguage, the same form getNewRibbonDrawable looks up. The
		// English entry is its fallback for other languages.
		langNewRibbonDrawables.put(Locale.ENGLISH.getLanguage(), this.getResources().getDrawable(R.drawable.tag_new));
		langNewRibbonDrawables.put(new Locale("pt").getLanguage(), this.getResources().getDrawable(R.drawable.tag_new_pt));
		NavdocCoreConfig.setNewRibbonDrawables(langNewRibbonDrawables);
		
		//set the kiosk screen display as grid view
		NavdocCoreConfig.setMainScreenLayoutType(ScreenLayoutType.GRID_VIEW);

		//set the splash image
		NavdocCoreConfig.setSplashScreenImage(this.getResources().getDrawable(R.drawable.logo));
		
		//set the feedback loading as the editions content size
		NavdocCoreConfig.setLoadingFeedbackType(LoadingFeedbackType.CONTENT_SIZE);
		
		// super.onCreate runs only after every setting is stored, so any read of NavdocCoreConfig
		// during the parent's onCreate sees these values.
		super.onCreate(savedInstanceState);
	}
}
