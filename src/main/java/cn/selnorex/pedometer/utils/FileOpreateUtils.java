package cn.selnorex.pedometer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileOpreateUtils {

	/** copies fromFile to toFile; an existing toFile is only replaced when rewrite is true */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.isFile() || (toFile.exists() && !rewrite)) {
			return;
		}
		try {
			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(toFile);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
