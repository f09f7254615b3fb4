/*
 * Holds process-wide settings in static fields: the service and resource URLs, the main screen
 * layout, the toolbar icons, a "new" ribbon drawable per language, an image resolution range, a
 * splash image and the loading feedback type. Values are stored by setters and read back by
 * getters, and no field has a default, so each getter returns null until its setter has run.
 * loadApplicationIcons needs setApplicationIcons to have been called first. getNewRibbonDrawable
 * picks a ribbon by language and returns a scaled copy.
 */
package pt.ixvilix.amate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;

import pt.ixvilix.amate.core.R;

public class NavdocCoreConfig {
	
	
	//AMATE URL SERVICE
	private static String serviceUrl;
	
	//NAVDOC RESOURCE URL
	private static String resourceUrl;
	
	//NAVDOC THUMBS RESOURCE URL
	private static String resourceThumbsUrl;
	
	public static enum ScreenLayoutType {LIST_VIEW, GRID_VIEW};
	private static ScreenLayoutType mainScreenLayoutType;
	
	public static enum Icons { PREV_ITEM, NEXT_ITEM, INDEXES, THUMBNAILS, HOME };
	private static HashMap<Icons, Drawable> iconDrawables = null;
	
	//STATIC NEW Ribbon drawables
	private static HashMap<String, Drawable> langNewRibbonDrawables = null;
	
	private static ImageResolutionRange imgResolutionsRange;

	private static Drawable splashScreenImage;
	
	public static enum LoadingFeedbackType {NUMBER_PAGES, CONTENT_SIZE};
	private static LoadingFeedbackType loadingFeedbackType;
	
	
	
	public static void setServiceUrl(String url)
	{
		serviceUrl = url;
	}
	
	public static String getServiceUrl()
	{
		return serviceUrl;
	}
	
	public static void setResourceUrl(String url)
	{
		resourceUrl = url;
	}
	
	public static String getResourceUrl()
	{
		return resourceUrl;
	}
	
	public static String getResourceThumbsUrl() {
		return resourceThumbsUrl;
	}

	public static void setResourceThumbsUrl(String resourceThumbsUrl) {
		NavdocCoreConfig.resourceThumbsUrl = resourceThumbsUrl;
	}

	public static ScreenLayoutType getMainScreenLayoutType() {
		return mainScreenLayoutType;
	}
	
	public static void setMainScreenLayoutType(ScreenLayoutType screenLayoutType) {
		NavdocCoreConfig.mainScreenLayoutType = screenLayoutType;
	}
	
	/**
	 * Fills the five toolbar image views inside editionLayout from the icon map; a map without one
	 * of the keys gives that view a null drawable.
	 */
	public static void loadApplicationIcons(LinearLayout editionLayout) {
		
		// Throws when setApplicationIcons has not been called or was given null.
		if(iconDrawables == null)
			throw new NullPointerException();
		
		// editionLayout must contain all five ids, because findViewById returns null for a missing
		// one and the next call then throws.
		ImageView prevItemView = (ImageView) editionLayout.findViewById(R.id.edition_pagination_ctr_prev);
		prevItemView.setImageDrawable(iconDrawables.get(Icons.PREV_ITEM));
		
		ImageView nextItemView = (ImageView) editionLayout.findViewById(R.id.edition_pagination_ctr_next);
		nextItemView.setImageDrawable(iconDrawables.get(Icons.NEXT_ITEM));
		
		ImageView indexesView = (ImageView) editionLayout.findViewById(R.id.edition_document_ctr_indexes);
		indexesView.setImageDrawable(iconDrawables.get(Icons.INDEXES));
		
		ImageView pagesView = (ImageView) editionLayout.findViewById(R.id.edition_document_ctr_thumbnails);
		pagesView.setImageDrawable(iconDrawables.get(Icons.THUMBNAILS));
		
		ImageView homeView = (ImageView) editionLayout.findViewById(R.id.edition_document_ctr_home);
		homeView.setImageDrawable(iconDrawables.get(Icons.HOME));
	}
	
	/**
	 * Returns null when no ribbon map is set. Otherwise the key is the locale's language code: a
	 * pt_PT locale looks up "pt", while a fr locale has no entry and falls back to the English key
	 * "en".
	 */
	public static Drawable getNewRibbonDrawable(Context ctx, Locale currLocale, int size)
	{
		Drawable result = null;
		
		if(langNewRibbonDrawables != null)
		{
			Drawable img;
			
			if(langNewRibbonDrawables.containsKey(currLocale.getLanguage()))
				img = langNewRibbonDrawables.get(currLocale.getLanguage());
			else
				img = langNewRibbonDrawables.get(Locale.ENGLISH.getLanguage());

			// The map needs an English entry for unmatched languages, and every entry must be a
			// BitmapDrawable, or this line throws.
			Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
			// Both width and height are set to size, so a non-square ribbon is stretched to a
			// square; true turns on bilinear filtering while scaling.
			result = new BitmapDrawable(ctx.getResources(),  Bitmap.createScaledBitmap(bitmap, size, size, true));
		}
		
		return result;
	}
	
	/**
	 * The caller's map is stored without a copy, so later changes to it are seen here.
	 */
	public static void setApplicationIcons(HashMap<Icons, Drawable> icons) {
		iconDrawables = icons;
	}
	
	public static HashMap<Icons, Drawable> getApplicationIcons() {
		return NavdocCoreConfig.iconDrawables;
	}
	
	public static HashMap<String, Drawable> getNewRibbonDrawables() {
		return langNewRibbonDrawables;
	}

	public static void setNewRibbonDrawables(HashMap<String, Drawable> langNewRibbonDrawables) {
		NavdocCoreConfig.langNewRibbonDrawables = langNewRibbonDrawables;
	}
	
	public static void setImageResolutionRange(ImageResolutionRange resolutions) {
		imgResolutionsRange = resolutions;
	}
	
	public static ImageResolutionRange getImageResolutionRange() {
		return imgResolutionsRange;
	}
	
	public static LoadingFeedbackType getLoadingFeedbackType() {
		return loadingFeedbackType;
	}

	public static void setLoadingFeedbackType(LoadingFeedbackType loadingFeedbackType) {
		NavdocCoreConfig.loadingFeedbackType = loadingFeedbackType;
	}

	public static void setSplashScreenImage(Drawable image) {
		splashScreenImage = image;
	}
	
	public static Drawable getSplashScreenImage() {
		return splashScreenImage;
	}
}
