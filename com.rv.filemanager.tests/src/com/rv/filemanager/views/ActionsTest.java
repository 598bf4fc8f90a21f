/*
 * Drives each of the view's toolbar actions through click, with native dialogs answered by timed
 * keystrokes, and checks both the list file on disk and the table rows afterwards. Each test seeds
 * the list file before showView(true), so the view loads those lines for the selected project. The
 * count that click returns shows whether a dialog actually opened.
 */
package com.rv.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

/**
 * The view's actions on the list file, and where the view offers them.
 */
public class ActionsTest extends ViewTestCase {

	@Test
	public void addNewFolderAppendsTheChosenFolder() throws Exception {
		File folder = Files.createTempDirectory("folder").toFile();
		FileManagerView view = showView(true);
		// Cancelling the chooser still counts as one answered dialog, but nothing is appended.
		assertEquals(1, click(view, "Add New Folder", CANCEL));
		// readList throws when the file is missing, so this also requires the list file to exist
		// by now.
		assertTrue(readList().isEmpty());
		assertEquals(1, click(view, "Add New Folder", choose(folder)));
		assertEquals(Arrays.asList(folder.getPath()), readList());
		assertEquals(readList(), rows());
	}

	@Test
	public void addNewFileAppendsTheChosenFile() throws Exception {
		File file = File.createTempFile("file", ".txt");
		writeList("/tmp/a");
		FileManagerView view = showView(true);
		assertEquals(1, click(view, "Add New File", CANCEL));
		assertEquals(Arrays.asList("/tmp/a"), readList());
		assertEquals(1, click(view, "Add New File", choose(file)));
		assertEquals(Arrays.asList("/tmp/a", file.getPath()), readList());
		assertEquals(readList(), rows());
	}

	@Test
	public void refreshShowsLinesWrittenOutside() throws Exception {
		writeList("/tmp/a");
		FileManagerView view = showView(true);
		writeList("/tmp/a", "/tmp/b");
		// The view keeps the rows it loaded; outside edits appear only after Refresh reads the
		// file again.
		assertEquals(Arrays.asList("/tmp/a"), rows());
		click(view, "Refresh");
		assertEquals(Arrays.asList("/tmp/a", "/tmp/b"), rows());
	}

	@Test
	public void removeSelectedRemovesOnlyTheSelectedLines() throws Exception {
		File kept = File.createTempFile("kept", ".txt");
		writeList(kept.getPath(), "/tmp/x", "/tmp/y", "/tmp/zz");
		FileManagerView view = showView(true);
		// With nothing selected, the action leaves the list as it was.
		click(view, "Remove Selected");
		assertEquals(Arrays.asList(kept.getPath(), "/tmp/x", "/tmp/y", "/tmp/zz"), readList());
		// Since only /tmp/zz survives, row 0 here must hold kept's line, and rows 0 and 1 after
		// that must hold /tmp/x and /tmp/y.
		table.setSelection(0);
		click(view, "Remove Selected");
		table.setSelection(0, 1);
		click(view, "Remove Selected");
		assertEquals(Arrays.asList("/tmp/zz"), readList());
		assertEquals(readList(), rows());
		// Removing a line leaves the file it names on disk.
		assertTrue(kept.exists());
	}

	@Test
	public void removeAllAsksAndEmptiesTheList() throws Exception {
		writeList("/tmp/a", "/tmp/b");
		FileManagerView view = showView(true);
		assertEquals(1, click(view, "Remove All", NO));
		assertEquals(Arrays.asList("/tmp/a", "/tmp/b"), readList());
		assertEquals(readList(), rows());
		// Closing the Navigator must not stop the view from acting on its project.
		page.hideView(page.findView(NAVIGATOR_ID));
		assertEquals(1, click(view, "Remove All", YES));
		assertTrue(readList().isEmpty());
		assertTrue(rows().isEmpty());
		// With the list empty no question opens, so click cancels the pending answer timer before
		// it fires and returns 0.
		assertEquals(0, click(view, "Remove All", NO));
	}

	@Test
	public void toolbarPullDownAndContextMenuOfferEveryAction() throws Exception {
		String all = "Delete Files,Refresh,Add New Folder,Add New File,Remove Selected,Remove All";
		FileManagerView view = showView(true);
		IActionBars bars = ((IViewSite) view.getSite()).getActionBars();
		assertEquals(all, texts(bars.getToolBarManager().getItems()));
		assertEquals(all, texts(bars.getMenuManager().getItems()));
		Menu menu = table.getMenu();
		// Sending SWT.Show lets show-time listeners fill the menu before its items are read.
		menu.notifyListeners(SWT.Show, null);
		// Items with empty text, such as separators, are dropped so that only action labels are
		// compared.
		assertEquals(all, Arrays.stream(menu.getItems()).map(MenuItem::getText).filter(text -> !text.isEmpty())
				.collect(Collectors.joining(",")));
	}
}
