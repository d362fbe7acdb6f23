/*
 * Builds, on first use, one shared JFace ImageRegistry of the plugin's icons, keyed by the string
 * constants here and loaded from the bundle's "icons/" folder. getImage and getImageDescriptor
 * both go through getImageRegistry, which creates and fills the registry on its first call. An
 * icon whose file cannot be found or loaded is not registered, so a lookup by its key returns
 * null.
 */
package com.norrezo.ftp.ui;

import com.norrezo.ftp.Activator;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class ImageContent {
	
	private static final String ICONS_PATH = "icons/";
	/**
	 * Registry keys; each is mapped to a PNG file in declareImages.
	 */
	public static final String 	FILE = "FILE";
	public static final String 	FILE_SYNC = "FILE_SYNC";
	public static final String 	FILE_UNSYNC = "FILE_UNSYNC";
	public static final String 	FOLDER = "FOLDER";
	public static final String 	FOLDER_SYNC = "FOLDER_SYNC";
	public static final String 	FOLDER_UNSYNC = "FOLDER_UNSYNC";
	public static final String 	DISK = "DISK";
	public static final String 	FLASH = "FLASH";
	public static final String 	UPDIR = "UPDIR";
	public static final String 	DOWNLOAD = "DOWNLOAD";
	public static final String 	UPLOAD = "UPLOAD";
	public static final String 	CONNECT = "CONNECT";
	public static final String 	DISCONNECT = "DISCONNECT";
	public static final String 	CHECK = "CHECK";
	public static final String 	DESKTOP = "DESKTOP";
	public static final String 	HOME = "HOME";
	public static final String 	DELETE = "DELETE";
	public static final String 	RECORD = "RECORD";

	private static ImageRegistry imageReg;
	
	public static ImageRegistry getImageRegistry() {
		if (imageReg == null) {
			imageReg = new ImageRegistry();
			// imageReg is assigned before this call, so the getImageRegistry calls made inside
			// declareRegistryImage return the same registry rather than starting again.
			declareImages();
		}
		return imageReg;
	}

	private static final void declareImages() {
		declareRegistryImage(FILE, 				ICONS_PATH + "file.png");
		declareRegistryImage(FILE_SYNC, 		ICONS_PATH + "file_s.png");
		declareRegistryImage(FILE_UNSYNC, 		ICONS_PATH + "file_u.png");
		declareRegistryImage(FOLDER, 			ICONS_PATH + "folder.png");
		declareRegistryImage(FOLDER_SYNC, 		ICONS_PATH + "folder_s.png");
		declareRegistryImage(FOLDER_UNSYNC, 	ICONS_PATH + "folder_u.png");
		declareRegistryImage(DISK, 				ICONS_PATH + "disk.png");
		declareRegistryImage(FLASH, 			ICONS_PATH + "flash.png");
		declareRegistryImage(CHECK, 			ICONS_PATH + "check.png");
		declareRegistryImage(UPDIR, 			ICONS_PATH + "updir.png");
		declareRegistryImage(DOWNLOAD, 			ICONS_PATH + "download.png");
		declareRegistryImage(UPLOAD, 			ICONS_PATH + "upload.png");
		declareRegistryImage(DELETE, 			ICONS_PATH + "delete.png");
		declareRegistryImage(CONNECT, 			ICONS_PATH + "connect.png");
		declareRegistryImage(DISCONNECT, 		ICONS_PATH + "disconnect.png");
		declareRegistryImage(DESKTOP, 			ICONS_PATH + "desktop.png");
		declareRegistryImage(HOME, 				ICONS_PATH + "home.png");
		declareRegistryImage(RECORD, 			ICONS_PATH + "record.png");
	}

	/**
	 * Resolves the path inside this plugin's bundle. A missing file (null URL) or any exception
	 * leaves the key unregistered and gives no error.
	 */
	private static final void declareRegistryImage(String key, String path) {
		try {
			URL url = FileLocator.find(Activator.getDefault().getBundle(), new Path(path), null);
			if (url != null) {
				ImageDescriptor image = ImageDescriptor.createFromURL(url);
				getImageRegistry().put(key, image);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The registry creates the Image from its descriptor on the first get and keeps it, so callers
	 * share one instance per key.
	 */
	public static Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

}
