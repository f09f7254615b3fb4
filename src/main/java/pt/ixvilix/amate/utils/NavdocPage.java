/*
 * Holds one page's data: the paths of the page image and its thumbnail, the page number and two
 * byte sizes, which default to 500000 and 250000 until set.
 */
package pt.ixvilix.amate.utils;

public class NavdocPage {

	private String pagePath;
	private String pageThumbPath;
	/**
	 * Long and Integer wrappers let a setter store null, and the getters then return null.
	 */
	private Long pageSize = 500000L;
	private Long pageThumbSize = 250000L;
	private Integer pageNumber;
	
	public String getPagePath() {
		return pagePath;
	}
	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}
	public String getPageThumbPath() {
		return pageThumbPath;
	}
	public void setPageThumbPath(String pageThumbPath) {
		this.pageThumbPath = pageThumbPath;
	}
	public Long getPageSize() {
		return pageSize;
	}
	public void setPageSize(Long pageSize) {
		this.pageSize = pageSize;
	}
	public Long getPageThumbSize() {
		return pageThumbSize;
	}
	public void setPageThumbSize(Long pageThumbSize) {
		this.pageThumbSize = pageThumbSize;
	}
	public Integer getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
}
