package pt.ixvilix.amate.core;

/**
 * One edition in the kiosk list. The values are stored as given. imgFilePath points into app
 * external storage under editionFolder.
 */
public class KioskItem{
	/**
	 * Class that represents one item of the newsstand kiosk list.<br>
	 * An object of this class contains:<br>
	 * - edition name;<br>
	 * - edition date (publication date);<br>
	 * - edition's description;<br>
	 * - edition's local folder;<br>
	 * - edition ID;<br>
	 * - path to local edition cover image.
	 */
	public String imgFilePath;
	public String name;
	public String descriptionHtml;
	public String date;
	public Long editionId;
	public String editionFolder;
	
	public KioskItem(){
	}
	
	public KioskItem(String imgFilePath, String name, String descriptionHtml, String date, Long editionId, String editionFolder){
		this.imgFilePath=imgFilePath;
		this.name=name;
		this.descriptionHtml=descriptionHtml;
		this.date=date;
		this.editionId=editionId;
		this.editionFolder=editionFolder;
	}
	
}
