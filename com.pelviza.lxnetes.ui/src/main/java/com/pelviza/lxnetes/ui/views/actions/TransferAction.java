package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.RemoteTransfer;
import com.pelviza.lxnetes.internal.RemoteTransferException;
import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.LxUiPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action which extends {@link IObjectActionDelegate} and {@link IViewActionDelegate} classes and
 * offers all methods to make remote transfers between remote target and local pc. It sets default and 
 * user paths for remote and local file system and allows copy and delete operations
 * from remote server to local Host file system and viceversa.
 * 
 * @see org.eclipse.ui.IObjectActionDelegate
 * @see org.eclipse.ui.IViewActionDelegate
 */
public abstract class TransferAction implements IObjectActionDelegate, IViewActionDelegate {
	
	/**
	 * Static finals are read once when the class initializes, so later preference changes do not
	 * reach them. The timeout is scaled by 1000; for example, 30 becomes 30000.
	 */
	private final static int port = LxnetesPlugin.getDefault().getCurrentTelnetPort();
	private final static int timeout = LxnetesPlugin.getDefault().getCurrentTelnetTimeOut()*1000;
	/**
	 * The same fixed name is used in both the local and the remote transfer directory. Every
	 * indirect copy and remove step locates its temporary item by this name.
	 */
	private String tempName = "RMTFile@tmp060330"; //Temporal automatic name for view operations
	protected IWorkbenchPart targetPart;
	private RemoteCommandLauncher launcher;
	private String remoteAnswer;
	/**
	 * The target address and both transfer directories are read once, when the action instance is
	 * created. The directories are joined to names by plain concatenation, so each must end with a
	 * separator.
	 */
	String IP = RemoteFile.getTarget();
	//Directories configured on remote target for transfers to local Host: copy to host & copy to target + paste
	// also remote nfs mount point for copy to target + paste operation
	String remoteTransferDir = LxnetesPlugin.getDefault().getCurrentNFSMountPoint();
	//Directory configured on Host for transfers: copy to host & copy to target + paste operations
	String localTransferDir = LxnetesPlugin.getDefault().getCurrentNFSTransferDir();
	/**
	 * One RemoteTransfer per action. The direct copy methods connect and disconnect it on every
	 * call.
	 */
	private RemoteTransfer transfer = new RemoteTransfer();
	

	/* ****************************************************************************************************************************** */
	/* ***************************************** COPY and DELETE to REMOTE transfer directory METHODS  ********************************* */
	/* ****************************************************************************************************************************** */
	
	/**
	 * Copies a remote file or directory to remote configurable transfer directory set in {@link Preferences}
	 * @param remoteFile The {@link RemoteFile} to be copied
	 * @return True if copy has been successful, otherwise false 
	 * 
	 * @see RemoteFile
	 * @see LxnetesPlugin#getCurrentNFSMountPoint()
	 */
	protected boolean copyToRemoteTransferDir(RemoteFile remoteFile) {
		String remotePath = remoteFile.getPath();
		// Returns false without its own dialog when no remote transfer directory is configured. If
		// connecting fails, connect() has already shown an error.
		if (remoteTransferDir!=null) {
			if (connect()) {
				if (!launcher.remoteCopy(remotePath, remoteTransferDir, tempName)) {
					setError(launcher.getErrorMessage());
					return false;
				}
				else return true;
			}
		}
		return false;
	}
	
	/**
	 * Deletes a remote file or directory on remote target 
	 * @param remoteFile The {@link RemoteFile} to be deleted
	 * @return True if delete has been successful, otherwise false 
	 */
	protected boolean deleteRemoteFileDir(RemoteFile remoteFile) {
		String remotePath = remoteFile.getPath();
		if (connect()) {
			if (!launcher.deleteRemoteFileDir(remotePath)) {
				setError(launcher.getErrorMessage());
				return false;
			}
			else return true;
		}
		return false;
	}
	
