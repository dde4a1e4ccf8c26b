/*
 * Holds one frame's image URI with its width and height, which FramePagerAdapter compares to pick
 * a page's scale type.
 */
package com.km.natureframes.designerframe;

public class FrameItem {
	private String imageUrl;
	private int height;
	private int width;
	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}


	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}


	

}
