/*
 * Shows a splash image, logs any missing configuration, builds either a list or a two-column grid
 * depending on the configured layout type, and then runs a background task that fills it with
 * kiosk editions. The task fetches the kiosk JSON from the service and caches it, or reads the
 * cached copy when offline, and for each edition it downloads or reuses cached cover images. Each
 * item is reported to a loading dialog through a progress update. The worker and UI threads share
 * a one-permit semaphore: the worker takes the permit after each update and each UI update gives
 * it back, so the worker runs at most one update ahead. Collected items reach the adapter's list
 * only in onPostExecute, and every dialog exit cancels the task and finishes the activity.
 */
package pt.ixvilix.amate.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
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

import pt.ixvilix.amate.exception.NavdocCoreConfigException;
import pt.ixvilix.amate.utils.IOUtils;
import pt.ixvilix.amate.utils.ImageResolutionRange;
import pt.ixvilix.amate.utils.LocalStorage;
import pt.ixvilix.amate.utils.NavdocCoreConfig;
import pt.ixvilix.amate.utils.NavdocCoreConfig.LoadingFeedbackType;
import pt.ixvilix.amate.utils.NavdocCoreConfig.ScreenLayoutType;
import pt.ixvilix.amate.utils.NavdocHttpClient;
import pt.ixvilix.amate.utils.ProgressUpdate;
import pt.ixvilix.amate.utils.ProgressUpdate.ProgressUpdateType;

/**
 * Activity with a newsstand kiosk list.<br>
 * It consumes the kiosk service to populate the list.
 *
 */
public class KioskActivity extends Activity {
	private final String TAG="KioskActivity";
	
	/**
	 * Full-screen translucent dialog with the loading text; it is first shown by the first LOADING
	 * progress update, not when the task starts.
	 */
	private Dialog kioskLoadingDialog;
	/**
	 * Info/error dialog; both its OK button and cancelling it clean up and finish the activity.
	 */
	private AlertDialog kioskDialog;
	/**
	 * Running kiosk task; stays null when the device is offline with no cached kiosk file, which
	 * is why cleanUpActivity checks it.
	 */
	private ConsumeKioskService cks;
	
	/**
	 * Edition count from the JSON array, written on the worker thread before any LOADING update is
	 * published and read in onProgressUpdate as the total.
	 */
	private int numEditions;
	
	/**
	 * Backing list of the adapter; it is only modified on the UI thread, in onPostExecute.
	 */
	private ArrayList<KioskItem> kioskItems=new ArrayList<KioskItem>();
	/**
	 * Created only on the paths that start the task.
	 */
	private KioskItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws when
		// the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_amate_core_main);
		
		//set splash screen image
		Drawable image=NavdocCoreConfig.getSplashScreenImage();
		ImageView splashScreenImg=(ImageView)findViewById(R.id.splash_screen_img);
		splashScreenImg.setImageDrawable(image);
		
		//check if application icons are set 
		if(NavdocCoreConfig.getApplicationIcons()==null){
			NavdocCoreConfigException e = new NavdocCoreConfigException(getString(R.string.application_icons_not_set_exception_message));
			Log.e(TAG, e.getStackTrace().toString(), e);
		}
		
		//check if new ribbon drawables are set 
		if(NavdocCoreConfig.getNewRibbonDrawables()==null){
			NavdocCoreConfigException e = new NavdocCoreConfigException(getString(R.string.application_new_ribbon_not_set_exception_message));
			Log.e(TAG, e.getStackTrace().toString(), e);
		}
		
		//check if service URL is set
		if(NavdocCoreConfig.getServiceUrl()==null){
			NavdocCoreConfigException e = new NavdocCoreConfigException(getString(R.string.service_url_exception_message));
			Log.e(TAG, e.getStackTrace().toString(), e);
		}
		
		//check if resource URL is set
		if(NavdocCoreConfig.getResourceUrl()==null){
			NavdocCoreConfigException e = new NavdocCoreConfigException(getString(R.string.resource_url_exception_message));
			Log.e(TAG, e.getStackTrace().toString(), e);
		}
		
