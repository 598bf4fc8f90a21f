/*
 * Checks what the view shows when opened: the selected project's list-file lines in sorted order,
 * or, with no selection, no rows and no list file created.
 */
package com.rv.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Opening the view with and without a project selected in the Navigator.
 */
public class OpenViewTest extends ViewTestCase {

	@Test
	public void showsTheSelectedProjectsLinesSorted() throws Exception {
		writeList("/tmp/b", "/tmp/a");
		showView(true);
		assertEquals(Arrays.asList("/tmp/a", "/tmp/b"), rows());
	}

	@Test
	public void showsNoRowsAndMakesNoListFileWithoutSelection() throws Exception {
		showView(false);
		assertTrue(rows().isEmpty());
		assertFalse(listFile.exists());
	}
}
