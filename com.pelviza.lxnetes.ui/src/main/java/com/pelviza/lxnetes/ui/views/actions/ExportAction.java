package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.internal.ui.RemoteFileException;
import com.pelviza.lxnetes.internal.ui.remoteExploration.AllowOnlyFoldersFilter;
import com.pelviza.lxnetes.internal.ui.remoteExploration.FileTreeContentProvider;
import com.pelviza.lxnetes.internal.ui.remoteExploration.FileTreeLabelProvider;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.internal.ide.dialogs.FileFolderSelectionDialog;

/**
 * <p> This action transfers a file selected in the local filesystem to the 
 * directory of the target selected in the remote tree. </p>
 * 
 */
public class ExportAction extends TransferAction {

	/**
	 * <p> This class is a selection dialog with the module tree employed. </p>
	 */
	private class ExportDialog extends ElementTreeSelectionDialog {

		/**
		 * Text where the data to transfer is (path in the local filesystem)
		 */
		private Text file2TransferText;
		
		/**
		 * Text where the destination is in the target tree (remote file).
		 */
		private Text destinationText;
		
		/**
		 * The local file name selected in the local filesystem.
		 */
		private String fileName;
		
		/**
		 * The local file path selected in the local filesystem.
		 */
		private String localFilePath = "";
		
		/**
		 * The remote file path selected in the remote tree in the explorer view.
		 */
		private String remoteDirPath;
				
		/**
		 * Current status of the dialog.
		 */
		private IStatus fCurrStatus;
		
		/**
		 * The remote file selected in the explorer view tree.
		 */
		private RemoteFile remoteFile;
		
		/**
		 * <p> Builds a dialog which allows to set both the remote directory to 
		 * copy the selected file, and the local file to copy. </p>
		 * 
		 * @param parent the parent shell of this dialog.
		 * @param labelProvider the label provider of the tree viewer.
		 * @param contentProvider the content provider of the tree viewer.
		 */
		public ExportDialog(Shell parent,ILabelProvider labelProvider,ITreeContentProvider contentProvider) {
			super(parent, labelProvider, contentProvider);
			// A double-click does not close the dialog, because a local file must also be chosen.
			setDoubleClickSelects(false);
			// An empty tree means the device contents could not be read.
			setEmptyListMessage("Check connection with target device");			
		}
		
		protected Control createDialogArea(Composite parent) {
			
			Composite composite = (Composite)super.createDialogArea(parent);
			Composite bottomArea = new Composite(composite,SWT.NONE);
			
			// The grid has three columns. The second row is label, text and browse button, so the
			// destination text spans two columns to line up with it.
			bottomArea.setLayout(new GridLayout(3,false));
			
			Label label = new Label(bottomArea,SWT.LEFT);
			label.setText("Destination:");
			
			destinationText = new Text(bottomArea,SWT.LEFT | SWT.BORDER | SWT.SINGLE);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 200;
			data.grabExcessHorizontalSpace = true;			
			data.horizontalSpan = 2;			
			destinationText.setLayoutData(data);
			
			label = new Label(bottomArea,SWT.LEFT);
			label.setText("File to Transfer:");
			
			file2TransferText = new Text(bottomArea,SWT.LEFT | SWT.BORDER | SWT.SINGLE);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 200;
			data.grabExcessHorizontalSpace = true;			
			file2TransferText.setLayoutData(data);
			
			Button browseButton = new Button(bottomArea,SWT.PUSH);
			browseButton.setText("&Browse");
			setButtonLayoutData(browseButton);
						
			browseButton.addSelectionListener(new SelectionListener(){

				public void widgetSelected(SelectionEvent e) {
					
					FileFolderSelectionDialog dialog = new FileFolderSelectionDialog(Display.getDefault().getActiveShell(),false,IResource.FOLDER | IResource.FILE);
					dialog.setTitle("File to Transfer");
					String input = file2TransferText.getText().trim();
					
					File f = new File(input);
															
					// Browsing starts at the typed path when it exists, and at the filesystem root
					// otherwise.
					if(f.exists()){							
						try {
							dialog.setInput(EFS.getStore(URIUtil.toURI(new Path(input))));
						} catch (CoreException e1) {	
							ErrorDialog.openError(getShell(),null,null,e1.getStatus());
						}
							dialog.setMessage(input);							
					} else{
						try {
							dialog.setInput(EFS.getStore(URIUtil.toURI(new Path("/"))));
						} catch (CoreException e1) {
							ErrorDialog.openError(getShell(),null,null,e1.getStatus());
						}
						dialog.setMessage("/");
					}
															
					if(dialog.open() == Window.OK){
						// The browse dialog was built without multiple selection, so only the
						// first result is used.
						Object obj = dialog.getResult()[0];
						// The result can be an IFileStore or a File. Its name becomes the name
						// used on the remote side.
						if(obj instanceof IFileStore){
							file2TransferText.setText(((IFileStore)obj).toString());
							fileName = ((IFileStore)obj).getName();								
						} else{
							if(obj instanceof File){
								file2TransferText.setText(((File)obj).getAbsolutePath());
								fileName = ((File)obj).getName();
							}
						}				
					}												
				}

				public void widgetDefaultSelected(SelectionEvent e) {}											
			});			
																		
			getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {										
					RemoteFile file = (RemoteFile) ((IStructuredSelection) event.getSelection()).getFirstElement();
					// The tree selection is set as the dialog result so that OK returns it.
					setResult(((IStructuredSelection) event.getSelection()).toList());
					if(file!=null){
						// setText fires the destination modify listener. That listener re-resolves
						// remoteFile from the new path.
						destinationText.setText(file.getPath());
					}
					updateOKStatus();
				}
			});			
									