		//set a default loading feedback type if none is set
		if(NavdocCoreConfig.getLoadingFeedbackType()==null){
			NavdocCoreConfig.setLoadingFeedbackType(LoadingFeedbackType.NUMBER_PAGES);
		}
		
		//set main screen layout
		setMainScreenLayout();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		kioskDialog = new AlertDialog.Builder(this).create();
		kioskLoadingDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		kioskLoadingDialog.setContentView(R.layout.loading_view_layout);
		kioskLoadingDialog.setCanceledOnTouchOutside(false);
		// Returns true for every key, so the dialog consumes all keys; back also cancels the task,
		// dismisses the dialog and finishes the activity.
		kioskLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cks.cancel(true);
					kioskLoadingDialog.dismiss();
					finish();
				}
				return true;
			}
		});
		
		ImageView nav_doc_logo=(ImageView)kioskLoadingDialog.findViewById(R.id.nav_doc_logo_img);
		nav_doc_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IOUtils.openNavdocWebsite(getApplicationContext());
			}
		});
		
		LinearLayout kioskAlertDialogView=(LinearLayout) inflater.inflate(R.layout.kiosk_alert_dialog, null);
		Button okDialogBtn=(Button)kioskAlertDialogView.findViewById(R.id.kiosk_alert_dialog_message_button);
		
		okDialogBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanUpActivity();
				finish();
			}
		});
		
		kioskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cleanUpActivity();
				finish();
			}
		});
		
		kioskDialog.setView(kioskAlertDialogView);
		
		//check whether app can access the network or not
		if(!IOUtils.isNetworkConnected(this)){
			if(!LocalStorage.fileExists("/", getString(R.string.kiosk_file_name), getApplicationContext())){
				kioskDialog.setTitle("Info");
				kioskDialog.setMessage(getString(R.string.internet_connection_message));
				kioskDialog.show();
			}else{
				// Any layout type other than LIST_VIEW falls through to the grid item layout.
				if(NavdocCoreConfig.getMainScreenLayoutType().equals(ScreenLayoutType.LIST_VIEW)){
					adapter=new KioskItemAdapter(this,R.layout.kiosk_list_item,kioskItems);
					ListView list=(ListView)findViewById(R.id.kiosk_list);
					list.setAdapter(adapter);
				}else{
					adapter=new KioskItemAdapter(this,R.layout.kiosk_grid_item,kioskItems);
					GridView grid=(GridView)findViewById(R.id.kiosk_grid);
					grid.setAdapter(adapter);
				}
				cks=new ConsumeKioskService();
				cks.execute();
			}
		}else{
			if(NavdocCoreConfig.getMainScreenLayoutType().equals(ScreenLayoutType.LIST_VIEW)){
				adapter=new KioskItemAdapter(this,R.layout.kiosk_list_item,kioskItems);
				ListView list=(ListView)findViewById(R.id.kiosk_list);
				list.setAdapter(adapter);
			}else{
				adapter=new KioskItemAdapter(this,R.layout.kiosk_grid_item,kioskItems);
				GridView grid=(GridView)findViewById(R.id.kiosk_grid);
				grid.setAdapter(adapter);
			}
			cks=new ConsumeKioskService();
			cks.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		cleanUpActivity();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		cleanUpActivity();
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Shared teardown: cancel(true) also interrupts the worker thread, which can wake it from a
	 * semaphore wait. Null checks cover dialogs and a task that were never created.
	 */
	private void cleanUpActivity(){
		if(cks!=null)
			if(!cks.isCancelled())
				cks.cancel(true);
		if(kioskLoadingDialog!=null)
			kioskLoadingDialog.dismiss();
		if(kioskDialog!=null)
			kioskDialog.dismiss();
		System.gc();
	}
	
	/**
	 * Creates the list or grid in code and gives it the id used in onCreate; for any other layout
	 * type no view is added.
	 */
	private void setMainScreenLayout(){
		ScreenLayoutType slt=NavdocCoreConfig.getMainScreenLayoutType();
		LinearLayout kioskLayout=(LinearLayout)findViewById(R.id.kiosk_layout);
		TableLayout.LayoutParams lp=new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		if(slt.equals(ScreenLayoutType.LIST_VIEW)){
			ListView list=new ListView(getApplicationContext());
			list.setId(R.id.kiosk_list);
			list.setLayoutParams(lp);
			list.setDrawSelectorOnTop(false);
			kioskLayout.addView(list);
		}else if(slt.equals(ScreenLayoutType.GRID_VIEW)){
			GridView grid=new GridView(getApplicationContext());
			grid.setId(R.id.kiosk_grid);
			grid.setLayoutParams(lp);
			// Grid layout always uses two columns.
			grid.setNumColumns(2);
			kioskLayout.addView(grid);
		}
	}
	
	/**
	 * Returns true when it runs to completion; every progress value is a ProgressUpdate, either
	 * LOADING with a 1-based item count or EXCEPTION with a code.
	 */
	private class ConsumeKioskService extends AsyncTask<Void, Object, Boolean> {
		/**
		 * Consumes the kiosk service to populate the list adapter with information
		 * about the editions published for one newsstand.<br>
		 * Regulates the use of the adapter by using a semaphore.
		 */
		private Semaphore semaphore = new Semaphore(1);
		// Items are collected here off the UI thread and handed to the adapter's list in onPostExecute.
		private ArrayList<KioskItem> loadedItems=new ArrayList<KioskItem>();
		
		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(Void... params) {
			// The configured service URL is a format pattern, and the kiosk service name is
			// substituted into it.
			String url=String.format(NavdocCoreConfig.getServiceUrl(), getString(R.string.kiosk_service_name));
			Boolean processCompleted=true;
			Context ctx=getApplicationContext();
			// Resets the image resolution range on each run.
			NavdocCoreConfig.setImageResolutionRange(new ImageResolutionRange());
			
			try{
				String JSONString="";
				if(IOUtils.isNetworkConnected(ctx)){
					NavdocHttpClient httpClient=new NavdocHttpClient();				
					// Online path: the response is parsed once just to validate it, so invalid
					// JSON throws ParseException before storeFile runs and the previous cached
					// copy is kept.
					JSONString=httpClient.doHttpRequest(url);
					JSONParser parser = new JSONParser();
					//test if response text is a JSON tree (that it is valid)
					parser.parse(JSONString);
					LocalStorage.storeFile("", getString(R.string.kiosk_file_name), JSONString, ctx, true);
				}else{
					// Offline with no cache: reports code -2 and returns false.
					if(!LocalStorage.fileExists("", getString(R.string.kiosk_file_name), ctx)){
						publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
						processCompleted=false;
						return processCompleted;
					}
					JSONString=LocalStorage.retrieveFileContent("", getString(R.string.kiosk_file_name), ctx);
					
				}
				JSONParser parser = new JSONParser();
				// The document has to be a top-level JSON array of edition objects.
				JSONArray kioskListData=(JSONArray)parser.parse(JSONString);
				numEditions=kioskListData.size();
				String editionCoverRes;
				Long editionId, coverPageNum;
				for(int i=0;i<kioskListData.size();i++){
					
					// Cancellation is checked before each item; once cancelled, AsyncTask calls
					// onCancelled instead of onPostExecute, so the collected items are dropped.
					if(this.isCancelled()){
						processCompleted=false;
						return processCompleted;
					}
					
					JSONObject currListItem = (JSONObject)kioskListData.get(i);
					
					editionCoverRes=NavdocCoreConfig.getResourceThumbsUrl();
					editionId=(Long)currListItem.get("id");
					coverPageNum=(Long)currListItem.get("cover");
					// Both resource patterns take the edition id and cover page number; for
					// example, a pattern "a/%d/%d.jpg" with id 12 and cover 3 gives "a/12/3.jpg".
					String editionCoverUrl=String.format(editionCoverRes, editionId, coverPageNum);
					String descriptionHtml=(String)currListItem.get("description");
					String name=(String)currListItem.get("name");
					String date=(String)currListItem.get("date");
					String lastModified;
					// An empty lastmodified becomes a single space; a missing key makes equals
					// throw, which the NullPointerException handler below catches.
					if(((String)currListItem.get("lastmodified")).equals(""))
						lastModified=" ";
					else
						lastModified=(String)currListItem.get("lastmodified");

					String editionFolder=String.format(getString(R.string.edition_folder_name), editionId);
					// Keeps the text after the last "/", e.g. "a/12/3.jpg" gives "3.jpg"; this is
					// the local file name of the cover thumbnail.
					String imageName=editionCoverUrl.substring(editionCoverUrl.lastIndexOf("/")+1, editionCoverUrl.length());
					String editionImgRes=NavdocCoreConfig.getResourceUrl();
					String editionImgUrl=String.format(editionImgRes, editionId, coverPageNum);
					String imgPageName=editionImgUrl.substring(editionImgUrl.lastIndexOf("/")+1, editionImgUrl.length());
					String imgFilePath;
					Drawable img;
					if(IOUtils.isNetworkConnected(ctx)){
						// Drops the last four characters, e.g. "3.jpg" becomes "3", which names
						// the "3.lastModified" marker file.
						String imgNameNoExtension=imageName.substring(0, imageName.length()-4);
						// When both the thumbnail and the page image are cached, only the
						// thumbnail and its marker are refreshed, and only if the stored value
						// differs from the JSON lastmodified. The page image is not downloaded
						// again.
						if(LocalStorage.fileExists(editionFolder, imageName, ctx) && LocalStorage.fileExists(editionFolder, imgPageName, ctx)){
							String lastModifiedFileVal=LocalStorage.retrieveFileContent(editionFolder, imgNameNoExtension+".lastModified", ctx);
							if(!lastModifiedFileVal.equals(lastModified)){
			 					img=IOUtils.getDrawableFromUrl(new URL(editionCoverUrl), ctx);
								LocalStorage.storeImage(img, editionFolder, imageName, ctx, false);
								LocalStorage.storeFile(editionFolder, imgNameNoExtension+".lastModified", lastModified, ctx, false);
							}
						}else{
		 					// When either file is missing, both images are downloaded and the
		 					// marker is written.
		 					img=IOUtils.getDrawableFromUrl(new URL(editionCoverUrl), ctx);
							LocalStorage.storeImage(img, editionFolder, imageName, ctx, false);
							LocalStorage.storeFile(editionFolder, imgNameNoExtension+".lastModified", lastModified, ctx, false);
							img=IOUtils.getDrawableFromUrl(new URL(editionImgUrl), ctx);
							LocalStorage.storeImage(img, editionFolder, imgPageName, ctx, false);
						}
						// Plain concatenation with no separator added, so editionFolder must
						// supply its own slashes.
						imgFilePath=ctx.getExternalFilesDir(null).toString()+editionFolder+imageName;
		 				
						KioskItem kioskItem=new KioskItem(imgFilePath, name, descriptionHtml, date, editionId, editionFolder);
						loadedItems.add(kioskItem);
						// Reports i+1, e.g. the third item shows 3 out of numEditions.
						publishProgress(new ProgressUpdate(ProgressUpdateType.LOADING, i+1));
						try {
							// Blocks until the UI thread has handled the previous update and
							// released the permit.
							if(!cks.isCancelled())
								semaphore.acquire(1);
						} catch (InterruptedException e) {
							Log.e(TAG,IOUtils.getExceptionInfo(e),e);
						}
					}else{
						
						// Offline, editions whose thumbnail is not cached are skipped without any
						// progress update, so the shown count can jump.
						if(LocalStorage.fileExists(editionFolder, imageName, ctx)){
							imgFilePath=ctx.getExternalFilesDir(null).toString()+editionFolder+imageName;
							
							KioskItem kioskItem=new KioskItem(imgFilePath, name, descriptionHtml, date, editionId, editionFolder);
							loadedItems.add(kioskItem);
							publishProgress(new ProgressUpdate(ProgressUpdateType.LOADING, i+1));
							try {
								semaphore.acquire(1);
							} catch (InterruptedException e) {
								Log.e(TAG,IOUtils.getExceptionInfo(e),e);
							}
						
						}
						
					}
				}
	
				try {
					// Pauses 200 ms before returning, which delays onPostExecute.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				}
				
			} catch (final HttpHostConnectException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			} catch (final ConnectException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			}catch (SocketException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			}catch (ClientProtocolException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			}catch (MalformedURLException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			} catch (IOException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			} catch (ParseException e) {
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			} catch (IllegalStateException e){
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
			} catch (NullPointerException e){
				Log.e(TAG,IOUtils.getExceptionInfo(e),e);
				publishProgress(new ProgressUpdate(ProgressUpdateType.EXCEPTION, -2));
			}
			return processCompleted;
		}
		
		@Override
		protected void onProgressUpdate(Object... progressUpdateObj) {
			// Only one ProgressUpdate is published per call, so element 0 is the whole update.
			ProgressUpdate progressUpdate=(ProgressUpdate)progressUpdateObj[0];
			if(progressUpdate.getType().equals(ProgressUpdateType.LOADING)){
				TextView dialogText=(TextView)kioskLoadingDialog.findViewById(R.id.loading_text);
				Integer val=(Integer)progressUpdate.getValue();
				dialogText.setText(String.format(getString(R.string.loading_pages_message), val, numEditions));
				// The first LOADING update hides the second child of kiosk_layout and the splash
				// image, drops the splash drawable from config, and shows the loading dialog;
				// later updates only change the text.
				if(!kioskLoadingDialog.isShowing()){
					((LinearLayout)findViewById(R.id.kiosk_layout)).getChildAt(1).setVisibility(View.GONE);
					((ImageView)findViewById(R.id.splash_screen_img)).setImageBitmap(null);
					NavdocCoreConfig.setSplashScreenImage(null);
					((ImageView)findViewById(R.id.splash_screen_img)).setVisibility(View.GONE);
					kioskLoadingDialog.show();
				}
			}
            else if(progressUpdate.getType().equals(ProgressUpdateType.EXCEPTION)){
            	Integer val=(Integer)progressUpdate.getValue();
            	// Cancelling here stops the loop at its next check. Code -1 shows the
            	// no-connection message and -2 the connection-lost message.
            	cks.cancel(true);
            	if(val==-1){
            		kioskDialog.setTitle(getString(R.string.kiosk_info_dialog_title));
            		kioskDialog.setMessage(getString(R.string.internet_connection_message));
            		kioskDialog.show();
            	}else if(val==-2){
            		kioskDialog.setTitle(getString(R.string.edition_info_dialog_title));
            		kioskDialog.setMessage(getString(R.string.edition_info_dialog_message_internet_connection_lost));
            		kioskDialog.show();
            	}
            }
			// Runs for every update, pairing with the worker's acquire after each LOADING publish.
			semaphore.release(1);
		}
		
		@Override
		protected void onPostExecute(Boolean processCompleted) {
        	// On success, all items are appended in one step, the adapter is refreshed, the
        	// loading dialog is closed and the kiosk content hidden during loading is shown again.
        	if(processCompleted){
				kioskItems.addAll(loadedItems);
				adapter.notifyDataSetChanged();
				kioskLoadingDialog.hide();
				kioskLoadingDialog.dismiss();
				((LinearLayout)findViewById(R.id.kiosk_layout)).getChildAt(1).setVisibility(View.VISIBLE);
				System.gc();
        	}
		}
	}
	
}
