/*
 * Holds the application ID and activation string as shared constants.
 */
package com.valvador.englishlearnerGRE.util;

public class ProductData {
	public static final String appID="YOUR_APP_ID";				//应用ID
	public static final String activation="YOUR_ACTIVATION_ID";		//正式激活
}
