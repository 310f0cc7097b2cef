/*
 * Snap image model copied from a SnapImageDTO that builds sized image URLs. getUrlWithWidth fills
 * the stored URL pattern with a requested width and an aspect-preserving height. When the pattern
 * is blank, it falls back to ImageUtil.buildImageUrl with imageId.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.SnapImageDTO;
import com.brimetia.aloapp.utils.ImageUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import quavarix.android.framework.constants.ImageSizeConstants;

public class SnapImage implements Serializable {

	/**
	 * 图片链接的简易版字符串
	 */
	private String urlPatternWidth;
	private String imageId;

	private int width;
	private int height;

	public SnapImage(SnapImageDTO snapImageDTO) {
		this.fromDTO(snapImageDTO);
	}

	public void fromDTO(SnapImageDTO snapImageDTO) {
		this.urlPatternWidth = snapImageDTO.urlPatternWidth;
		this.imageId = snapImageDTO.imageId;
		this.width = snapImageDTO.width;
		this.height = snapImageDTO.height;
	}

	public String getSnapUrl() {
		return this.urlPatternWidth;
	}

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Returns the same unfilled pattern as getSnapUrl.
	 */
	public String getUrl() {
		return urlPatternWidth;
	}

	private String replacePattern(String pattern,
								  Object... args) {
		// Converts "%@" placeholders to "%s" so that String.format fills them in order, width
		// first, then height.
		return String.format(StringUtils.replace(pattern, "%@", "%s"), args);
	}

	/**
	 * 通过给定的宽度获取相应的图片url地址
	 *
	 * @param constants
	 * 		{@link quavarix.android.framework.constants.ImageSizeConstants}
	 */
	public String getUrlWithWidth(ImageSizeConstants constants) {
		if (StringUtils.isNotBlank(urlPatternWidth)) {
			return replacePattern(urlPatternWidth,
								  "" + constants.getWidth(),
								  "" + getScaleHeightByWidth(constants.getWidth()));
		}
		return ImageUtil.buildImageUrl(imageId, constants, null);
	}

	public int getScaleHeightByWidth(int width) {
		// For a stored 640x480 image, width 320 gives (320/640)*480 = 240; fractional results are
		// truncated by the int cast.
		return (int) (((float) (width) / (float) (this.width)) * this.height);
	}

}