			destinationText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					remoteDirPath = destinationText.getText().trim();							
					updateTreeSelection(remoteDirPath);
				}
			});
			
			file2TransferText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {							
					// This runs before localFilePath is updated, so its checkState sees the old
					// path. The checkState call below re-evaluates with the new one.
					updateOKStatus();
					localFilePath = file2TransferText.getText().trim(); //local file
					File file = new File(localFilePath);
					// The name is taken from the typed path, replacing any name set by browsing.
					fileName = file.getName(); //name
					checkState();
				}
			});
			
			getTreeViewer().expandToLevel(2);						
			// The initial state has no destination, so the dialog opens with the "Select a
			// destination directory" message.
			checkState();
			return composite;
		}
		
		/**
		 * <p> Updates the status of the OK button. </p>
		 * 
		 * @param status the status of the dialog.
		 */
		protected void updateButtonsEnableState(IStatus status) {
			Button okButton = getOkButton();
			// The OK button does not exist until the button bar has been created.
			if (okButton != null && !okButton.isDisposed())
				okButton.setEnabled(status.isOK());
		}
		
		/**
		 * <p> Updates the status of the dialog. </p>
		 */
		protected void updateOKStatus(){
			// The superclass status comes from the tree selection. checkState then replaces it
			// with this dialog's own destination and local file checks.
			super.updateOKStatus();
			checkState();
		}
		
		/**
		 * <p> Sets the selected remote file which corresponds to the remote
		 * destination path. </p>
		 * 
		 * @param remotePath the remote path of the file
		 */
		private void updateTreeSelection(String remotePath){
			// The root is not among the searched children. An empty RemoteFile stands for it, so
			// checkRemoteState accepts "/".
			if(remotePath.equals("/")){
				remoteFile = new RemoteFile();
				checkState();
				return;
			}
				try {				
					// The input is a RemoteFile array, and only the children of its first element
					// are searched. If the path is not found, remoteFile is null and the error
					// goes to the action.
					remoteFile = RemoteFile.searchRemoteFile(((RemoteFile[])getTreeViewer().getInput())[0].getKids(), remotePath);
				} catch (RemoteFileException e) {			
					remoteFile = null;
					ExportAction.this.setError(e.getMessage());									
				}									
			checkState();
		}
		
		/**
		 * <p> Checks if the destination path is correct. </p>
		 * 
		 * @return true if the destination directory exits, false otherwise.
		 */
		private boolean checkRemoteState(){
			if((remoteDirPath==null) || (remoteDirPath.equals(""))){							
				fCurrStatus = new Status(IStatus.INFO, "org.eclipse.ui",IStatus.INFO,"Select a destination directory",null);					
				updateStatus(fCurrStatus);
				return false;
			}
			else{
				if(remoteFile==null){
					fCurrStatus = new Status(IStatus.ERROR, "org.eclipse.ui",IStatus.ERROR,"Destination directory "+remoteDirPath+" does not exist",null);
					updateStatus(fCurrStatus);
					updateButtonsEnableState(fCurrStatus);
					return false;
				}
			}
			return true;
		}
		
		/**
		 * <p> Checks if the local file to transfer exists locally. </p> 
		 * 
		 * @return true if the local file exits, false otherwise.
		 */
		private boolean checkLocalState(){
						
			if((localFilePath==null) || (localFilePath.equals(""))){							
				fCurrStatus = new Status(IStatus.INFO, "org.eclipse.ui",IStatus.INFO,"Select a local file to transfer",null);					
				updateStatus(fCurrStatus);				
				return false;
			}
			else{
				File file = new File(localFilePath);								
				if(!file.exists()){
					fCurrStatus = new Status(IStatus.ERROR, "org.eclipse.ui",IStatus.ERROR,"Local file "+file2TransferText.getText().trim()+" does not exist",null);
					updateStatus(fCurrStatus);
					updateButtonsEnableState(fCurrStatus);
					return false;
				}				
			}
			return true;
		}
		
		/**
		 * <p> Checks the status of the dialog. </p>
		 * 
		 * @return true if the status is correct, false otherwise.
		 */
		private boolean checkState(){
									
			// The destination is checked first, so its message takes precedence over the local
			// file message. The status is OK only when both checks pass.
			if(!checkRemoteState())
				return false;
			
			if(!checkLocalState())
				return false;
			
			fCurrStatus = new Status(IStatus.OK, "org.eclipse.ui",IStatus.OK,"",null);
			updateStatus(fCurrStatus);
			return true;
		}
		
		/**
		 * <p> Sets the initial selection in the tree of this action. </p>
		 * <p> Returns the selection in the tree view. </p>
		 */
		protected void setInitialSelection(){
			// Only the first element selected in the explorer tree is preselected.
			ISelection selection = ((RemoteExplorer)targetPart).getTree().getSelection();
			
			Object selected_file = ((IStructuredSelection) selection).getFirstElement();
			if(selected_file!=null){
				RemoteFile rf = (RemoteFile)selected_file;
				setInitialSelection(rf);
			}			
		}			
						
		/**
		 * <p> Returns the name of the local file to transfer. </p>
		 * 
		 * @return the name of the local file to transfer.
		 */
		public String getLocalFileName(){
			return fileName;
		}
		
		/**
		 * <p> Returns the path of the local file to transfer. </p>
		 * 
		 * @return the path of the local file to transfer.
		 */
		public String getLocalFile(){
			return localFilePath;
		}
		
		/**
		 * <p> Returns the remote directory destination. </p>
		 * 
		 * @return the remote directory destination.
		 */
		public String getRemoteDirDst(){			
			return LxnetesPlugin.completePath(remoteDirPath);
		}
	}
	
	/**
	 * Selection in the explorer tree
	 */
	private ISelection selection;

	/**
	 * <p> Initializes the action with the view part. </p>
	 * @param view the remote explorers view
	 */
	public void init(IViewPart view) {
		targetPart = view;		
	}
		
	public void run(IAction action) {				
		ExportDialog treeDialog = new ExportDialog(targetPart.getSite().getShell(),new FileTreeLabelProvider(),new FileTreeContentProvider());
		// Only one destination directory can be selected.
		treeDialog.setAllowMultiple(false);
		treeDialog.setBlockOnOpen(true);
		treeDialog.setMessage("Enter a destination directory: ");
		treeDialog.setTitle("Transfer to Target");
		// Only folders appear in the tree, because the destination must be a directory.
		treeDialog.addFilter(new AllowOnlyFoldersFilter());
		// The dialog reuses the explorer tree's current input instead of reading the device again.
		treeDialog.setInput(((RemoteExplorer)targetPart).getTree().getInput());
		treeDialog.setInitialSelection();
		
		if(treeDialog.open() == Window.OK){
			// The values are copied into finals before the dialog is disposed, because the job
			// reads them later.
			final String remoteDir =  treeDialog.getRemoteDirDst();
			final String filePath =treeDialog.getLocalFile();
			final String fileName = treeDialog.getLocalFileName();
			
			Job transferJob = new Job("Transferring to target"){
				
				protected IStatus run(IProgressMonitor monitor) {
					
					// Of the 100 units, 90 go to the transfer. The rest are completed by done().
					monitor.beginTask("Transferring to target ...", 100);
					
					// An empty local path skips the transfer.
					if(filePath !=null && filePath.length()>0){										
						//Now transfer the file
						boolean copied = copyFromLocalToRemote(filePath,remoteDir,fileName,new SubProgressMonitor(monitor,90));
																													
						// The explorer tree is reloaded only after a successful copy, and on the
						// UI thread.
						if (copied){
							monitor.subTask("Refreshing view ...");
							// Invoke a sync exec since this thread is not the UI
							// thread
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									((RemoteExplorer)targetPart).getTree().setInput(((RemoteExplorer)targetPart).getInitialInput());
									((RemoteExplorer)targetPart).getTree().refresh();									
									((RemoteExplorer)targetPart).getTree().expandToLevel(2);
								}
							});																															
						}
					}								
					monitor.done();			
					return Status.OK_STATUS;
				}					
			}; 
										
			//Show the progress of the job in a dialog

			PlatformUI.getWorkbench().getProgressService().showInDialog(
					LxUiPlugin.getStandardDisplay().getActiveShell(), transferJob);			
			transferJob.schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The action is enabled whenever a view is attached, whatever is selected.
		if(targetPart!=null){
			this.selection = ((RemoteExplorer)targetPart).getTree().getSelection();
			action.setEnabled(true);
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;		
	}
}