	/**
	 * Creates a new directory on remote target
	 * @param remotePath The remote system path for the new directory
	 * @param dirName    The name for the new directory
	 * @return True if creation has been successful, otherwise false 
	 */
	protected boolean createRemoteDir(String remotePath, String dirName) {
		if (connect()) {
			// A false existence result with a non-empty launcher error means the check itself
			// failed, not that the directory is absent, so creation is skipped.
			if (launcher.checkRemoteDirExists(remotePath, dirName)) {
				final String message = "Directory "+ LxnetesPlugin.completePath(remotePath)+ dirName+ " already exists";
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(targetPart.getSite().getShell(), "Remote Explorer", message);
					}
				});
				return false;
			}
			else {
				String error = launcher.getErrorMessage();
				if (!error.equals("")) {
					setError(error);
					return false;
				} 
				else {
					if (!launcher.createRemoteDir(remotePath, dirName)) {
						setError(launcher.getErrorMessage());
						return false;
					}
					else return true;
				}
			}
		}
		return false;
	}
	
	
	
	/* ****************************************************************************************************************************** */
	/* ***************************************** COPY and DELETE to LOCAL TRANSFER DIRECTORY ******************************************* */
	/* ****************************************************************************************************************************** */
	
	/**
	 * Copies a local file or directory to local Host system configurable transfer directory set in {@link Preferences}
	 * @param filePath The path of the file at local Host to be copied
	 * @return True if copy has been successful, otherwise false 
	 * 
	 * @see LxnetesPlugin#getCurrentNFSTransferDir()
	 */
	protected boolean copyToLocalTransferDir(String filePath) {
		File srcFile = new File(filePath);
		// Fails when the source is missing or no local transfer directory is configured.
		if (!srcFile.exists() || localTransferDir==null) {
			setError("Error while transferring to target "+filePath+" file");
			return false;
		}	
		else {
			File dstFile = new File(localTransferDir+tempName);
			// An existing temporary item is never overwritten. This returns false with no dialog,
			// so any leftover must be removed with removeFromTransferDir first.
			if (!dstFile.exists()) return copyLocalFile(srcFile, dstFile);
			else return false;
		}
	}

	/**
	 * Removes any local file from transfer temporal local directory
	 * @return True if remove has been successful, otherwise false 
	 */
	protected boolean removeFromTransferDir() {
		// A missing temporary item counts as success.
		return removeLocalFile(new File(localTransferDir+tempName));
	}

	
	
	/* ****************************************************************************************************************************** */
	/* ********************** COPY and DELETE to LOCAL SELECTED DIRECTORY from LOCAL TRANSFER DIRECTORY ******************************* */
	/* ****************************************************************************************************************************** */

	/**
	 * Copies a local file or directory to local Host system selected directory. Transfer operation is done indirectly.
	 * First the file is transferred to a configurable transfer directory and then copies to selected directory.
	 * @param finalPath The final path for transfer opertaion at local Host
	 * @return True if copy has been successful, otherwise false 
	 */
	protected boolean copyToLocalSelectedDir(String finalPath) {
		File srcFile = new File(localTransferDir+tempName);
		if (srcFile.exists()) {
			File dstFile = new File(finalPath);
			if (dstFile.exists()) {
				// Declining the overwrite returns true. The existing file is kept, and the user's
				// choice is treated as success.
				if (ask("Remote Explorer", "File "+dstFile.getPath()+" already exists. Do you want to overwrite?")) {
					dstFile.delete();
					return copyLocalFile(srcFile, dstFile);
				}
				else return true;
			}
			else return copyLocalFile(srcFile, dstFile);
		}
		setError("Error while transferring to host the remote file");
		return false;
	}

	
	/* ****************************************************************************************************************************** */
	/* ********************* COPY and DELETE fron LOCAL TRANSFER DIRECTORY to REMOTE SELECTED DIRECTORY ****************************** */
	/* ****************************************************************************************************************************** */
	
	/**
	 * Copies a remote file or directory from transfer temporal remote directory to remote selected directory. Transfer
	 * operation is done indirectly. First the file is transferred from Host to a remote configurable transfer directory.
	 * @param remotePath The remote system path for the copy destination directory
	 * @param finalName The final name for the file to be copied
	 * @return True if copy has been successful, otherwise false 
	 * 
	 * @see RemoteFile
	 * @see LxnetesPlugin#getCurrentNFSMountPoint()
	 */	
	protected boolean copyToRemoteSelectedDir(String remotePath, String finalName) {
		String srcPath = remoteTransferDir+tempName;
		if (remoteTransferDir!=null) {
			if (connect()) {
				// As in createRemoteDir, a false result only means "absent" when the launcher
				// error is empty.
				boolean exists = launcher.checkRemoteFileExists(remotePath, finalName);
				if (!exists) {
					String error = launcher.getErrorMessage();
					if (!error.equals("")) {
						setError(error);
						return false;
					} 
					else if (!launcher.remoteCopy(srcPath, remotePath, finalName)) {
						setError(launcher.getErrorMessage());
						return false;
					}
					else return true;
				}
				else {
					// Declining the overwrite falls through to false here, unlike
					// copyToLocalSelectedDir.
					if (ask("Remote Explorer", "File "+remotePath+finalName+" already exists. Do you want to overwrite?")) {
						if (!launcher.remoteCopy(srcPath, remotePath, finalName)) {
							setError(launcher.getErrorMessage());
							return false;
						}
						else return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/* ****************************************************************************************************************************** */
	/* ****************************************** Local Copy and Delete PRIVATE METHODS ******************************************** */
	/* ****************************************************************************************************************************** */

	/**
	 * Private method which makes the copy of a local file to defined destination directory with path
	 * @param srcFile the source {@link File} to be copied
	 * @param dstFile the destination {@link File} with final path for copy operation
	 * @return True if copy has been successful, otherwise false 
	 */
	private boolean copyLocalFile(File srcFile, File dstFile) {
		FileChannel src;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// createNewFile does nothing if the file already exists. The output stream then
			// truncates it before the channel copy. A directory source fails with an IOException
			// and returns false.
			dstFile.createNewFile();
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dstFile);
			src = in.getChannel();
			FileChannel dst = out.getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			return true;
		} catch (IOException e) {
			LxUiPlugin.logError("Error reading file: "+dstFile.getAbsolutePath(), e);
			setError("Error while transferring operation");
			return false;
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
			try { if (out != null) out.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Private method which makes the delete of a local file defined by a path
	 * @param file the {@link File} to be deleted
	 * @return True if delete has been successful, otherwise false 
	 */
	private boolean removeLocalFile(File file) {
		// A file that does not exist counts as removed.
		if (file.exists()) {
			if (!file.delete()) {
				setError("Error while transferring operation");
				return false; 
			}
		}
		return true;
	}
	
	
	/* ****************************************************************************************************************************** */
	/* ****************************************** CONNECT and DISCONNECT PRIVATE MEHTHODS ******************************************* */
	/* ****************************************************************************************************************************** */

	/**
	 * Connects to remote target and checks for a valid established connection
	 * @return TRUE if a connection has been established otherwise FALSE. On failure an error dialog is shown.
	 */
	private boolean connect() {
		// A live launcher is reused. A new connection is made only when there is none or it has
		// dropped. The timeout preference is passed unscaled here, unlike the static timeout
		// field.
		if (!(launcher != null && launcher.isConnected())) {
			launcher = RemoteCommandLauncher.connectToCurrent();
			if (launcher == null) {
				setError("There is no current remote configuration");
				return false;
			}
			launcher.setTimeOut(LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
			if (!launcher.isConnected())
				setError(launcher.getErrorMessage());
		}
		// The result reflects the state after the attempt. A failed connection has also shown an
		// error dialog.
		return launcher.isConnected();
	}

	/**
	 * Checks remote target for any existing directory
	 * @param  remotePath The remote system path for the potential new directory
	 * @param  dirName The name for the potential new directory
	 * @return If remote directory exists 
	 */
	protected boolean remoteDirExists(String remotePath, String dirName) {
		// Opens and closes a connection on every call. When the target cannot be reached, this
		// returns false, so the name counts as not existing.
		boolean exist = false;
		if (connect()) {
			exist = launcher.checkRemoteDirExists(remotePath, dirName);
			disconnect();
		}
		return exist;
	}
	
	/**
	 * Disconnects from remote target and checks if last connection has ended
	 * @return TRUE if the connection is still established otherwise FALSE. If it is still established an error dialog is shown.
	 */
	protected boolean disconnect() {
		// Requires a launcher, so connect() must have run first. A true result means the
		// connection is still open.
		launcher.disconnect();
		if (launcher.isConnected())
			setError(launcher.getErrorMessage());
		return launcher.isConnected();
	}

	/**
	 * Asks the user a yes/no question in the UI thread (the transfers run in jobs)
	 * @param title Title of the question dialog
	 * @param question The question
	 * @return True if the user answered yes
	 */
	protected boolean ask(final String title, final String question) {
		final boolean[] answer = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				answer[0] = MessageDialog.openQuestion(targetPart.getSite().getShell(), title, question);
			}
		});
		return answer[0];
	}

	/**
	 * Shows up a dialog with the error message set as parameter
	 * @param message Error message to be displayed on view dialog
	 */
	protected void setError(String message){
		final String auxMessage = message;
		// syncExec lets worker threads show the dialog on the UI thread. The caller blocks until
		// the dialog is dismissed.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(targetPart.getSite().getShell(), "Remote Explorer", auxMessage);
			}
		});
		
	}   
	
	
	

	/* ****************************************************************************************************************************** */
	/* *************************************** DIRECT COPY to REMOTE and LOCAL FILE SYSTEM METHODS *********************************** */
	/* ****************************************************************************************************************************** */
	

	/**
	 * Copies a local file or directory directly to remote file system. There are no temporal or indirect operations 
	 * in this case which makes remote transfer operation more efficient.
	 * @param localPath The Host local path for the copy source file
	 * @param remotePath The final path for transfer opertaion at remote system
	 * @param fileName The final name of the file for transfer operation at remote system
	 * @param monitor {@link IProgressMonitor} for transfer operation
	 * @return True if copy has been successful, otherwise false 
	 */
	protected boolean copyFromLocalToRemote(String localPath, String remotePath, String fileName, IProgressMonitor monitor) {
		boolean cont = false;
		
		try {
			if (transfer.connect()) {
				// Copy when the local file exists and the remote one does not. When the remote
				// file exists, ask, then delete it before copying. Otherwise report the missing
				// local file.
				boolean localExists = transfer.localResourceExists(localPath);
				boolean remoteExists = transfer.remoteResourceExists(remotePath, fileName);
				// if file exists locally but not remotely
				if (localExists && !remoteExists) {
					cont = true;
				}
				// if file exists remotely ask for delete
				else if (remoteExists && localExists) {
					// Declining leaves cont false and shows no error.
					if (ask("Copy to remote file system",
							"File " + remotePath
									+ fileName
									+ " already exists. Do you want to overwrite?")){
						cont= transfer
						.deleteRemoteFile(
								remotePath, fileName);
						if (!cont) setError("Remote Transfer Error while overwritting remote file "
								+LxnetesPlugin.completePath(remotePath)+fileName);
					}
					

				}
				else {//if local file doesn't exits
					setError("Remote Transfer Error: local file "+localPath+" does not exist");
				}
				if (cont)
					cont = transfer.copyToRemoteDirectory(localPath,
								remotePath, fileName, true, monitor);
				// The normal path disconnects here. The exception path also disconnects and
				// ignores a second failure, so the first message is the one shown.
				transfer.disconnect();
				
			}
			else
				setError("Not connected to remote target (" + IP + ")");
			
		} catch (RemoteTransferException e) {
			try {
				transfer.disconnect();
			} catch (RemoteTransferException e1) {
			}
			setError(e.getMessage());
		}
		
		return cont;
	}
	
	/**
	 * Copies a remote file or directory directly to local Host system. There are no temporal or indirect operations 
	 * in this case which makes remote transfer operation more efficient.
	 * @param remotePath The remote path for the copy source file
	 * @param localPath The final path for transfer opertaion at local Host
	 * @param fileName The name of the file for transfer operation
	 * @param timeout The timeout for the transfer operation
	 * @param monitor {@link IProgressMonitor} for transfer operation
	 * @return True if copy has been successful, otherwise false 
	 */
	protected boolean copyFromRemoteToLocal(String remotePath, String localPath, String fileName, int timeout, IProgressMonitor monitor) {
		// The local existence check and the copy use the joined paths. The remote existence check
		// passes directory and name separately.
		String completeLocalPath = LxnetesPlugin.completePath(localPath)+fileName;
		String completeRemotePath = LxnetesPlugin.completePath(remotePath)+fileName;
		boolean cont = false;
		
		try {
			if (transfer.connect()) {
				boolean localExists = transfer.localResourceExists(completeLocalPath);
				boolean remoteExists = transfer.remoteResourceExists(remotePath, fileName);
				// if file exists remotely but not locally
				if (remoteExists && !localExists) {
					cont = true;
				}
				// if file exists locally ask for delete
				else if (localExists && remoteExists) {
					if (ask("Copy to local file system",
							"File " + completeLocalPath
									+" already exists. Do you want to overwrite?")){
						cont= transfer
						.deleteLocalFile(localPath, fileName);
						if (!cont) setError("Remote Transfer Error while overwritting local file "
								+completeLocalPath);
					}
					

				}
				else {//if no file in remote target
					setError("Remote Transfer Error: Remote file ("+IP+") "+remotePath+" does not exist");
				}
				if (cont)
					cont = transfer.copyToLocalDirectory(completeRemotePath, completeLocalPath, timeout, monitor);
				transfer.disconnect();
				
			}
			else
				setError("Not connected to remote target (" + IP + ")");
			
		} catch (RemoteTransferException e) {
			try {
				transfer.disconnect();
			} catch (RemoteTransferException e1) {
			}
			setError(e.getMessage());
		}
		
		return cont;
	}

}
