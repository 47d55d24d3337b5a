/*
 * Extracts every entry of a zip archive under outPath, creating directories and copying each
 * file's bytes through an 8 KB buffer.
 */
package com.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/** 解压zipFile到outPath目录 */
	public static void UnZipFolder(String zipFile, String outPath) throws Exception {
		File out = new File(outPath);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry e;
			byte[] buf = new byte[8192];
			while ((e = in.getNextEntry()) != null) {
				// Entry names are resolved relative to outPath, so nested names keep their
				// folders.
				File f = new File(out, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parents are created because a file entry may come before its directory entry, or
				// have none.
				f.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(f);
				for (int n; (n = in.read(buf)) > 0;)
					os.write(buf, 0, n);
				os.close();
			}
		} finally {
			// Closed even when extraction throws.
			in.close();
		}
	}
}
