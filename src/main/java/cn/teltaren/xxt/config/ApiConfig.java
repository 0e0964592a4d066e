/*
 * Holds mutable static server addresses, copied from URLHelper when the class initializes; every
 * upload alias shares the file-server address, and the audio one adds a trailing slash.
 */
package cn.teltaren.xxt.config;

/**
 * Server addresses of the older request classes, all taken from URLHelper (the settings file).
 */
public class ApiConfig {

	/** The server address; pages and web apps hang off it. */
	public static String BASE_URL = URLHelper.ROOT_URL;

	/** The upload server: files go to it under folder/area/userId/userType. */
	public static String FILE_SERVER_URL = URLHelper.SENDIMAGE_URL;
	/**
	 * These aliases copy the value at class initialization, so a later reassignment of
	 * FILE_SERVER_URL does not reach them.
	 */
	public static String baseUrl = FILE_SERVER_URL;
	public static String uploadServerUrl = FILE_SERVER_URL;
	public static String UPLOAD_URL = FILE_SERVER_URL;
	public static String AUDIO_UPLOAD_URL = FILE_SERVER_URL + "/";
}
