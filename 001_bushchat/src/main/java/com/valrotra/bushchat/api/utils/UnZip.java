/*
 * Zips files and directories into one archive, and extracts archives under a target directory,
 * either keeping entry paths or flattening them to bare file names. extract sets the mode and
 * DIRPATH, then unZip opens the archive and passes each entry to getFile or getOnlyFile. Before
 * writing, these use entryTarget to check that the resolved path stays under the base directory.
 * The archive, buffer, created-directory set and warning flag are instance fields, so one instance
 * should run one extraction at a time.
 */
package com.valrotra.bushchat.api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class UnZip {

	private static final Logger logger = Logger.getLogger(UnZip.class);
	public static final int LIST = 0;
	public static final int EXTRACT = 1;
	protected int mode = LIST;
	protected String DIRPATH = "";

	protected byte[] buffer;

	protected ZipFile zipFile;
	/**
	 * Names of directories already created in the current unZip run; it is replaced with a new set
	 * at the start of every unZip call.
	 */
	protected SortedSet dirsMade;

	public UnZip() {
		this.buffer = new byte[8092];
	}

	/**
	 * Each vector element must be a File; plain files are stored under their bare name, and
	 * directories follow addDir's naming. The stream is closed even on failure, and IOExceptions
	 * are logged and rethrown.
	 */
	public static void zipDir(String zipFileName, Vector vector) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName))) {
			for (int i = 0; i < vector.size(); i++) {
				addDir((File) vector.elementAt(i), out);
			}
		} catch (IOException ex) {
			logger.error(ex, ex);
			throw ex;
		}
	}

	private static void addDir(File dirObj, ZipOutputStream out)
			throws IOException {
		String path = "";
		byte[] tmpBuf = new byte[1024];
		if (dirObj.isFile()) {
			path = dirObj.getName();
			try (FileInputStream in = new FileInputStream(dirObj)) {
				out.putNextEntry(new ZipEntry(path));
				int len = 0;
				while ((len = in.read(tmpBuf)) > 0) {
					out.write(tmpBuf, 0, len);
				}
				out.closeEntry();
			}
		} else {

			File[] files = dirObj.listFiles();
			if (logger.isDebugEnabled()) {
				logger.debug(dirObj.listFiles());
			}
			for (int i = 0; i < files.length; i++) {
				// Entry names join the child's parent path and name with a backslash, so a child
				// of "data" is stored as "data\x.txt"; in subdirectories the full parent path is
				// used again, not a path relative to the first directory.
				path = files[i].getParent() + "\\" + files[i].getName();
				if (!files[i].isDirectory()) {
					try (FileInputStream in = new FileInputStream(files[i])) {
						out.putNextEntry(new ZipEntry(path));
						int len = 0;
						while ((len = in.read(tmpBuf)) > 0) {
							out.write(tmpBuf, 0, len);
						}
						out.closeEntry();
					}
				} else {
					out.putNextEntry(new ZipEntry(path + "\\"));
					addDir(files[i], out);
				}
			}
		}
	}

	public void extract(String zipFileName, String dirPath, boolean onlyFiles) throws IOException {
		setMode(EXTRACT);
		DIRPATH = dirPath;
		String candidate = zipFileName;
		if (!candidate.endsWith(".zip") && !candidate.endsWith(".jar")) {
			System.err.println("Not a zip file? " + candidate);
		} else {
			unZip(candidate, onlyFiles);
		}
	}

	protected void setMode(int m) {
		if (m == LIST || m == EXTRACT) {
			this.mode = m;
		}
	}

	public void unZip(String fname, boolean onlyFiles) throws IOException {
		dirsMade = new TreeSet();
		try {
			this.zipFile = new ZipFile(fname);
			Enumeration entries = this.zipFile.entries();
			while (entries.hasMoreElements()) {
				if (onlyFiles) {
					getOnlyFile((ZipEntry) entries.nextElement());
				} else {
					getFile((ZipEntry) entries.nextElement());
				}
			}
			this.zipFile.close();
		} catch (IOException err) {
			// Errors are printed and thrown on; entries already written stay on disk.
			System.err.println("IO Error: " + err);
			try {
				this.zipFile.close();
			} catch (Exception e) {
				logger.error(e, e);
			}
			throw err;
		}
	}

	/**
	 * Set once a name with a leading '/' is seen and never reset, so getFile logs its debug
	 * message at most once per instance.
	 */
	protected boolean warnedMkDir = false;

	private File entryTarget(String zipName) throws IOException {
		// The target is built by plain concatenation, so DIRPATH needs a trailing separator to act
		// as a directory: with "out/" the entry "a/b.txt" goes to "out/a/b.txt", but with "out" it
		// goes to "outa/b.txt", and the base becomes the parent of "out".
		File target = new File(DIRPATH + zipName);
		File base;
		if (DIRPATH.length() == 0) {
			base = new File(".");
		} else if (DIRPATH.endsWith("/") || DIRPATH.endsWith(File.separator)) {
			base = new File(DIRPATH);
		} else {
			base = new File(DIRPATH).getAbsoluteFile().getParentFile();
		}
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// Canonical paths resolve "..", so with DIRPATH "out/" the entry "../a.txt" is rejected;
		// the appended separator stops a sibling such as "out2" from passing a prefix match
		// against "out".
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target directory: " + zipName);
		}
		return target;
	}

	protected void getFile(ZipEntry e) throws IOException {
		String zipName = e.getName();
		switch (mode) {
		case EXTRACT:
			if (zipName.startsWith("/")) {
				if (!warnedMkDir && logger.isDebugEnabled()) {
					logger.debug("Ignoring absolute paths");
				}
				warnedMkDir = true;
				zipName = zipName.substring(1);
			}
			if (zipName.endsWith("/")) {
				return;
			}
			// The check runs before any directory is made, so a rejected entry creates nothing on
			// disk.
			File target = entryTarget(zipName);
			int ix = zipName.lastIndexOf('/');
			if (ix > 0) {
				String dirName = zipName.substring(0, ix);
				if (!dirsMade.contains(dirName)) {
					File d = new File(DIRPATH + dirName);
					if (!(d.exists() && d.isDirectory())) {
						if (!d.mkdirs()) {
							System.err.println("Warning: unable to mkdir "
									+ dirName);
						}
						dirsMade.add(dirName);
					}
				}
			}
			try (FileOutputStream os = new FileOutputStream(target);
					InputStream is = this.zipFile.getInputStream(e)) {
				int n = 0;
				while ((n = is.read(this.buffer)) > 0) {
					os.write(this.buffer, 0, n);
				}
			}
			break;
		case LIST:
			if (e.isDirectory()) {
			}
			break;
		default:
			throw new IllegalStateException("mode value (" + mode + ") bad");
		}
	}

	protected void getOnlyFile(ZipEntry e) throws IOException {
		String zipName = e.getName();
		switch (mode) {
		case EXTRACT:
			if (zipName.startsWith("/")) {
				if (!warnedMkDir) {
					warnedMkDir = true;
				}
				zipName = zipName.substring(1);
			}
			if (zipName.endsWith("/")) {
				return;
			}
			// keep only the file name, dropping any directories
			int ix = zipName.lastIndexOf('/');
			// Because paths are dropped, files with the same name in different directories share
			// one target, and the one extracted last remains.
			if (ix > 0) {
				zipName = zipName.substring(ix + 1, zipName.length());
			}
			try (FileOutputStream os = new FileOutputStream(entryTarget(zipName));
					InputStream is = this.zipFile.getInputStream(e)) {
				int n = 0;
				while ((n = is.read(this.buffer)) > 0) {
					os.write(this.buffer, 0, n);
				}
			}
			break;
		case LIST:
			if (e.isDirectory()) {
			}
			break;
		default:
			throw new IllegalStateException("mode value (" + mode + ") bad");
		}
	}
}
