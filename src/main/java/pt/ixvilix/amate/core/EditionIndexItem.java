package pt.ixvilix.amate.core;

/**
 * EditionIndexItem rappresenta un item dell'indice nella versione digitale.
 * */
public class EditionIndexItem {

	public String title;
	public String description;
	/**
	 * Null means the entry has no page: the adapter shows empty text and makes the row
	 * unclickable.
	 */
	public Long pageNumber;
	
	public EditionIndexItem() {}
	
	public EditionIndexItem(String title, String description, Long pageNumber){
		this.title = title;
		this.description = description;
		this.pageNumber = pageNumber;
	}
}
