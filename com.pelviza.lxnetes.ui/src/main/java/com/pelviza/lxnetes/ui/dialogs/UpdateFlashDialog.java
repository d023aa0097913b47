/*
 * Reads the target's MTD partition table, lets the user choose an image file and options for each
 * partition, copies the chosen images to the target and then runs update_flash there over a telnet
 * session. The table gets whatever getMTDPartitions returns when addContent runs, so
 * readMTDPartitions must fill mtdPartitions first for any rows to appear. Pressing Update runs
 * handleUpdate, which calls transferImages (copyPartitionImages and transferFile on a forked
 * thread), then getUpdateCommand, then progressMonitor. The launcher field, remoteDestinationPath
 * and the /tmp size fields are shared between these steps. copyPartitionImages may enlarge the
 * /tmp tmpfs, and handleUpdate restores its size afterwards.
 */
package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.RemoteTransfer;
import com.pelviza.lxnetes.internal.RemoteTransferException;
import com.pelviza.lxnetes.internal.ui.IUpdateFlashConstants;
import com.pelviza.lxnetes.internal.ui.IUpdateMessageListener;
import com.pelviza.lxnetes.internal.ui.MTDPartition;
import com.pelviza.lxnetes.internal.ui.UpdateMessageEvent;
import com.pelviza.lxnetes.internal.ui.mtdpartitions.TableViewerPartitions;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.core.io.telnet.JavaTelnet;
import com.pelviza.workbench.core.io.telnet.TelnetTimeOutException;
import com.pelviza.workbench.ui.Dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Update flash dialog
 *
 */
public class UpdateFlashDialog extends Dialog implements IUpdateFlashConstants {
	
	/**
	 * Dialog size as a percentage of screenSize: 60% of its width and 50% of its height. A
	 * 1920x1080 screen gives 1152x540.
	 */
	public final static int WIDTH = (60 * screenSize.width) / 100;
	public final static int HEIGHT = (50 * screenSize.height) / 100;
	
	public final static int MINIMUM_WIDTH = 770;	// minimum width in pixels
	public final static int MINIMUM_HEIGHT = 512;	// minimum height in pixels
	
	/** Exit button ID */
	protected final static int ID_EXIT_BUTTON = 1025;
	/**
	 * These IDs are passed to createButton and checked in buttonPressed. Any other ID falls
	 * through to super.buttonPressed.
	 */
	protected static final int ID_UPDATE_BUTTON = 1026;

	/** Exit button label */
	protected final static String EXIT_LABEL = "Exit";
	protected static final String UPDATE_LABEL = "Update";
	
	/**
	 * A single newline, used as the StringTokenizer delimiter that splits df and /proc/mtd output
	 * into lines.
	 */
	private static final String CARRIAGE_RETURN = new String(new char[] {'\n'});
 	
	/**
	 * Ends in a slash because file names are appended to it directly, so "rootfs.img" becomes
	 * "/tmp/rootfs.img".
	 */
	private static final String TMP_DIR = "/tmp/";
	private static final String DF_TMP_CMD = "df " + TMP_DIR;
	/**
	 * copyPartitionImages parses sizes only when the df answer starts with exactly this text. Any
	 * difference in the column spacing skips the space check and goes straight to the copy.
	 */
	private static final String DF_HEADER = "Filesystem           1K-blocks      Used Available Use% Mounted on";
	private static final String MOUNT_CMD = "mount";
	private static final String MOUNT_TYPE = "-t tmpfs";
	private static final String MOUNT_OPTIONS = "-o";
	private static final String MOUNT_REMOUNT_OPT = "remount";
	private static final String MOUNT_SIZE_OPT = ",size=";
	private static final String MOUNT_SIZE_TYPE = "k";
	/**
	 * Evaluates to "mount -t tmpfs -o remount,size=". Callers append a size in KB,
	 * MOUNT_SIZE_TYPE, a space and TMP_DIR, so a size of 11941 gives "mount -t tmpfs -o
	 * remount,size=11941k /tmp/".
	 */
	private static final String MOUNT_COMPLETE_CMD = MOUNT_CMD + " " + MOUNT_TYPE + " " + MOUNT_OPTIONS + " " + MOUNT_REMOUNT_OPT + MOUNT_SIZE_OPT;
	
	/**
	 * True only while buttonPressed runs handleUpdate. During that time canHandleShellCloseEvent
	 * returns false.
	 */
	private boolean isUpdating = false;
	
	/*
	 * Update flash advanced options
	 */
	private boolean erase = false;
	/**
	 * Together with erase above, each flag is set by one check box in the advanced options area.
	 * getModifiers turns each one into a single update_flash option.
	 */
	private boolean verify = false;
	private boolean reboot = false;
	private boolean transfer = false;
	private boolean force = false;
	private boolean checksum = false;
	
	/**
	 * Path where files should be copied in the target.
	 */
	private String remoteDestinationPath;
	
	/**
	 * Component used for remote procedure calls.
	 */
	private RemoteCommandLauncher launcher;

