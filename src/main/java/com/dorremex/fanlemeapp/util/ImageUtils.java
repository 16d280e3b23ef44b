/*
 * Resolves app storage folders and encodes bitmaps. getDir prefers a fanlemeapp folder on mounted
 * external storage, falls back to the app cache directory, and creates the folder when it is
 * missing; getIconDir and getCacheDir2 are two fixed uses of it. prepareApkFile sets the static
 * appDir, apkFile and externalStorageReady fields for later readers.
 */
package com.dorremex.fanlemeapp.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtils {
	public static File appDir = null;
	public static File apkFile = null;
	/**
	 * Becomes true only after prepareApkFile finds external storage mounted and the apk file
	 * either exists or can be created.
	 */
	public static boolean externalStorageReady = false;
	public static File getIconDir() {
		return getDir("icon");
	}
	public static File getDir(String subdir) {
		StringBuilder directory = new StringBuilder();
		if (isExternalStorageMounted()) {
			directory.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			directory.append(File.separator);
			directory.append("fanlemeapp");
			directory.append(File.separator);
			directory.append(subdir);
		} else {
			directory.append(AppContext.getContext().getCacheDir().getAbsolutePath());
			directory.append(File.separator);
			directory.append(subdir);
		}
		File dir = new File(directory.toString());
		if (!dir.exists() || !dir.isDirectory())
			dir.mkdirs();
		return dir;
	}
	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Compresses the bitmap as JPEG at quality 90 and returns Android Base64 with default flags,
	 * which wraps lines; a null bitmap or any failure gives an empty string.
	 */
	public static String toBase64(Bitmap bit){  

        String result = "";  
        ByteArrayOutputStream bao = null;
        try{  
            if(null != bit){
            	bao = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.JPEG, 90, bao);  
                bao.flush();  
                bao.close();  
                byte [] ba = bao.toByteArray();  
                result = Base64.encodeToString(ba, Base64.DEFAULT);  
            }  
        }catch (Exception e) {  
            e.printStackTrace();  
        }finally{
        	if(null != bao){
        		try {
					bao.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return result;  
    }
	
	public static File getCacheDir2() {
		return getDir("cache");
	}
	public static void prepareApkFile(String versionName) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			externalStorageReady = true;
			appDir = new File(Environment.getExternalStorageDirectory()
					+ "/fanlemeapp/");
			// The apk path is appDir's path, a slash, versionName and ".apk"; an existing file is
			// left untouched.
			apkFile = new File(appDir + "/" + versionName + ".apk");
			if (!appDir.exists()){
				appDir.mkdirs();
			}
			if(!apkFile.exists()){
				try {
					apkFile.createNewFile();
				} catch (IOException e) {
					// A failed create clears the flag even though storage is mounted, so readers
					// see that the apk file is not usable.
					externalStorageReady = false;
					e.printStackTrace();
				}
			}
		} else {
			externalStorageReady = false;
		}
	}
}
