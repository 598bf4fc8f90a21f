/*
 * Checks the Delete Files action, which asks once per listed path and deletes on disk without
 * changing the list file. It also calls the static deleteDirectory directly. tree builds a folder
 * with two top-level entries: a file, and a subfolder holding another file.
 */
package com.rv.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Deleting the listed files and folders from disk.
 */
public class DeleteFilesTest extends ViewTestCase {

	/**
	 * A folder holding a file and a subfolder with a file.
	 */
	static File tree() throws Exception {
		File folder = Files.createTempDirectory("tree").toFile();
		new File(folder, "sub").mkdir();
		new File(folder, "a.txt").createNewFile();
		new File(folder, "sub/b.txt").createNewFile();
		return folder;
	}

	@Test
	public void deleteFilesAsksForEachPath() throws Exception {
		File folder = tree(), file = File.createTempFile("file", ".txt"), kept = File.createTempFile("kept", ".txt");
		writeList("/tmp/no-such-path", folder.getPath(), file.getPath(), kept.getPath());
		List<String> lines = readList();
		FileManagerView view = showView(true);
		// Four questions open even though one of the listed paths does not exist.
		assertEquals(4, click(view, "Delete Files", YES, YES, YES, NO));
		// A listed folder is emptied, but the folder itself stays.
		assertEquals(0, folder.list().length);
		assertFalse(file.exists());
		assertTrue(kept.exists());
		assertEquals(lines, readList());
		page.hideView(page.findView(NAVIGATOR_ID));
		// A second run still asks about all four paths, including those already deleted.
		assertEquals(4, click(view, "Delete Files", NO, NO, NO, YES));
		assertFalse(kept.exists());
	}

	@Test
	public void deleteDirectoryKeepsOnlyTheBaseFolder() throws Exception {
		File base = tree(), other = tree();
		// The link points outside base. Because other still has both entries afterwards, the link
		// was removed without being followed.
		Files.createSymbolicLink(new File(base, "link").toPath(), other.toPath());
		assertTrue(FileManagerView.deleteDirectory(base, base.getAbsolutePath()));
		assertEquals(0, base.list().length);
		assertEquals(2, other.list().length);
		// The second argument names the folder to keep, so any other folder is removed entirely.
		assertTrue(FileManagerView.deleteDirectory(other, base.getAbsolutePath()));
		assertFalse(other.exists());
	}
}