	/**
	 * readMTDPartitions clears and refills this list. getMTDPartitions hands out arrays that hold
	 * these same objects, so state set on them through the table is seen by the transfer and
	 * command code.
	 */
	protected List<MTDPartition> mtdPartitions;
	
	/**
	 * Decides both where images go (NFS mount point or TMP_DIR) and how they are copied.
	 * transferFile connects and disconnects it for each file.
	 */
	RemoteTransfer remoteTransfer = new RemoteTransfer();

	/**
	 * Sizes in KB. totalKToUpload is summed from the local images, and the three /tmp values come
	 * from df. They start at 0, and handleUpdate sets the /tmp values to -1 after an update. As a
	 * result, the totalTmpSize > 0 checks restore the tmpfs size only when df was parsed in the
	 * current run.
	 */
	private int totalKToUpload;
	private int totalTmpSize;
	private int usedTmpSize;
	private int availableTmpSize;

	/**
	 * Progress monitor used for long operations.
	 */
	private ProgressMonitorPart fProgressMonitorPart;
	
	/**
	 * Cursors used while a long operation is running.
	 */
	private Cursor arrowCursor;
	private Cursor waitCursor;
	
	/**
	 * The initial message is kept so the table listener can show it again when an event carries no
	 * message of its own.
	 */
	private String message;
	/**
	 * Non-null only while the advanced options group is shown. The toggle button creates it on
	 * show and disposes it on hide.
	 */
	private Control advancedOptionsArea;

	/**
	 * Constructor for UpdateFlashDialog
	 * @param parentShell the parent shell
	 * @param shellTitle the shell title
	 * @param title the title
	 * @param message the message
	 * @param imageCode the image code
	 */
	public UpdateFlashDialog(Shell parentShell, String shellTitle, String title, String message, int imageCode) {
		super(parentShell, shellTitle, title, message, imageCode);
		
		// Application modal and resizable, with a close box. The close box goes through
		// canHandleShellCloseEvent and handleShellCloseEvent.
		setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.RESIZE);
		
		this.message = message;
		
		setBlockOnOpen(false);
		
		mtdPartitions = new ArrayList<MTDPartition>();
		
