/*
 * Holds an image file's name, type, original path and thumbnail path.
 */
package com.brivivan.wzldth.bean;

public class ImgFileBean {
	public String fileName;
	public String fileSrc;//原图
	public String thumb_fileSrc;//微信风格的缩略图
	public String fileType; 
}
