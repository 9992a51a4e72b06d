package com.britenex.starnote.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Writing and copying return a message for a toast that starts with "Success" or
 * "Failed!", so callers can test its first seven characters.
 */
public class IOUtils {
	private static final String TAG = "IOUtils";

	public static String stringIntoFile(File f, String text, boolean append) {
		try {
			OutputStream os = new FileOutputStream(f, append);
			try {
				os.write(text.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return "Success\n" + f.getPath();
		} catch (IOException e) {
			return "Failed!\n" + e.getMessage();
		}
	}

	/**
	 * Returns the whole file as UTF-8 text, or an empty string when it cannot be read.
	 */
	public static String stringFromFile(File f) {
		try {
			InputStream is = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				copy(is, bos);
			} finally {
				is.close();
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static String cp(String src, String dst) {
		try {
			InputStream is = new FileInputStream(src);
			try {
				OutputStream os = new FileOutputStream(dst);
				try {
					copy(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			return "Success\n" + dst;
		} catch (IOException e) {
			return "Failed!\n" + e.getMessage();
		}
	}

	public static boolean rm(String path) {
		return new File(path).delete();
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			os.write(buf, 0, n);
		}
	}
}
