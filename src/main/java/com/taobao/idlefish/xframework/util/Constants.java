/*
 * Resolves and creates the app's storage directories and keeps the switches that move images from
 * external to internal storage. getBaseDir picks the parent of the external cache directory when
 * storage is mounted, else the internal files directory. getImageDir and getVoiceDir build
 * subdirectories under that base and create them on demand. Whether images go to the internal
 * cache instead depends on a persisted EACCES flag, and on isInnerDiskEnabled, which needs both a
 * remote config value and a local preference set by enableInnerDisk.
 */
package com.taobao.idlefish.xframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.io.Serializable;

public class Constants {
	
	public static boolean isKillProcess = true;
	
	private static String imagePath;
	private static String filePath;
	private static String voicePath;
	
	/**
	 * Recomputed on every call, unlike getVoiceDir. A later setEaccesHappened(true) takes effect
	 * on the next call, as does an enableInnerDisk call while the remote switch allows internal
	 * storage, and both move images into the internal cache directory.
	 */
	public static String getImageDir(final Context context){
		if (hasEaccesHappened() || isInnerDiskEnabled()) {//获取目录失败，使用内部磁盘
			imagePath = context.getCacheDir() + File.separator + "image" + File.separator;
		} else {//否则使用外部磁盘
			imagePath = getBaseDir(context) + "image" + File.separator;
		}
		final File imageDir = new File(imagePath);
		if (!imageDir.exists()) {//自动创建
			imageDir.mkdirs();
		} else if (!imageDir.isDirectory()) {//不是目录，重建
			// A plain file at this path would stop mkdirs from creating the directory, so it is
			// deleted first.
			imageDir.delete();
			imageDir.mkdirs();
		}
		return imagePath;
	}
	
	/**
	 * Computed once per process and cached in voicePath, so later storage switches don't change
	 * the returned path.
	 */
	public static String getVoiceDir(final Context context){
		if (null != voicePath) {
			return voicePath;
		}
		voicePath = getBaseDir(context) + "cache" + File.separator + "voice" + File.separator;
		final File voiceDir = new File(voicePath);
		if (!voiceDir.exists()) {//自动创建
			voiceDir.mkdirs();
		}
		return voicePath;
	}
	
	public static String getFilesDirPath(Context context){
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * A null context falls back to the application from XModuleCenter. filePath is static and is
	 * overwritten whenever external storage yields a directory. The internal files directory is
	 * chosen only while filePath is still null, so a previously found external path keeps being
	 * returned.
	 */
	public static String getBaseDir(Context context) {
		if (null == context) {
			context = XModuleCenter.getApplication();
		}
        // 有SD卡就存入外部存储目录，没有就放入内部文件目录
		if(isExternalStorageMounted()){
			File external = context.getExternalCacheDir();
			if(null != external){
				// The parent of the external cache directory is used so the image and cache
				// subdirectories sit beside the system cache folder, not inside it.
				File pFile = external.getParentFile();//取外部缓存目录的上级目录
				if (null != pFile) {
					filePath = pFile.getAbsolutePath() + File.separator;
				} else {
					filePath = external.getAbsolutePath() + File.separator;
				}
			}
		}
		if(filePath == null){
			filePath =  context.getFilesDir().getAbsolutePath() + File.separator;
		}
		return filePath;
	}

    public static final String IS_EACCES_HAPPENED = "isEACCESHappened";

    /**
     * Written with commit, so the flag is stored before the method returns. The lock on
     * Constants.class is the same one hasEaccesHappened takes.
     */
    public static void setEaccesHappened(boolean eaccesHappened) {
        synchronized (Constants.class) {
            XModuleCenter.getApplication().getSharedPreferences(IS_EACCES_HAPPENED, Context.MODE_PRIVATE).edit().putBoolean(IS_EACCES_HAPPENED, eaccesHappened).commit();
        }
    }
	
	/**
	 * Both conditions must hold. The first is the remote disk_path_config useInner, which is true
	 * when that config is absent. The second is the local use_inner_disk flag, which stays false
	 * until enableInnerDisk runs. With no remote config and no enableInnerDisk call, the result is
	 * false.
	 */
	private static boolean isInnerDiskEnabled() {
		DiskConfig diskConfig = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValueObject("android_switch_high", "disk_path_config", DiskConfig.class);
		boolean inner = null == diskConfig ? true : diskConfig.useInner; //默认使用内部磁盘存储
		boolean force = XModuleCenter.getApplication().getSharedPreferences(USE_INNER_DISK, Context.MODE_PRIVATE).getBoolean(USE_INNER_DISK, false);
		return inner && force;
	}
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean hasEaccesHappened() {
        synchronized (Constants.class) {
            return XModuleCenter.getApplication().getSharedPreferences(IS_EACCES_HAPPENED, Context.MODE_PRIVATE).getBoolean(IS_EACCES_HAPPENED, false);
        }
	}
    private static final String USE_INNER_DISK = "use_inner_disk";

    public static void enableInnerDisk() {
        SharedPreferences preferences = XModuleCenter.getApplication().getSharedPreferences(USE_INNER_DISK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(USE_INNER_DISK, true);
        editor.commit();
    }

	
	//远程配置 disk_path_config 的值对象
	public static class DiskConfig implements Serializable {

		/**
		 * Defaults to true, so a config object lacking this field still favours internal storage.
		 */
		public boolean useInner = true;
	}
}
