/*
 * Shared constants: button and gallery request codes, plus folder names passed to the save and
 * delete helpers.
 */
package com.utils;

public class StaticUtils 
{

	public static int CROP_BUTTON = 1001;
	public static int CAMERA_SETTING_BUTTON = 1002;
	public static int PAINT_BUTTON = 1003;

	public static int GALLERY_INTENT_VALUE = 1111;
	public static String tempFolder = "split_temp";
	public static String resumeFolder = "split_resume";
	public static String SAVE_IMAGE_FOLDER = "Split_Story";
	
}