		// The help context is attached to the parent shell, not to this dialog's shell.
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parentShell, "com.pelviza.lxnetes.ui.update_flash_dialog");
	}

	/**
	 * Returns the modifiers information in a String.
	 * 
	 * @return the modifiers information in a String.
	 */
	private String getModifiers() {
		// Each set flag appends one option with a leading space, always in this fixed order. The
		// result is "" or, for example, " --erase-all --checksum" when erase and checksum are set.
		// It is appended straight after "update_flash".
		StringBuffer modifiers = new StringBuffer();
		
		if (erase)
			modifiers.append(" --erase-all");
		if (verify)
			modifiers.append(" --verify");
		if (reboot)
			modifiers.append(" --reboot");
		if (force)
			modifiers.append(" --no-image-type-check");
		if (checksum)
			modifiers.append(" --checksum");
		if (transfer)
			modifiers.append(" --tmpdir /tmp");
		
		return modifiers.toString();
	}

	/**
	 * Builds the update command for the selected partition images.
	 * 
	 * @return the update command, or null if there is no image to update or
	 * the connection with the target could not be established.
	 */
	private String getUpdateCommand() {
		boolean noFile = true;
		String cmdUpdate;
		
		// Starts as "update_flash" plus the modifiers. Image arguments are appended below.
		cmdUpdate = new StringBuilder("update_flash").append(getModifiers()).toString();

		// Set here only if no transfer has run yet. transferFile always assigns it, so after
		// transferImages it already holds TMP_DIR or the NFS mount point.
		if (remoteDestinationPath == null) {
			if(!remoteTransfer.useNFSTransfer())
				remoteDestinationPath = TMP_DIR;
			else
				remoteDestinationPath = LxnetesPlugin.getDefault().getCurrentNFSMountPoint();
		}
		
		// Reuses a live connection or opens a new one. connectToCurrent returns null when there is
		// no current remote configuration, which is reported separately from a failed connection.
		if (launcher == null || !launcher.isConnected()) {
			launcher = RemoteCommandLauncher.connectToCurrent();				
		}
		if (launcher == null) {
			showError("There is no current remote configuration");
			return null;
		}
		if (!launcher.isConnected()) {
			showError("Error while establishing connection with the target device: (" 
					+ LxnetesPlugin.getDefault().getCurrentConfigurationName() 
					+ "@" + LxnetesPlugin.getDefault().getCurrentIPHost() + ": " + launcher.getErrorMessage());
			return null;
		}
		
		for (int i=0; i<getMTDPartitions().length; i++) {
			if (getMTDPartitions()[i].isUpdate()) {
				if (getMTDPartitions()[i].getFile().length() > 0) {
					noFile = false;
					File file = new File(getMTDPartitions()[i].getFile());
					
					if (file.exists()) {
						
						cmdUpdate += new StringBuilder(" ").append(remoteDestinationPath).append(file.getName()).append(" ").append(i).toString();
						if (checksum) {
							// Runs "update_flash --checksum-only <image>" on the target with a
							// 3 second timeout and takes the next-to-last whitespace-separated
							// token of the reply as the checksum. If this fails, an error is
							// shown, but the image stays in the command without a checksum.
							if (launcher.sendCommand(new StringBuilder("update_flash --checksum-only ").append(remoteDestinationPath).append(file.getName()).toString(), 3)) {
								String answer = launcher.getAnswer();
								String[] parts = answer.split("\\s");
								cmdUpdate += " " + parts[parts.length - 2];
							} else {
								showError("Error while calculating image " + remoteDestinationPath + file.getName() + " checksum: " + launcher.getErrorMessage());
							}
						}
					}
				}
			}
		}
		
		// Null here means no partition was both marked for update and given a file name.
		// handleUpdate then shows an error instead of starting the update.
		if (noFile) {
			cmdUpdate = null;
		}
		return cmdUpdate;
	}
	
	/**
	 * Returns true if all images are successfully transferred, false otherwise.
	 * @param monitor the progress monitor.
	 * @return true if all images are successfully transferred, false otherwise.
	 */
	private boolean copyPartitionImages(IProgressMonitor monitor) {
		String answer;
		StringTokenizer tokenizer;
		
		/*
		 * Analyze if there is enough space in /tmp for all images.
		 */
		if (!remoteTransfer.useNFSTransfer()) {
			// Over NFS the images go to the mount point, so the /tmp free-space check and remount
			// are skipped.
			totalKToUpload = 0;
			for (int i=0; i<getMTDPartitions().length; i++) {
				if (getMTDPartitions()[i].isUpdate()) {
					if (getMTDPartitions()[i].getFile().compareTo("") != 0) {
						File srcFile = new File(getMTDPartitions()[i].getFile());
						if (srcFile.exists()) {
							// Image size in KB plus a 128 KB margin
							totalKToUpload += srcFile.length() / 1024 + 128;	
						}
					}
				}
			}

			// Initialize and connect do device components.
			if (launcher == null || !launcher.isConnected()) {
				launcher = RemoteCommandLauncher.connectToCurrent();				
			}
			if (launcher == null || !launcher.isConnected()) {
				if (launcher == null) {
					showError("There is no current remote configuration");
					return false;
				}
				showError("Error while establishing connection with the target device: " + launcher.getErrorMessage());
				return false;
			}
			// Uses the configured telnet timeout for the df and mount commands below.
			launcher.setTimeOut(LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
			// A failed df command ends the transfer without its own error dialog. transferImages's
			// caller then shows the generic transfer error.
			if (!launcher.sendCommand(DF_TMP_CMD)) {
				launcher.disconnect();
				return false;
			}
			answer = launcher.getAnswer();
			if (answer != null && answer.startsWith(DF_HEADER)) {
				// The second line of the df output is the /tmp row. Its first four columns are
				// file system, total, used and available KB. For example, "tmpfs 16384 2048 5000
				// ..." gives totalTmpSize 16384, usedTmpSize 2048 and availableTmpSize 5000.
				tokenizer = new StringTokenizer(answer.trim(), CARRIAGE_RETURN);
				
				// Ignore first line
				tokenizer.nextToken();
				answer = tokenizer.nextToken().trim();

				tokenizer = new StringTokenizer(answer.trim(), " ");
				if (tokenizer.countTokens() == 0) {
					launcher.disconnect();
					showError("Error while getting filesystem usage statistics from the target device: no tmp usage information.");
					return false;
				}
				// Ignore the file system name
				tokenizer.nextToken();
				
				// Get original /tmp size in kilobytes
				String originalSize = tokenizer.nextToken();

				String usedSize = tokenizer.nextToken();
				String availableSize = tokenizer.nextToken();
				// Available is 1KByte blocks
				totalTmpSize = Integer.parseInt(originalSize);
				usedTmpSize = Integer.parseInt(usedSize);
				availableTmpSize = Integer.parseInt(availableSize);

				// With 5000 KB available and 9893 KB needed, /tmp is remounted with size 2048 +
				// 9893 = 11941k, which makes room for the images on top of what is already used.
				// Any output from the remount is treated as failure.
				if (availableTmpSize < totalKToUpload) {
					if (!launcher.sendCommand(MOUNT_COMPLETE_CMD + (usedTmpSize + totalKToUpload) + MOUNT_SIZE_TYPE + " " + TMP_DIR)) {
						launcher.disconnect();
						return false;
					}
					answer = launcher.getAnswer();
					if (answer != null && answer.length() > 0) {
						// Remount failed, restore the original size
						launcher.sendCommand(MOUNT_COMPLETE_CMD + totalTmpSize + MOUNT_SIZE_TYPE + " " + TMP_DIR);
						launcher.disconnect();
						return false;
					}
				}
			} else {
				// An answer without the df header but not null is not an error. The copy then
				// proceeds without any space check.
				if (answer == null) {
					launcher.disconnect();
					showError(launcher.getErrorMessage());
					return false;
				}
			}
		}
		
		/*
		 * Copy all images into /tmp.
		 */
		for (int i=0; i<getMTDPartitions().length; i++) {
			if (getMTDPartitions()[i].isUpdate()) {
				if (getMTDPartitions()[i].getFile().compareTo("") != 0) {
					File srcFile = new File(getMTDPartitions()[i].getFile());
					if (srcFile.exists()) {
						try {
							monitor.setTaskName("Transferring image " + srcFile.getName()); //$NON-NLS-1$
							if (!transferFile(srcFile.getAbsolutePath(), srcFile.getName(), new SubProgressMonitor(monitor, 100))) {
								// In /tmp mode a failed copy deletes every selected image name
								// from the target, not only the ones already copied. It then
								// restores the original tmpfs size whenever df was parsed, and
								// disconnects. In NFS mode nothing is cleaned up.
								if (!remoteTransfer.useNFSTransfer()) {
									deleteUpdatedFiles();
									if (totalTmpSize > 0)
										launcher.sendCommand(MOUNT_COMPLETE_CMD + totalTmpSize + MOUNT_SIZE_TYPE + " " + TMP_DIR);
									launcher.disconnect();
								}
								return false;
							} else {
								monitor.worked(1);
							}
						} catch (CoreException e) {
							if (!remoteTransfer.useNFSTransfer()) {
								deleteUpdatedFiles();
								if (totalTmpSize > 0)
									launcher.sendCommand(MOUNT_COMPLETE_CMD + totalTmpSize + MOUNT_SIZE_TYPE + " " + TMP_DIR);
								launcher.disconnect();
							}
							showError(e.getMessage());
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Deletes the image files which have been transferred to the target.
	 */
	private void deleteUpdatedFiles() {
		// Deletes by file name only, so each selected partition's image is removed from TMP_DIR or
		// the NFS mount point whether or not it was copied. launcher must be non-null and
		// connected before this is called.
		for (int i=0; i<getMTDPartitions().length; i++) {
			if (getMTDPartitions()[i].isUpdate()) {
				if (getMTDPartitions()[i].getFile().compareTo("") != 0) {
					File srcFile = new File(getMTDPartitions()[i].getFile());
					if(!remoteTransfer.useNFSTransfer())
						launcher.deleteRemoteFileDir(TMP_DIR + srcFile.getName());
					else
						launcher.deleteRemoteFileDir(LxnetesPlugin.getDefault().getCurrentNFSMountPoint() + srcFile.getName());
				}
			}
		}
	}
	
	/**
	 * Returns true if the file is successfully copied, false otherwise.
	 * @param localPath is the absolute path of the file to be copied.
	 * @param fileName is the file name.
	 * @param monitor the progress monitor.
	 * @return true if the file is successfully copied, false otherwise.
	 * @throws CoreException 
	 */
	private boolean transferFile(String localPath, String fileName, IProgressMonitor monitor) throws CoreException {
		boolean cont;
		
		// Always reassigns the shared remoteDestinationPath, which getUpdateCommand later uses to
		// build the image paths.
		if (!remoteTransfer.useNFSTransfer())
			remoteDestinationPath = TMP_DIR;
		else 
			remoteDestinationPath = LxnetesPlugin.getDefault().getCurrentNFSMountPoint();
		
		cont = false;
		try {
			// Each file opens its own transfer connection. A failure is logged and turned into a
			// CoreException with code 104, which copyPartitionImages shows as an error.
			if (!remoteTransfer.connect()) {
				LxUiPlugin.logError("Not connected to remote target (" + launcher.getIP() + ")", 
						null);
				
				IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", 104,
						"Not connected to remote target (" + launcher.getIP() + " )", null);
				throw new CoreException(status);
			}

			if (!remoteTransfer.localFileExists(localPath)) {
				FileNotFoundException e = new FileNotFoundException(localPath + " not found");
				LxUiPlugin.logError("Update Flash Transfer Error: local file " + localPath + " does not exist", e);
				IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", 104,
						"Local file " + localPath + " does not exist", e);
				
				throw new CoreException(status);
			}

			// A false result is returned after disconnecting. copyPartitionImages treats it like
			// an exception, but without a message.
			cont = remoteTransfer.copyToRemoteDirectory(localPath, remoteDestinationPath, fileName, true, monitor);
			remoteTransfer.disconnect();
			return cont;
		} catch (RemoteTransferException e) {
			// The disconnect is best effort. Its own exception is dropped so that the original
			// transfer error is the one reported.
			try {
				remoteTransfer.disconnect();
			} catch (RemoteTransferException ex) {
			}
			LxUiPlugin.logError(e.getMessage(), e);
			IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", 104, e.getMessage(), e);
			throw new CoreException(status);
		}
	}

	/**
	 * Returns the MTD partitions previously read.
	 * @return the MTD partitions previously read.
	 */
	public MTDPartition[] getMTDPartitions() {
		// Builds a new array on every call and never returns null. Callers that loop over it
		// rebuild the array on every access.
		if (mtdPartitions.size() > 0)
			return mtdPartitions.toArray(new MTDPartition[mtdPartitions.size()]);
		return new MTDPartition[0];
	}
	
	/**
	 * Read MTD partitions information from the target.
	 */
	public IStatus readMTDPartitions() {
		String answer;
		StringTokenizer tokenizer;
		String[] partitionString;
		MTDPartition partition;
		String mtd;
		IStatus status;
		
		status = Status.OK_STATUS;
		// The list is emptied first, so a failed read leaves the table with no partitions.
		mtdPartitions.clear();
		
		// Always opens a fresh connection, replacing any earlier launcher. It is disconnected at
		// the end, so later steps reconnect.
		launcher = RemoteCommandLauncher.connectToCurrent();
		if (launcher == null || !launcher.isConnected()) {
			if (launcher == null)
				return new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", IStatus.ERROR,
						"There is no current remote configuration", null);
			String error = "Error while establishing connection with the target device: " + launcher.getErrorMessage();
			return new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", IStatus.ERROR,
					error, null);
		}
		launcher.setTimeOut(LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
		answer = launcher.readRemoteFile("/proc/mtd", -1);
		// Only output starting with the /proc/mtd header is parsed. Any other non-null answer
		// gives an OK status with an empty list.
		if (answer != null && answer.startsWith("dev:    size   erasesize  name")) {
			tokenizer = new StringTokenizer(answer.trim(), CARRIAGE_RETURN);
			// One slot per line after the header. Output that holds only the header gives an empty
			// array.
			partitionString = new String[tokenizer.countTokens() - 1];
			// First line is header
			tokenizer.nextToken();
			for (int i = 0; i < partitionString.length; i++) {
				partitionString[i] = tokenizer.nextToken().trim();
			}
			
			for (int i = 0; i < partitionString.length; i++) {
				// A line such as mtd0: 00040000 00020000 "u-boot" gives partition "mtd0" (text
				// before the colon) and size "00040000". The erase size is skipped, and the name
				// keeps its quotes.
				tokenizer = new StringTokenizer(partitionString[i], " ");
				partition = new MTDPartition();
				mtd = tokenizer.nextToken();
				partition.setPartition(mtd.substring(0, mtd.indexOf(":")));
				partition.setSize(tokenizer.nextToken());
				tokenizer.nextToken();
				partition.setName(tokenizer.nextToken());
				mtdPartitions.add(partition);
			}			
		} else {
			if (answer == null) {
				String error = launcher.getErrorMessage();
				status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", IStatus.ERROR,
						error, null);
			}
		}
		launcher.disconnect();
		return status;
	}

	@Override
	protected void addContent(Composite parent) {
		setTitleImage(getBannerImage());
		
		final Composite informationArea = new Composite(parent, SWT.NONE);
		informationArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final TableViewerPartitions tableViewer = new TableViewerPartitions(informationArea);
		tableViewer.setInput(getMTDPartitions());
		// Keeps the message area and the Update button in step with the table's validation events.
		tableViewer.addUpdateMessageListener(new IUpdateMessageListener() {
			public void updateMessage(UpdateMessageEvent event) {
				int completePartitions;
				int severity = event.getSeverity();
				
				switch(severity) {
				case IMessageProvider.NONE:
				case IMessageProvider.WARNING:
					setErrorMessage(null);
					
					if (event.getMessage() != null) {
						setMessage(event.getMessage(), severity);
					} else {
						setMessage(message, severity);
					}
					break;
				case IMessageProvider.ERROR:
					setErrorMessage(event.getMessage());
					if (event.getMessage() == null) {
						setMessage(message);
					}
					break;
				default:
					break;
				}
				
				// Even without an error, Update stays disabled until at least one partition is
				// both marked for update and given a file. For example, rows that are marked but
				// have no file force ERROR and disable the button.
				if (severity != IMessageProvider.ERROR) {
					completePartitions = 0;
					// Check if any partition file was selected.
					for (int i = 0; i < getMTDPartitions().length; i++) {
						if (getMTDPartitions()[i].isUpdate()) {
							if (getMTDPartitions()[i].getFile().compareTo("") != 0) {
								completePartitions++;
							}
						}
					}
					if (completePartitions == 0) {
						severity = IMessageProvider.ERROR;
					}
				}
				enableButton(ID_UPDATE_BUTTON, severity != IMessageProvider.ERROR);
			}
		});
		
		// Toggles the advanced options group below the table and swaps its own label and tooltip
		// on each click.
		final Button advancedOptionsButton = new Button(informationArea, SWT.PUSH | SWT.LEFT);
		advancedOptionsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		advancedOptionsButton.setText("Show Advanced Options >>");
		advancedOptionsButton.setToolTipText("Show advanced options area");
		advancedOptionsButton.setEnabled(true);

		advancedOptionsButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {		
				// The group is rebuilt on every show and disposed on hide. Its state survives
				// because the check boxes read and write the flag fields.
				if (advancedOptionsArea == null) {
					advancedOptionsArea = addAdvancedOptionsArea(informationArea);
					advancedOptionsButton.setText("<< Hide Advanced Options");
					advancedOptionsButton.setToolTipText("Hide advanced options area");
				} else {
					advancedOptionsArea.dispose();
					advancedOptionsArea = null;
					advancedOptionsButton.setText("Show Advanced Options >>");
					advancedOptionsButton.setToolTipText("Show advanced options area");
				}
				informationArea.layout();
			}
		});
	}

	/**
	 * Creates "Advanced Options" area.
	 * 
	 * @param parent the element to be used as a parent.
	 * @return the "Advanced Options" area created.
	 */
	private Control addAdvancedOptionsArea(Composite parent) {
		// Create parent group
		Group options = new Group(parent, SWT.NO_RADIO_GROUP);
		options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		options.setText("Advanced Options");
		// Three equal columns, so the six check boxes form two rows.
		options.setLayout(new GridLayout(3, true));
		
		final Button completeEraseButton = createCheckButton(options, "Complete erase");
		completeEraseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		// Each box starts from its flag field and writes straight back to it on every click.
		// getModifiers reads only the fields.
		completeEraseButton.setSelection(erase);
		completeEraseButton.addSelectionListener(new SelectionAdapter() {					
					public void widgetSelected(SelectionEvent e) {
						erase = completeEraseButton.getSelection();
					}
		});
		
		final Button verifyCopyingButton = createCheckButton(options, "Verify copying");
		verifyCopyingButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		verifyCopyingButton.setSelection(verify);
		verifyCopyingButton.addSelectionListener(new SelectionAdapter() {					
					public void widgetSelected(SelectionEvent e) {
						verify = verifyCopyingButton.getSelection();
					}
		});
		
		final Button rebootButton = createCheckButton(options, "Reboot when finished");
		rebootButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		rebootButton.setSelection(reboot);
		rebootButton.addSelectionListener(new SelectionAdapter() {					
					public void widgetSelected(SelectionEvent e) {
						reboot = rebootButton.getSelection();
					}
		});
		
		final Button transferButton = createCheckButton(options, "Transfer to RAM");
		transferButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		transferButton.setSelection(transfer);
		transferButton.addSelectionListener(new SelectionAdapter() {					
					public void widgetSelected(SelectionEvent e) {
						transfer = transferButton.getSelection();
					}
		});
		
		final Button forceButton = createCheckButton(options, "No image type check");
		forceButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		forceButton.setSelection(force);
		forceButton.addSelectionListener(new SelectionAdapter() {					
					public void widgetSelected(SelectionEvent e) {
						force = forceButton.getSelection();
						// Ticking this box also turns on erase and ticks its box. Unticking it
						// leaves erase as it is.
						if (force) {
							erase = force;
							completeEraseButton.setSelection(erase);
						}
					}
		});
		
		final Button checksumButton = createCheckButton(options, "Compute checksum");
		checksumButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		checksumButton.setSelection(checksum);
		checksumButton.addSelectionListener(new SelectionAdapter() {					
			public void widgetSelected(SelectionEvent e) {
				checksum = checksumButton.getSelection();
			}
		});
		return options;
	}
	
	@Override
	protected void initializeContent() {		
	}
	
	@Override
	protected boolean canHandleShellCloseEvent() {
		// Blocks closing the shell through the close box while an update is running.
		return !isUpdating;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		Font font = parent.getFont();
        Composite composite = new Composite(parent, SWT.NONE);
		
		// Two columns: the hidden progress area and, from super.createButtonBar, the buttons.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setFont(font);
		
		Composite monitorComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		monitorComposite.setLayout(layout);
        monitorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/*
		 * Create the progress monitor.
		 */
		GridLayout pmLayout = new GridLayout();
		// aboutToStart and stopped show and hide this part by toggling its parent,
		// monitorComposite.
		fProgressMonitorPart = new ProgressMonitorPart(monitorComposite, pmLayout);
		fProgressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fProgressMonitorPart.setFont(font);
		
		// The progress monitor is only shown while an operation runs
		monitorComposite.setVisible(false);
		return super.createButtonBar(composite);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{	
		// Update starts disabled. The table listener enables it once a valid selection exists.
		// Exit is the default button.
		createButton(parent, ID_UPDATE_BUTTON, UPDATE_LABEL, false);
		enableButton(ID_UPDATE_BUTTON, false);
		createButton(parent, ID_EXIT_BUTTON, EXIT_LABEL, true);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ID_UPDATE_BUTTON) {
			// handleUpdate runs synchronously, so the flag covers the whole transfer and update.
			isUpdating = true;
			handleUpdate();
			isUpdating = false;
		} else if (buttonId == ID_EXIT_BUTTON) {
			handleExit();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	protected void handleExit() {
		// A failed disconnect shows an error but does not stop the dialog from closing.
		if (launcher != null && !launcher.disconnect()) {
			MessageDialog.openError(getShell(), "Update Flash", launcher.getErrorMessage());
		}
		super.cancelPressed();
	}

	protected void handleShellCloseEvent() {
		// The close box takes the same path as the Exit button, including disconnecting.
		handleExit();
	}

	protected void handleUpdate() {
		String updateCommand;
		
		// Both buttons stay disabled until the update ends. They are re-enabled only on the
		// failure path or, at the end, if the dialog is still visible.
		enableButton(ID_UPDATE_BUTTON, false);
		enableButton(ID_EXIT_BUTTON, false);
		if (!transferImages()) {
			showError("Error while transferring images.");
			enableButton(ID_UPDATE_BUTTON, true);
			enableButton(ID_EXIT_BUTTON, true);
			return;
		}

		updateCommand = getUpdateCommand();
		
		if (LxUiPlugin.getDefault().isDebugging())
			System.out.println("update command: " + updateCommand);
		
		if (updateCommand != null) {
			JavaTelnet telnet = null;
			try {
				// The update runs on its own telnet session to the launcher's host, port and
				// prompt. Each newCommand call waits for the given text, with a timeout of
				// launcher.getTimeOut() multiplied by 1000.
				telnet = new JavaTelnet(launcher.getIP(), launcher.getPort(), launcher.getPrompt());
				
				// With a login, the session waits for " login:", sends the login and waits for
				// "Password:", then sends the password and waits for the prompt. Without a login,
				// it only waits for the prompt.
				if (launcher.requiresLoginPassword()) {
					telnet.newCommand(null, " login:", launcher.getTimeOut() * 1000);
					telnet.newCommand(launcher.getLogin(), "Password:", launcher.getTimeOut() * 1000);
					telnet.newCommand(launcher.getPassword(), launcher.getPrompt(), launcher.getTimeOut() * 1000);
				} else {
					telnet.newCommand(null, launcher.getPrompt(), launcher.getTimeOut() * 1000);
				}
				
				Shell progressShell = new Shell();
				// Returns the progress dialog's close result. When it is true, this dialog closes
				// after the cleanup below.
				boolean close = progressMonitor(progressShell, telnet, updateCommand, getMTDPartitions());
				progressShell.dispose();
				// Images are removed from the target only when reboot is off.
				if (!reboot)
					deleteUpdatedFiles();
				if (!remoteTransfer.useNFSTransfer()) {
					// Restores the original tmpfs size only when copyPartitionImages actually
					// remounted it (available < needed). It is skipped when the target is
					// rebooting or the launcher is no longer connected.
					if (totalTmpSize > 0 && availableTmpSize < totalKToUpload && !reboot && launcher != null && launcher.isConnected()) {
						launcher.sendCommand(MOUNT_COMPLETE_CMD + totalTmpSize + MOUNT_SIZE_TYPE + " " + TMP_DIR);
						launcher.disconnect();
					}
				}

                // Reset cached information of previous upload (size of /tmp was possibly modified)
				totalKToUpload = 0;
				// -1 makes the totalTmpSize > 0 checks fail until df is read again.
				availableTmpSize = -1;
				totalTmpSize = -1;
				usedTmpSize = -1;
				
				telnet.disconnect();
				telnet = null;
				if (close) {
					if (getShell() != null && !getShell().isDisposed()) {
						close();
					}
				}
			} catch ( NoRouteToHostException e ) {
				showError("Error while establishing connection with the target device: No route to target device: " + launcher.getIP());
			} catch ( ConnectException e ) {
				showError("Error while establishing connection with the target device: Unable to connect to target device");
			} catch ( UnknownHostException e ) {
				showError("Could not find IP: " + launcher.getIP());
			} catch ( SocketTimeoutException e ) {
				showError("Connect timed out: " + launcher.getIP());
			} catch ( TelnetTimeOutException e ) {
				showError("Time out. Check target connection or current remote configuration: " + launcher.getIP());
			} catch (IOException e) {
				showError("Error while establishing connection with the target device: " + launcher.getIP() + "@" + launcher.getPort() + "\n" + e.getMessage());
				LxUiPlugin.logError("IOException while connecting with the target device " + launcher.getIP() + "@" + launcher.getPort(), e);
			} finally {
				// telnet is still non-null here only when an exception came after it was created,
				// since the normal path disconnects it and sets it to null.
				if (telnet != null) {
					try {
						telnet.disconnect();
					} catch (Exception ex) {
					}
				}
			}
		} else {
			showError("Update flash process cannot be started: Verify the Update Flash dialog configuration.");
		}
		
		// After close() the shell is no longer visible, so the buttons are left alone.
		if (isVisible()) {
			enableButton(ID_UPDATE_BUTTON, true);
			enableButton(ID_EXIT_BUTTON, true);
		}
	}

	/**
	 * @param shell parent shell.
	 * @param telnet current telnet set up to connect with the target.
	 * @param cmd update command.
	 * @param partitionList partition list.
	 * @return true if all update operations were finished successfully, false otherwise.
	 */
	public boolean progressMonitor(Shell shell, JavaTelnet telnet, String cmd, MTDPartition[] partitionList) {
		// The dialog is created, then its run method is started on a separate thread before open
		// is called. The thread talks to the target while the dialog shows progress.
		UpdateProgressDialog updateProgressDialog = new UpdateProgressDialog(shell, "Update progress", "Updating flash ...",
				"", IMessageProvider.NONE, cmd, telnet, partitionList);		
		updateProgressDialog.create();
		
		Thread thread = new Thread(updateProgressDialog);
		thread.start();
		updateProgressDialog.open();
		
		return updateProgressDialog.getClose();
	}

	/**
	 * Written by the forked runnable and read by transferImages after run returns.
	 */
	boolean transferError = false;
	
	/**
	 * Returns true if all images are successfully transferred, false otherwise.
	 * @return true if all images are successfully transferred, false otherwise.
	 */
	private boolean transferImages() {
		try {
			// Forked and not cancelable. While the dialog is visible, progress goes to the
			// in-dialog monitor.
			run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					transferError = false;
					
					int total = 0;
					for (int i=0; i<getMTDPartitions().length; i++) {
						if (getMTDPartitions()[i].isUpdate()) {
							if (getMTDPartitions()[i].getFile().compareTo("") != 0) {
								total++;
							}
						}
					}
					// Allows 100 ticks per selected image plus 3. One tick is used at once so the
					// bar shows movement.
					monitor.beginTask("Transferring images ...", total*100+3);
					monitor.worked(1);
					// The runnable is on a worker thread, so repainting the shell before the long
					// copy must go through the display thread.
					LxnetesPlugin.getStandardDisplay().syncExec(new Runnable() {
						public void run() {
							getShell().update();
						}
					});
					transferError = !copyPartitionImages(monitor);
					if (transferError)
						monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			LxUiPlugin.logError("Error while transferring images.", e);
			transferError = true;
		} catch (InterruptedException e) {
			LxUiPlugin.logError("Error while transferring images.", e);
			transferError = true;
		}
		return !transferError;
	}

	/**
	 * Show an error dialog with the specified message.
	 * @param message the message to be shown.
	 */
	private void showError(final String message) {
		// Parented to the active shell and titled with this dialog's shell text. The image
		// transfer calls it from its forked thread, so it opens in the UI thread.
		LxUiPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(LxUiPlugin.getStandardDisplay().getActiveShell(), getShell().getText(), message);
			}
		});
	}
	
	@Override
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.UPDATE_FLASH_DIALOG_SECTION";
	}

	/**
	 * Returns banner image.
	 * @return banner image in a Image object.
	 */
	protected Image getBannerImage() {
		// Created once and cached in fBannerImage. It stays null if the icon descriptor cannot be
		// found.
		if (fBannerImage == null) {
			ImageDescriptor descriptor= LxUiPlugin.getImageDescriptor("icons/full/wizban/update_flash_wiz.gif"); //$NON-NLS-1$
			if (descriptor != null)
				fBannerImage= descriptor.createImage();
		}
		return fBannerImage;
	}

	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		// While the dialog is visible, the runnable runs in a ModalContext tied to the in-dialog
		// progress part, and stopped always undoes aboutToStart. Otherwise it uses the workbench
		// progress service, which is the only path that honours cancelable.
		if (isVisible()) {
			Object state = aboutToStart();
			try {
				ModalContext.run(runnable, fork, fProgressMonitorPart, getShell().getDisplay());
			} finally {
				stopped(state);
			}
		} else {
			PlatformUI.getWorkbench().getProgressService().run(fork, cancelable, runnable);
		}
	}
	
	/**
	 * About to start a long running operation. Shows the progress
	 * monitor and the busy cursor.
	 *
	 * @return the saved UI state
	 */
	private Object aboutToStart() {
		// No UI state is actually saved. The returned value is always null, and stopped ignores
		// it.
		Map<?, ?> savedState = null;
		if (getShell() != null) {
			Display display = getShell().getDisplay();
			// Both cursors are created only when a shell exists. stopped disposes them under the
			// same check, so the two calls must be paired.
			waitCursor = new Cursor(display, SWT.CURSOR_WAIT);
			setDisplayCursor(waitCursor);
			arrowCursor = new Cursor(display, SWT.CURSOR_ARROW);
			fProgressMonitorPart.getParent().setVisible(true);
		}
		return savedState;
	}
	
	/**
	 * A long running operation was stopped either by user input or by
	 * normal end. Hides the progress monitor and restores the cursor.
	 *
	 * @param savedState the saved UI state as returned by <code>aboutToStart</code>
	 * @see #aboutToStart
	 */
	private void stopped(Object savedState) {	
		if (getShell() != null) {
			fProgressMonitorPart.getParent().setVisible(false);
			setDisplayCursor(null);
			// Disposing also clears the fields, so each run gets fresh cursors.
			waitCursor.dispose();
			waitCursor = null;
			arrowCursor.dispose();
			arrowCursor = null;
		}
	}
	
	/**
	 * Returns true if the dialog shell exists and is visible.
	 * @return true if the dialog shell exists and is visible.
	 */
	private boolean isVisible() {
		if (getShell() != null) {
			if (getShell().isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the shell's cursor to the provided one. This method is used to
	 * show the busy cursor while the dialog is performing a long running operation.	 
	 * @param cursor the cursor to be set
	 */
	private void setDisplayCursor(Cursor cursor) {
		// Applies the cursor to every shell of the display, not just this dialog. Passing null
		// restores each shell's default cursor.
		Shell[] shells = getShell().getDisplay().getShells();
		for (int i = 0; i < shells.length; i++)
			shells[i].setCursor(cursor);
	}
}
