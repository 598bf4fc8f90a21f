/*
 * Keeps a per-project list of file and folder paths in a plain text file under the workspace
 * metadata, shows each line as a row of a table view, and lets the user add, remove or physically
 * delete the listed paths. The list file's location is worked out lazily from the Resource
 * Navigator's first selected item the first time the content provider asks for elements. It is
 * then cached in OSLocation. Every action reads or edits that file directly and then refreshes the
 * viewer, which re-reads the whole file through getDeleteFileList. The actions are built in
 * makeActions before they are placed in the pull-down menu, the toolbar and the context menu.
 */
package com.rv.filemanager.views;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class FileManagerView extends ViewPart {

	public static final String ID = "com.rv.deletefolders.views.FileManagerView";

	private TableViewer viewer;
	private Action deleteFiles;
	private Action refreshList;
	private Action addNewFolder;
	private Action addNewFile;
	private Action delete;
	private Action deleteAll;
	
	final String DELETE_FILE_NAME=".delete.snap";
	final String DELETE_FILE_NAME_TEMP=".deleteTemp.snap";
	/**
	 * Path to the list file, built by loadSystemFileNames. It is null until a project has been
	 * resolved, and once set it is never recomputed, so selecting another project later does not
	 * switch lists.
	 */
	private StringBuilder OSLocation=null;
	
	
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/**
		 * Ignores the parent and reads the list file on every call, so each viewer.refresh reloads
		 * the rows from disk.
		 */
		public Object[] getElements(Object parent) {		
			return getDeleteFileList();
		}
	}
	
	
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider{
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}
	/**
	 * Adds nothing to ViewerSorter, so rows are ordered by comparing their label text, which for
	 * these string elements is each line itself.
	 */
	class NameSorter extends ViewerSorter {}

	public FileManagerView() {
	}	
	
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setSorter(new NameSorter());
		// Setting the input makes the viewer call getElements right away, and that is where the
		// list file is first resolved.
		viewer.setInput(getViewSite());

		// Create the help context id for the viewer's control
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "com.rv.deleteFolders.viewer");
		// Must run before the two calls below, which add the action fields to menus and would
		// otherwise add nulls.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Clearing the menu on each show lets fillContextMenu rebuild its items every time the
		// menu opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				FileManagerView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {		
		manager.add(deleteFiles);
		manager.add(new Separator());
		manager.add(refreshList);
		manager.add(new Separator());				
		manager.add(addNewFolder);	
		manager.add(new Separator());		
		manager.add(addNewFile);	
		manager.add(new Separator());		
		manager.add(delete);	
		manager.add(new Separator());		
		manager.add(deleteAll);	
		
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(deleteFiles);
		manager.add(refreshList);
		manager.add(addNewFolder);
		manager.add(addNewFile);	
		manager.add(delete);	
		manager.add(deleteAll);	
		// The additions group lets other plug-ins contribute items, since hookContextMenu
		// registers this menu with the site.
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(deleteFiles);
        manager.add(refreshList);	
        manager.add(addNewFolder);	
        manager.add(addNewFile);	
        manager.add(delete);	
        manager.add(deleteAll);	
       
	}

	private void makeActions() {
		deleteFiles = new Action() {
			public void run() {
				deleteFiles();			
			}		
		};
		deleteFiles.setText("Delete Files");
		deleteFiles.setToolTipText("Delete Files");
		deleteFiles.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		
		refreshList = new Action() {
			public void run() {
				// Re-reads the list file through the content provider.
				viewer.refresh();			
			}
		};		
		refreshList.setText("Refresh");
		refreshList.setToolTipText("Refresh");
		refreshList.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
		
		addNewFolder = new Action() {
			public void run() {
				
				showAddNewDialog();
			}
		};
		addNewFolder.setText("Add New Folder");
		addNewFolder.setToolTipText("Add New Folder");
		addNewFolder.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER));
		
		addNewFile = new Action() {
			public void run() {
				
				showAddNewFileDialog();
			}
		};
		addNewFile.setText("Add New File");
		addNewFile.setToolTipText("Add New File");
		addNewFile.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_OBJ_FILE));
		
		
		delete= new Action() {
			public void run() {
				
				deleteFileLink();
			}
		};
		delete.setText("Remove Selected");
		delete.setToolTipText("Remove");
		delete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_CUT));		
		
		deleteAll= new Action() {
			public void run() {
				
				deleteAllFileLink();
			}
		};
		deleteAll.setText("Remove All");
		deleteAll.setToolTipText("Remove All");
		deleteAll.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));				
	}
	
	/**
	 * Deletes the files pointed to by Location
	 */
	private void deleteFiles() {
		// Reads the list one line at a time and asks for confirmation per line, so a list of three
		// paths shows up to three dialogs; the lines stay in the list file after deletion. Relies
		// on OSLocation having been set by the first content load, and any failure, including a
		// missing list file, is only printed.
		try{
            String currentLine=null;
			File inputFile  = new File(OSLocation.toString());
			BufferedReader reader  = new BufferedReader(new FileReader(inputFile));
			
			while ((currentLine = reader.readLine()) != null) {				
				File path = new File(currentLine.trim());				
				// The dialog is parented to the Resource Navigator's shell, or to this view's when the
				// Navigator is not open.
				MessageBox messageBox = new MessageBox(getAlertBoxViewer().getSite().getShell(),
				SWT.ICON_QUESTION | SWT.YES | SWT.NO );
				messageBox.setMessage("Are you sure you want to delete " + currentLine + "?");
							
				messageBox.setText("Delete Physical File");
				
				int response = messageBox.open();
				// Answering Yes for a path that no longer exists does nothing.
				if (response==SWT.YES && path.exists()) {
					if(path.isDirectory()){
						// The untrimmed line is passed as the base path, which deleteDirectory
						// compares against absolute paths to decide whether to keep the top
						// folder.
						deleteDirectory(path, currentLine);
					} else
						path.delete();
				}    		        		
			}
			reader.close();
		}
		catch(Exception e){			
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties path depth first: subfolders recurse, while files and links are deleted directly,
	 * and the results of the inner deletes are ignored. Each folder whose absolute path differs
	 * from baseDirPath is then deleted itself. For a base of /tmp/x holding a/b.txt, b.txt and
	 * then a are removed, while /tmp/x stays and true is returned.
	 */
	public static boolean deleteDirectory(File path,String baseDirPath) {
        if(path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null when path is not a readable directory, and then the loop is
            // skipped.
            if(files != null) {
	    		int len=files.length;
	    		for(int i=0;i<len;i++) {
	    	        // A link to a folder is removed itself; the folder it points to is left as it is.
	    	        if(files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath())) {
	    	        	deleteDirectory(files[i],baseDirPath);
	    	        } else {
	    	        	files[i].delete();
	    	        }
	            }
            }
        }        
        // Also reached when path does not exist; the result then depends only on this comparison
        // or on delete, which returns false.
        if (path.getAbsolutePath().equals(baseDirPath)){
        	return true;
        } else {
        	return( path.delete());
        }
	}	
	
	/**
	 * Deletes all the Text Location information stored in DELETE_FILE_NAME 
	 */
	public void deleteAllFileLink(){
		// Only prompts when the table has at least one row.
		if(viewer.getElementAt(0)!=null){
			MessageBox messageBox = new MessageBox(getAlertBoxViewer().getSite().getShell(),
			SWT.ICON_QUESTION | SWT.YES | SWT.NO );
			messageBox.setMessage("Are you sure you want to remove all file locations?");
			messageBox.setText("Remove all File Locations");
			int response = messageBox.open();
			if (response==SWT.YES){
				try{					
				    // Opening the writer without append truncates the list file, and closing it at
				    // once leaves it empty.
				    BufferedWriter out = new BufferedWriter(new FileWriter(new File(OSLocation.toString())));
				    out.close();
				    viewer.refresh();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Delete file location from DELETE_FILE_NAME
	 */
	public void deleteFileLink(){
		try{
			// An empty selection is recognised by its text form, and the OSLocation check avoids
			// opening a file before one has been resolved.
			if(viewer.getSelection()!=null  && !"<empty selection>".equals(viewer.getSelection().toString()) &&
			OSLocation!=null){
				List<?> linesToRemove = ((IStructuredSelection) viewer.getSelection()).toList();
				File inputFile  = new File(OSLocation.toString());
				BufferedReader reader  = new BufferedReader(new FileReader(inputFile));										
				// Each selected row is one line of the list file; every selected line is removed.
				String trimmedLine="";	
				ArrayList<String> locations= new ArrayList<String>();
				String currentLine;
				
				while ((currentLine = reader.readLine()) != null) {
				    trimmedLine = currentLine.trim();
				    // Matches by equality with the selected row strings, so every copy of a
				    // selected line is dropped. For the lines A, B, A with A selected, only B is
				    // written back.
				    if(linesToRemove.contains(trimmedLine)){
				    	continue;
				    }
				    locations.add(currentLine);				    
				}					
				reader.close();				
			    // The file is rewritten from scratch after the reader is closed, with each kept
			    // line in its original form followed by the platform line separator.
			    BufferedWriter writer =  new BufferedWriter(new FileWriter(inputFile));
			    for (String location : locations) {
			    	writer.write(location);
			    	writer.write(System.getProperty("line.separator"));		
			    }			    
			    writer.flush(); 
			    writer.close();
			    viewer.refresh();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Passes the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}	
	
	/**
	 * Show dialog for adding a file
	 */
	private void showAddNewFileDialog(){
		try{
			// A throwaway shell parents the dialog and is disposed once the dialog closes.
			Shell shell = new Shell(Display.getDefault());
			FileDialog dialog = new FileDialog(shell, SWT.MULTI);
			// open returns null on cancel. When several files are picked it returns only the first
			// full path, so only that one is added.
			String fileSelected = dialog.open();
			shell.dispose();
			addLocationToFile(fileSelected);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Show dialog for adding directory
	 */
	private void showAddNewDialog(){
		try{
			Shell shell = new Shell(Display.getDefault());
			DirectoryDialog dialog = new DirectoryDialog(shell, SWT.MULTI);
			String fileSelected= dialog.open();
			shell.dispose();
			addLocationToFile(fileSelected);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * Resolves the location file of the project selected in the Resource Navigator,
	 * creating it if it does not exist yet.
	 */
	private void loadSystemFileNames() throws Exception{
		
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			IViewPart resourceNavigatorView=null;
			IWorkbenchPage workbenchPage=null;
			ISelectionService selectionService=null;
			if(workbenchWindow!=null){
				workbenchPage = workbenchWindow.getActivePage();
				if(workbenchPage!=null){
					resourceNavigatorView = workbenchPage.findView("org.eclipse.ui.views.ResourceNavigator");
					if(resourceNavigatorView!=null){
						selectionService = workbenchWindow.getSelectionService();						
						// Only the first selected path is used, and the text of its last segment
						// must contain a slash for a location to be built.
						TreeSelection selection =	(TreeSelection)selectionService.getSelection("org.eclipse.ui.views.ResourceNavigator");
						if (!selection.isEmpty()){
							TreePath[] treePaths = selection.getPaths();
							TreePath treePath = treePaths[0];
							String fileName = treePath.getLastSegment().toString();
							if(fileName.indexOf("/")!=-1){
								OSLocation = new StringBuilder(Platform.getLocation().toOSString());
								// The path is joined with the platform's separator.
								OSLocation.append(String.join(File.separator, "", ".metadata", ".plugins", "org.eclipse.core.resources", ".projects", ""));
								// For a segment text of X/demo/src/a.txt, the text between the
								// first and second slash, demo, is taken. For X/demo, everything
								// after the first slash is taken, which gives the same project
								// name.
								if(fileName.indexOf("/",fileName.indexOf("/")+1)>0){
									OSLocation.append(fileName.substring(fileName.indexOf("/")+1,fileName.indexOf("/",fileName.indexOf("/")+1))).append(File.separator);
								}else {
									OSLocation.append(fileName.substring(fileName.indexOf("/")+1)).append(File.separator);
								}
								OSLocation.append(DELETE_FILE_NAME);
								File OSLocationFile = new File(OSLocation.toString());
								if(!OSLocationFile.exists()){
									// createNewFile makes only the file, not its folder. Any
									// exception it throws propagates to getDeleteFileList, which
									// prints it.
									OSLocationFile.createNewFile();
								}
							}
						}			
					}			
				}
			}
	
		
	}
	
	/**
	 * Returns the Resource Navigator, or this view when there is no active window or page, or when
	 * the Navigator is not open.
	 */
	private IViewPart getAlertBoxViewer(){
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		IViewPart resourceNavigatorView=null;
		IWorkbenchPage workbenchPage=null;
		if(workbenchWindow!=null){
			workbenchPage = workbenchWindow.getActivePage();
			if(workbenchPage!=null){
				resourceNavigatorView = workbenchPage.findView("org.eclipse.ui.views.ResourceNavigator");
			}
		}
		return resourceNavigatorView!=null ? resourceNavigatorView : this;
	}
	
	/**
	 * Add file location to DELETE_FILE_NAME 
	 */
	private void addLocationToFile(String fileSelected) throws Exception{
						    
		// Does nothing for a cancelled dialog (null), an empty string or an unresolved list file,
		// but the viewer is refreshed in every case.
		if(fileSelected!=null && !"".equals(fileSelected) && OSLocation!=null){
			File deleteLocn = new File(OSLocation.toString());
			// Append mode keeps the existing lines, and each added path becomes one new line.
			final BufferedWriter out = new BufferedWriter(new FileWriter(deleteLocn,true));		
			if(!deleteLocn.exists()){
				deleteLocn.mkdirs();
			}
			out.write(fileSelected);
			out.write(System.getProperty("line.separator"));		
			out.flush(); 
			out.close();			
		}
		viewer.refresh();
		
	}
	
	/**
	 * Loads list of files from DELETE_FILE_NAME
	 */
	private Object[] getDeleteFileList(){		
		String fileName=null;
		ArrayList<Object> list = new ArrayList<Object>();
	
		try {
			// Resolution is retried on each load until it succeeds, so selecting a project in the
			// Navigator and pressing Refresh can fill a table that started out empty.
			if(OSLocation==null){
				loadSystemFileNames();
			}
			if(OSLocation !=null){
				File deleteLocn = new File(OSLocation.toString());
				BufferedReader in = new BufferedReader(new FileReader(deleteLocn));
				if(deleteLocn.exists()){
					// Each raw line, untrimmed and including blank ones, becomes one row.
					while ((fileName = in.readLine()) != null) {
						list.add(fileName);		
				    }
				}
				in.close();
			} 
			return list.toArray();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, such as a missing list file, null is returned instead of an empty
			// array.
			return null;
		} 
	}	
}
