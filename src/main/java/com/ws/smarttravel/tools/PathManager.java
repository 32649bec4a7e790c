/*
 * Relative paths: LogoImgPath joins BasePath and logo_img.png with the platform separator.
 */
package com.ws.smarttravel.tools;

import java.io.File;

public class PathManager {

	public static final String BasePath = "xiangqu";
	public static final String LogoImgPath = BasePath + File.separator + "logo_img.png";
}
