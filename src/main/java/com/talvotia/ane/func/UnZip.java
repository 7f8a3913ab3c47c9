/*
 * An AIR native extension function that extracts a zip archive (path in args[1]) into a directory
 * (args[0]), creating that directory first, and then deletes the archive. Progress and failures
 * are sent to the ActionScript side as status events through the context held in a static field.
 * call must store that field before unZip runs, because unZip's error path dispatches through it.
 * entryFile resolves each entry name against the output directory and throws for any name that
 * would land outside it, which aborts the whole extraction. call always returns null.
 */
package com.talvotia.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip implements FREFunction {

	/**
	 * Static and overwritten by every call, so it holds the context of the most recent caller.
	 */
	private static FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Set first so that the catch blocks here and in unZip have a context to dispatch to.
		_context = context;
		try {

			String outputDir = args[0].getAsString();
			String path = args[1].getAsString();
			_context.dispatchStatusEventAsync("输出目录:" + outputDir,
					"源目录：" + path);
			File fileDir = new File(outputDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			unZip(path, outputDir);
			// Reached only when every entry was extracted; a failed extraction keeps the archive.
			deleteFile(path);
			_context.dispatchStatusEventAsync("删除目录成功:", "");
		} catch (Exception e) {
			_context.dispatchStatusEventAsync("出错了", "出错了");
		}
		return null;
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param pathname
	 *            文件名
	 */
	private void deleteFile(String pathname) {
		File file = new File(pathname);
		// File.delete returns false instead of throwing when it fails, so the success event below
		// is still dispatched.
		file.delete();
	}

	public void unZip(String zipPath, String outputDir) {
		ZipInputStream zip = null;
		try {
			FileInputStream fis = new FileInputStream(zipPath);
			zip = new ZipInputStream(fis);
			// Entries are read in archive order; getNextEntry returns null after the last one,
			// which closes the stream and ends the loop.
			while (true) {
				ZipEntry ze = zip.getNextEntry();
				if (ze == null) {
					zip.close();
					break;
				}

				if (ze.isDirectory()) {
					String name = ze.getName();
					File f = entryFile(outputDir, name);
					if (!f.exists()) {
						f.mkdirs();
					}
				} else {

					byte[] buf = new byte[1024];
					int num;
					File f = entryFile(outputDir, ze.getName());
					// an entry may come without an entry for its folder
					f.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(f);
					try {
						while (true) {
							// read returns -1 at the end of the current entry, not the end of the
							// archive, so each file gets only its own bytes.
							num = zip.read(buf, 0, buf.length);
							if (num == -1) {
								break;
							}
							out.write(buf, 0, num);
						}
						out.flush();
					} finally {
						out.close();
					}
				}
			}

		} catch (Exception ex) {
			// Any failure, including a rejected entry, stops extraction here; files already
			// written stay, and call is told so that it keeps the archive.
			_context.dispatchStatusEventAsync("解压失败", "zippath=");
			ex.printStackTrace();
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Rethrown wrapped so that call's catch dispatches its error event and skips deleting
			// the archive.
			throw new IllegalStateException(ex);
		}

	}

	/**
	 * Canonicalizing resolves ".." segments, so with outputDir "/out" the entry "a/../../x"
	 * becomes "/x" and is rejected.
	 */
	private static File entryFile(String outputDir, String name) throws IOException {
		String base = new File(outputDir + File.separator).getCanonicalPath();
		File f = new File(outputDir + File.separator + name);
		String target = f.getCanonicalPath();
		// The trailing separator stops a sibling such as "/out2" from passing the prefix test
		// against "/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// A target equal to base is allowed, so an entry naming the output directory itself does
		// not fail.
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return f;
	}
}
