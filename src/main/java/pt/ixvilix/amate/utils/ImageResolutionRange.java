/*
 * Holds four mutable Long bounds: a minimum and maximum for images and for thumbnails. Defaults
 * are zero and 1,000,000 for images, and zero and 500,000 for thumbnails. Setters accept any
 * value, including null, and never check that a minimum stays below its maximum.
 */
package pt.ixvilix.amate.utils;

public class ImageResolutionRange {
	private Long imgMinRes = 0L;
	private Long imgMaxRes = 1000000L;
	private Long imgThumbMinRes = 0L;
	private Long imgThumbMaxRes = 500000L;

	public Long getImgMinRes() {
		return imgMinRes;
	}

	public void setImgMinRes(Long imgMinRes) {
		this.imgMinRes = imgMinRes;
	}

	public Long getImgMaxRes() {
		return imgMaxRes;
	}

	public void setImgMaxRes(Long imgMaxRes) {
		this.imgMaxRes = imgMaxRes;
	}

	public Long getImgThumbMinRes() {
		return imgThumbMinRes;
	}

	public void setImgThumbMinRes(Long imgThumbMinRes) {
		this.imgThumbMinRes = imgThumbMinRes;
	}

	public Long getImgThumbMaxRes() {
		return imgThumbMaxRes;
	}

	public void setImgThumbMaxRes(Long imgThumbMaxRes) {
		this.imgThumbMaxRes = imgThumbMaxRes;
	}
}
