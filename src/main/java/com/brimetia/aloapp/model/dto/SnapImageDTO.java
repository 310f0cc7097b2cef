/*
 * Raw snap image data: URL pattern, image id, width and height.
 */
package com.brimetia.aloapp.model.dto;

public class SnapImageDTO {
	public String urlPatternWidth;
	public String imageId;
	public int width;
	public int height;
}
