package com.rv.filemanager.views;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;

/**
 * Shared steps of the view's tests: a new project, its list file, the Navigator and the view.
 */
public abstract class ViewTestCase {

	static final String NAVIGATOR_ID = "org.eclipse.ui.views.ResourceNavigator";
	/** Answers to a dialog: GTK's question starts on No. */
	static final String YES = "key Tab Return", NO = "key Return", CANCEL = "key Escape";

	protected IProject project;
	protected File listFile;
	protected IWorkbenchPage page;
	/** The view's table, the control that its setFocus focuses. */
	protected Table table;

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
		while (Display.getCurrent().readAndDispatch()) {
		}
		navigator.getSite().getSelectionProvider().setSelection(
				selectProject ? new StructuredSelection(project) : StructuredSelection.EMPTY);
		FileManagerView view = (FileManagerView) page.showView(FileManagerView.ID);
		view.setFocus();
		table = (Table) Display.getCurrent().getFocusControl();
		return view;
	}

	protected List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getText());
		}
		return rows;
	}

	/**
	 * Clicks the view's toolbar item with this text. Each native dialog it opens gets the next of the
	 * answers, xdotool's arguments, from a timer that fires inside the dialog's own loop.
	 * Returns how many dialogs were answered.
	 */
	protected int click(FileManagerView view, String text, final String... answers) {
		final Display display = Display.getCurrent();
		final int[] answered = {0};
		Runnable answer = new Runnable() {
			public void run() {
				try {
					new ProcessBuilder("sh", "-c", "xdotool " + answers[answered[0]++]).start();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				if (answered[0] < answers.length) {
					display.timerExec(1500, this);
				}
			}
		};
		if (answers.length > 0) {
			display.timerExec(500, answer);
		}
		for (IContributionItem item : ((IViewSite) view.getSite()).getActionBars().getToolBarManager().getItems()) {
			if (text.equals(texts(item))) {
				((ActionContributionItem) item).getWidget().notifyListeners(SWT.Selection, new Event());
			}
		}
		display.timerExec(-1, answer);
		return answered[0];
	}

	/**
	 * The texts of the actions among these items.
	 */
	protected static String texts(IContributionItem... items) {
		List<String> texts = new ArrayList<String>();
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				texts.add(((ActionContributionItem) item).getAction().getText());
			}
		}
		return String.join(",", texts);
	}

	/**
	 * The answer that chooses this file or folder in GTK's file chooser.
	 */
	static String choose(File file) {
		return "key ctrl+l sleep 0.5 type --delay 20 '" + file + "'; xdotool key Return";
	}

	protected void writeList(String... lines) throws Exception {
		Files.write(listFile.toPath(), Arrays.asList(lines));
	}

	protected List<String> readList() throws Exception {
		return Files.readAllLines(listFile.toPath());
	}
}
