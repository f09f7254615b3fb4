/*
 * Turns a list of EditionIndexItem objects into rows of the edition's index list, and recycles
 * rows through a holder kept in each row's tag. getView builds a row only when none is passed in
 * for reuse, fills its four text views from the item at that position, and sets a click handler
 * only for items with a page number. The handler reads the page number back from the clicked row's
 * hidden view and passes it to the hosting EditionActivity's loadImage. The context must be an
 * Activity for inflation and an EditionActivity for clicks.
 */
package pt.ixvilix.amate.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Costruisce, a partire da una lista di oggetti EditionIndexItem, le viste
 * dell'indice nella versione digitale della rivista.
 */
public class EditionIndexItemAdapter extends ArrayAdapter<EditionIndexItem> {     
	Context context;
	int layoutResourceId;
	ArrayList<EditionIndexItem> data = null;

	/*
	 * @see
	 * android.widget.ArrayAdapter#ArrayAdapter(android.content.Context, int,
	 * java.util.List)
	 */
	public EditionIndexItemAdapter(Context context, int layoutResourceId,
			ArrayList<EditionIndexItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/*
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		EditionIndexItemHolder holder;
		// Without a recycled row, a new one is inflated and its views are looked up once; the
		// holder is kept in the row's tag so a reused row skips those lookups.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new EditionIndexItemHolder();
			// inizializza var dei layout	
			holder.pageNumberView = (TextView) row.findViewById(R.id.edition_index_item_number_view);
			holder.titleView = (TextView) row.findViewById(R.id.edition_index_item_title_view);			
			holder.descriptionView = (TextView) row.findViewById(R.id.edition_index_item_desc_view);
			holder.pageNumberHiddenView = (TextView) row.findViewById(R.id.edition_index_page_num_view);
			row.setTag(holder);
		} else {
			holder = (EditionIndexItemHolder) row.getTag();
		}

		// Da una EditionIndexItem costruisce una vista
		EditionIndexItem editionIndexItem = data.get(position);
		// A null page number shows as empty text, for example in a section heading.
		String pageNumber="";
		if(editionIndexItem.pageNumber!=null){
			pageNumber = editionIndexItem.pageNumber.toString();
		}
		
		holder.pageNumberView.setText(pageNumber);
		// The title and description must be non-null, since toString is called on them.
		holder.titleView.setText(editionIndexItem.title.toString());	
		holder.descriptionView.setText(editionIndexItem.description
				.toString());
		// The hidden view holds the page number so the click handler can read it from the clicked
		// row itself.
		holder.pageNumberHiddenView.setText(pageNumber);
		
		//aggiunge il listener per il onClick
		if (editionIndexItem.pageNumber != null) {
			row.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					((EditionActivity) context).loadImage(((TextView) v.findViewById(R.id.edition_index_page_num_view)).getText().toString());
				}
			});
		}else{ //rimuove eventuale listener 
			// A recycled row may still have an earlier item's listener, so it is cleared here.
			row.setOnClickListener(null);
		}		
		return row;

	}

	/**
	 * Classe EditionIndexItemHolder contiene i riferimenti alle viste di un
	 * item
	 */
	static class EditionIndexItemHolder {
		TextView pageNumberView;
		TextView titleView;
		TextView descriptionView;
		TextView pageNumberHiddenView;
	}
}
