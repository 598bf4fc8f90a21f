package com.rv.filemanager.views;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;

/**
 * Shared steps of the view's tests: a new project, its list file, the Navigator and the view.
 */
public abstract class ViewTestCase {

	static final String NAVIGATOR_ID = "org.eclipse.ui.views.ResourceNavigator";

	protected IProject project;
	protected File listFile;
	protected IWorkbenchPage page;

	@Before
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("P" + System.nanoTime());
		project.create(null);
		project.open(null);
		listFile = Platform.getLocation().append(".metadata/.plugins/org.eclipse.core.resources/.projects")
				.append(project.getName()).append(".delete.snap").toFile();
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@After
	public void deleteProject() throws Exception {
		IViewPart view = page.findView(FileManagerView.ID);
		if (view != null) {
			page.hideView(view);
		}
		project.delete(true, true, null);
	}

	/**
	 * Opens the Navigator, selects the project in it or nothing, and shows the view.
	 */
	protected FileManagerView showView(boolean selectProject) throws Exception {
		IViewPart navigator = page.showView(NAVIGATOR_ID);
		flushEvents();
		navigator.getSite().getSelectionProvider().setSelection(
				selectProject ? new StructuredSelection(project) : StructuredSelection.EMPTY);
		return (FileManagerView) page.showView(FileManagerView.ID);
	}

	/**
	 * Reads the rows of the table that the view focuses.
	 */
	protected List<String> rows(FileManagerView view) {
		view.setFocus();
		List<String> rows = new ArrayList<String>();
		for (TableItem item : ((Table) Display.getCurrent().getFocusControl()).getItems()) {
			rows.add(item.getText());
		}
		return rows;
	}

	protected void writeList(String... lines) throws Exception {
		Files.write(listFile.toPath(), Arrays.asList(lines));
	}

	protected List<String> readList() throws Exception {
		return Files.readAllLines(listFile.toPath());
	}

	protected static void flushEvents() {
		while (Display.getCurrent().readAndDispatch()) {
		}
	}
}
