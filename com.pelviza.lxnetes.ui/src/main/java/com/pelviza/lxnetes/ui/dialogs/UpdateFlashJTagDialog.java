package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.gdb.GDBCommandLauncher;
import com.pelviza.lxnetes.gdb.GDBUtils;
import com.pelviza.lxnetes.internal.ui.flasher.FlashCommand;
import com.pelviza.lxnetes.internal.ui.flasher.FlashImageTypes;
import com.pelviza.lxnetes.internal.ui.flasher.FlashImageUtils;
import com.pelviza.lxnetes.internal.ui.flasher.FlashPlatforms;
import com.pelviza.lxnetes.internal.ui.flasher.FlashSector;
import com.pelviza.lxnetes.internal.ui.flasher.FlashTargetHandler;
import com.pelviza.lxnetes.internal.ui.flasher.FlasherUtils;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.LxnetesUIImages;
import com.pelviza.lxnetes.utils.FileUtils;
import com.pelviza.workbench.core.Hexadecimal;
import com.pelviza.workbench.ui.Dialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.utils.spawner.Spawner;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class UpdateFlashJTagDialog extends Dialog {
	
	// CONSTANTS.
	public static final int WIDTH = 530;
	public static final int HEIGHT = 840;
	public static final int MINIMUM_WIDTH = 530;
	public static final int MINIMUM_HEIGHT = 840;
	public static final int TIMEOUT = 500;

	/**
	 * These are above JFace's IDialogConstants.CLIENT_ID (1024), so they do not collide with the
	 * standard buttons left to super.buttonPressed.
	 */
	protected static final int ID_EXIT_BUTTON = 1025;
	protected static final int ID_UPDATE_BUTTON = 1026;
	
	protected static final String EXIT_LABEL = "Exit";
	protected static final String START_LABEL = "Start";
	
	/**
	 * "0x" plus one to eight hex digits, so ten characters at most, which is why the address
	 * fields use setTextLimit(10). "0x40000" matches; "40000" and "0X40000" do not.
	 */
	private static final String ADDRESS_PATTERN = "0x[0-9a-fA-F]{1,8}";
	/**
	 * Digits only, with no sign, spaces or hex prefix, so a partition size is always written as
	 * decimal bytes.
	 */
	private static final String INTEGER_PATTERN = "[0-9]+";
	
	// VARIABLES.
	private Button update;
	private Button exit;
	
	private Button ubootButton;
	private Button kernelButton;
	private Button rootfsButton;
	private Button programOnly;
	private Button programAndVerify;
	private Button verifyOnly;
	
	private Label flashImagesLabel;
	
	/**
	 * These defaults match the preselected Program and Verify radio button.
	 */
	private Boolean program = true;
	private Boolean verifyAfterFlash = true;
	
	private String selectedPlatform;
	private String ubootPath;
	private String ubootAddress;
	private String kernelPath;
	private String kernelAddress;
	private String rootfsPath;
	private String rootfsAddress;
	private String rootfsPartitionSize;
	
	private boolean working = false;
	/**
	 * validatePage is skipped while this is set, because it reads the update button and text
	 * fields that may not exist yet during construction.
	 */
	private boolean filling = false;
	
	private Cursor waitCursor = new Cursor(LxUiPlugin.getStandardDisplay(), SWT.CURSOR_WAIT);
	private Cursor arrowCursor = new Cursor(LxUiPlugin.getStandardDisplay(), SWT.CURSOR_ARROW);
	private UpdateFlashJTagDialog dialog = this;
	
	private Combo platforms;
	private Text ubootText;
	private Text ubootAddressText;
	private Text kernelText;
	private Text kernelAddressText;
	private Text rootfsText;
	private Text rootfsAddressText;
	private Text rootfsPartitionSizeText;
	
	private File ubootImage;
	private File kernelImage;
	private File rootfsImage;
	
	private ProgressMonitorPart fProgressMonitorPart;
	
	/**
	 * Creates a new 'UpdateFlashJTagDialog' instance.
	 * 
	 * <p>This dialog allows the user to update the on-board
	 * flash memory of the different Digi platforms using
	 * a JTag connection.</p>
	 * 
	 * @param parent Reference to the parent shell.
	 * @param pageName  Text for the title of the dialog.
	 * @param title  Main title of the dialog.
	 * @param windowTitle  Window title.
	 * @param windowDescription  Window description.
	 * @param titleImage  Title image.
	 */
	public UpdateFlashJTagDialog(Shell parent, String pageName, String title, String windowTitle, int titleImage) {		
		super(parent, pageName, title, windowTitle, titleImage);
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		// With this off, open() returns at once instead of running an event loop until the dialog
		// closes.
		setBlockOnOpen(false);
	}
	
	/**
	 * @see com.pelviza.workbench.ui.Dialog#addContent(org.eclipse.swt.widgets.Composite)
	 */
	protected void addContent(Composite parent) {
		//Set the title image.
		super.setTitleImage(getBannerImage());
		filling = true;
		
		// Main composite for the dialog.
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainLayout.marginHeight = 5;
		mainLayout.marginWidth = 5;
		mainLayout.makeColumnsEqualWidth = true;
		main.setLayout(mainLayout);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Create composite for the board to flash selection.
		createPlatformGroup(main);
		
		// Create composite for the images to flash inputs.
		createImagesGroup(main);
		
		// Create composite for the program options.
		createFlashOptionsGroup(main);
		
		// Create composite for the monitor progress.
		createProgressMonitorGroup(main);
		
		fillPlatforms();
		filling = false;
		main.layout();
	}
	
	/**
	 * Creates the images selection group.
	 *   
	 * @param parent Parent component.
	 */
	private void createImagesGroup(Composite parent) {
		Group images = new Group(parent, SWT.NONE);
		images.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		images.setText("Select the image to flash");
		GridLayout layout = new GridLayout(1, false);
		images.setLayout(layout);
		
		flashImagesLabel = new Label(images, SWT.WRAP);
		flashImagesLabel.setText("Select the image(s) to be flashed in the remote device. You can " +
				"either flash \"bootloader\", \"kernel\", \"rootfs\" image or all of them.\n");
		flashImagesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		// U-Boot image.
		createUbootGroup(images);
		
		// Kernel image.
		createKernelGroup(images);
		
		// Rootfs image.
		createRootfsGroup(images);
	}
	
	/**
	 * Creates the U-Boot image groups.
	 * 
	 * @param parent Parent component.
	 */
	private void createUbootGroup(Composite parent) {
		// U-Boot settings group.
		Group ubootGroup = new Group(parent, SWT.NONE);
		ubootGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		ubootGroup.setText("U-Boot image");
		ubootGroup.setLayout(new GridLayout(3, false));
		
		// U-Boot bootloader selection.
		Dialog.createLabel(ubootGroup, "U-Boot image: ");
		ubootText = Dialog.createTextField(ubootGroup);
		ubootText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				ubootPath = ubootText.getText();
				// The address field is usable only while an image path is entered. enableWidgets
				// applies the same rule after a run.
				ubootAddressText.setEnabled(ubootText.getText().length() > 0);
				validatePage();
			}
		});
		
		ubootButton = createButton(ubootGroup, "Select...");
		ubootButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButtonPressed(FlashImageTypes.IMAGE_UBOOT);
				validatePage();
			}
		});
		
		// U-Boot flash address.
		Dialog.createLabel(ubootGroup, "Flash address: ");
		ubootAddressText = Dialog.createTextField(ubootGroup);
		ubootAddressText.setEnabled(false);
		ubootAddressText.setTextLimit(10);
		ubootAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				ubootAddress = ubootAddressText.getText();
				validatePage();
			}
		});
	}
	
	/**
	 * Creates the kernel image group.
	 * 
	 * @param parent Parent component.
	 */
	private void createKernelGroup(Composite parent) {
		// Kernel settings group.
		Group kernelGroup = new Group(parent, SWT.NONE);
		kernelGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		kernelGroup.setText("Kernel image");
		kernelGroup.setLayout(new GridLayout(3, false));
		
		// Kernel image selection.
		Dialog.createLabel(kernelGroup, "Kernel image: ");
		kernelText = Dialog.createTextField(kernelGroup);
		kernelText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				kernelPath = kernelText.getText();
				kernelAddressText.setEnabled(kernelText.getText().length() > 0);
				validatePage();
			}
		});
		
		kernelButton = createButton(kernelGroup, "Select...");
		kernelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButtonPressed(FlashImageTypes.IMAGE_KERNEL);
				validatePage();
			}
		});
		
		// Kernel flash address.
		Dialog.createLabel(kernelGroup, "Flash address: ");
		kernelAddressText = Dialog.createTextField(kernelGroup);
		kernelAddressText.setEnabled(false);
		kernelAddressText.setTextLimit(10);
		kernelAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				kernelAddress = kernelAddressText.getText();
				validatePage();
			}});
	}
	
	/**
	 * Creates the rootfs image group.
	 * 
	 * @param parent Parent component.
	 */
	private void createRootfsGroup(Composite parent) {
		// Rootfs settings group.
		Group rootfsGroup = new Group(parent, SWT.NONE);
		rootfsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		rootfsGroup.setText("Rootfs image");
		rootfsGroup.setLayout(new GridLayout(3, false));
		
		// Rootfs image selection.
		Dialog.createLabel(rootfsGroup, "Rootfs image: ");
		rootfsText = Dialog.createTextField(rootfsGroup);
		rootfsText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				rootfsPath = rootfsText.getText();
				rootfsAddressText.setEnabled(rootfsText.getText().length() > 0);
				// The partition size follows the same enable rule as the rootfs address.
				rootfsPartitionSizeText.setEnabled(rootfsText.getText().length() > 0);
				validatePage();
			}
		});
		
		rootfsButton = createButton(rootfsGroup, "Select...");
		rootfsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButtonPressed(FlashImageTypes.IMAGE_ROOTFS);
				validatePage();
			}
		});
		
		// Rootfs flash address.
		Dialog.createLabel(rootfsGroup, "Flash address: ");
		rootfsAddressText = Dialog.createTextField(rootfsGroup);
		rootfsAddressText.setEnabled(false);
		rootfsAddressText.setTextLimit(10);
		rootfsAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				rootfsAddress = rootfsAddressText.getText();
				validatePage();
			}});
		
		Dialog.createSpace(rootfsGroup);
		
		// Rootfs partition size group.
		Group rootfsSizeGroup = new Group(rootfsGroup, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		rootfsSizeGroup.setLayout(layout);
		rootfsSizeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		rootfsSizeGroup.setText("Rootfs partition size");
		
		Label descriptionLabel = new Label(rootfsSizeGroup, SWT.WRAP);
		descriptionLabel.setText("Specify the rootfs partition size in bytes that will be erased " +
				"before flashing the new image. If a size of \"0\" is specified, all the flash will be " +
				"erased starting at the rootfs flash address.");
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		
		// Rootfs partition size selection.
		Dialog.createLabel(rootfsSizeGroup, "Partition size: ");
		rootfsPartitionSizeText = Dialog.createTextField(rootfsSizeGroup);
		rootfsPartitionSizeText.setEnabled(false);
		rootfsPartitionSizeText.setTextLimit(10);
		rootfsPartitionSizeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				rootfsPartitionSize = rootfsPartitionSizeText.getText();
				validatePage();
			}});
		
		Label bytesLabel = new Label(rootfsSizeGroup, SWT.NONE);
		bytesLabel.setText(" bytes");
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.widthHint = 100;
		bytesLabel.setLayoutData(data);
	}
	
	/**
	 * Creates the platform selection group.
	 *   
	 * @param parent Parent component.
	 */
	private void createPlatformGroup(Composite parent) {
		Group options = new Group(parent, SWT.NONE);
		options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		options.setText("Settings");
		options.setLayout(new GridLayout(5, false));
		
		// Target platform option.
		Dialog.createLabel(options, "Target Platform: ");
		platforms = Dialog.createCombo(options, SWT.DROP_DOWN | SWT.READ_ONLY);
		platforms.setEnabled(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.widthHint = 250;
		platforms.setLayoutData(data);
		platforms.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectedPlatform = FlashPlatforms.getShortName(platforms.getText());
				updateFlasheraddresses();
				validatePage();
			}
		});
		platforms.setEnabled(true);
		platforms.setVisibleItemCount(8);
		
		Dialog.createSpace(options);
	}
	
	/**
	 * Creates the flash options group.
	 * 
	 * @param parent Parent component.
	 */
	private void createFlashOptionsGroup(Composite parent) {
		Group programOptions = new Group(parent, SWT.NONE);
		programOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		programOptions.setText("Program Options");
		programOptions.setLayout(new GridLayout(1, false));
		
		programOnly = Dialog.createRadioButton(programOptions, "Program Only");
		programOnly.setSelection(false);
		programOnly.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				program = true;
				verifyAfterFlash = false;
				validatePage();
			}
		});
		
		programAndVerify = Dialog.createRadioButton(programOptions, "Program and Verify");
		programAndVerify.setSelection(true);
		programAndVerify.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				program = true;
				verifyAfterFlash = true;
				validatePage();
			}
		});
		
		verifyOnly = Dialog.createRadioButton(programOptions, "Verify Only");
		verifyOnly.setSelection(false);
		verifyOnly.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				program = false;
				verifyAfterFlash = true;
				validatePage();
			}
		});
	}
	
	/**
	 * Creates a progress monitor to show the work progress.
	 * 
	 * @param parent Parent component.
	 */
	private void createProgressMonitorGroup(Composite parent) {
		Composite pm = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		pm.setLayout(layout);
		pm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		GridLayout pmLayout = new GridLayout();
		// The part is not initially visible.
		fProgressMonitorPart = new ProgressMonitorPart(pm, pmLayout);
		fProgressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fProgressMonitorPart.setFont(parent.getFont());
		pm.setVisible(false);
	}
	
	/**
	 * @see com.pelviza.workbench.ui.Dialog#initializeContent()
	 */
	protected void initializeContent() {
		// The dialog must be on top.
		getShell().addShellListener(new ShellListener() {
			public void shellActivated(ShellEvent e) {}
			public void shellClosed(ShellEvent e) {}
			// Any loss of focus immediately reactivates and reshows the shell, so the dialog stays
			// in front of other windows.
			public void shellDeactivated(ShellEvent e) {
				getShell().setActive();
				getShell().setVisible(true);
				makeDialogVisible();
			}
			public void shellDeiconified(ShellEvent e) {}
			public void shellIconified(ShellEvent e) {}
		});
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == ID_UPDATE_BUTTON) {
			// While working is true, handleExit ignores both the Exit button and shell-close
			// requests, so the dialog cannot be closed during a flash.
			working = true;
			handleUpdate();
			working = false;
		} else if (buttonId == ID_EXIT_BUTTON) {
			handleExit();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The update button must exist before updateFlasheraddresses runs. Filling the address
		// fields fires their modify listeners, which call validatePage and use the button.
		update = createButton(parent, ID_UPDATE_BUTTON, START_LABEL, false);
		enableButton(ID_UPDATE_BUTTON, false);
		exit = createButton(parent, ID_EXIT_BUTTON, EXIT_LABEL, true);
		
		// Selecting an item programmatically in fillPlatforms does not fire the combo's selection
		// listener. The platform short name and its stored addresses are therefore loaded here.
		selectedPlatform = FlashPlatforms.getShortName(platforms.getText());
		updateFlasheraddresses();
		
		validatePage();
	}
	
	/**
	 * @see com.pelviza.workbench.ui.Dialog#handleShellCloseEvent()
	 */
	protected void handleShellCloseEvent() {
		handleExit();
	}
	
	/**
	 * Invoked when the exit button is clicked.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void handleExit() {
		if (!working)
			super.cancelPressed();
	}
	
	/**
	 * Invoked when the update button is clicked.
	 */
	protected void handleUpdate() {
		// Disable all the widgets and show the process in progress.
		disableWidgets();
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Set a work total.
				int ticks = calculateWorkingTicks();
				if (program)
					monitor.beginTask("Flash process started", ticks);
				else
					monitor.beginTask("Verify process started", ticks);
				
				// Check images.
				if (!imagesExist()) { // Images do not exist.
					// Early returns skip monitor.done() and the reset of working. Both are still
					// covered, because stopped() and buttonPressed run once the runnable ends,
					// whatever the outcome.
					enableWidgets();
					return;
				}
				
				// Swap images to better flash.
				monitor.subTask("Swapping images...");
				if (!swapImages()) { // Error swapping images.
					enableWidgets();
					return;
				} else {
					monitor.worked(10);
				}
				
				// Create flasher image and Gdb Init file.
				monitor.subTask("Configuring debugger...");
				if (!FlasherUtils.copyFlasherImage(selectedPlatform)) { // Not able to copy the flasher image.
					showError("Error starting update flash process", "Could not copy platform flasher image.");
					enableWidgets();
					return;
				} else {
					monitor.worked(10);
				}
				
				File gdbInitFile = FlasherUtils.getPlatformGDBInitFile(selectedPlatform);
				if (gdbInitFile == null) {
					showError("Error starting update flash process", "Could not setup selected platform GDB Init files.");
					enableWidgets();
					return;
				} else {
					monitor.worked(10);
				}
				
				// Launch debugger.
				GDBCommandLauncher launcher = new GDBCommandLauncher(selectedPlatform, gdbInitFile);
				if (!launcher.start()) {
					showError("Error launching debugger", launcher.getErrorMessage());
					launcher.disconnect();
					enableWidgets();
					return;
				} else {
					monitor.worked(10);
				}
				
				// Sleep 6 seconds to make sure the flasher has been launched.
				if (program)
					monitor.subTask("Launching flasher application...");
				else
					monitor.subTask("Launching verify application...");
				resume(launcher);
				sleep(6000);
				monitor.worked(30);
				
				// Flash the images to the remote device.
				final boolean success;
				try {
					FlashTargetHandler flashHandler = new FlashTargetHandler(launcher, selectedPlatform);
					success = startFlashProcess(flashHandler, monitor);
				} catch (RuntimeException e) {
					launcher.disconnect();
					throw e;
				}
				
				// Reset the target before starting the execution.
				launcher.sendCommand("monitor reset");
				sleep(2000);
				
				// Continue processor execution.
				launcher.sendCommand("c");
				
				// Disconnect the launcher.
				launcher.disconnect();
				
				// Inform the user about the processes result.
				LxUiPlugin.getStandardDisplay().syncExec(new Runnable() {
					public void run() {
						// Beep the platform speakers.
						Display.getDefault().beep();
						
						// Show success message.
						if (!success)
							return;
						if (program && verifyAfterFlash)
							MessageDialog.openInformation(getShell(), "Flash and verify processes finished", "Flash and verify processes finished successfully!");
						else if (program)
							MessageDialog.openInformation(getShell(), "Flash process finished", "Flash process finished successfully!");
						else
							MessageDialog.openInformation(getShell(), "Verify process finished", "Verify process finished successfully!");
					}
				});
				
				// Done working.
				monitor.done();
				working = false;
				enableWidgets();
			}
		};
		
		// Run the process in background so the dialog does not block.
		try {
			// With fork set, ModalContext runs the work on another thread and keeps the UI event
			// loop running until it ends. This call therefore returns only after the whole flash,
			// and working stays true for that time.
			run(true, true, runnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			showError("Error during update flash process", String.valueOf(e.getTargetException()));
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * This method is responsible of validating all the inputs for the wizard. If something
	 * is missing or is invalid the update button will not be enabled. In case no errors 
	 * occur, the described message error will be cleared.
	 * 
	 * @see com.pelviza.workbench.ui.Dialog#validatePage()
	 */
	public void validatePage() {
		// If we are filling the contents we skip validation.
		if (filling)
			return;
		
		// Check the platform.
		if (platforms.getSelectionIndex() == -1) {
			setErrorMessage("Platform not valid.");
			update.setEnabled(false);
			// Each failed check disables Start and returns at the first problem, so only one error
			// message is shown at a time.
			return;
		}
		
		// Check the existence of at least one image.
		if ((ubootText.getText() == null || ubootText.getText().trim().equals("")) &&
			(kernelText.getText() == null || kernelText.getText().trim().equals("")) &&
			(rootfsText.getText() == null || rootfsText.getText().trim().equals(""))) {
			setErrorMessage("Please, select an image to flash.");
			update.setEnabled(false);
			platforms.setEnabled(true);
			return;
		}
		
		// Check the existence of the U-Boot image and the kernel image.
		if (ubootText.getText() != null && !ubootText.getText().trim().equals("")) {
			File image = new File(ubootText.getText());
			if (!image.exists()) {
				setErrorMessage("Selected U-Boot image does not exist.");
				update.setEnabled(false);
				return;
			}
			// Check the format of the U-Boot address.
			if(!validateAddress(ubootAddressText.getText())){
				setErrorMessage("U-Boot flash address is not valid.\n - Follow this pattern: 0x12345678 (Hex value)");
				update.setEnabled(false);
				return;
			}
		}
		
		if (kernelText.getText() != null && !kernelText.getText().trim().equals("")) {
			File image = new File(kernelText.getText());
			if (!image.exists()) {
				setErrorMessage("Selected Kernel image does not exist.");
				update.setEnabled(false);
				return;
			}
			// Check the format of the Kernel address.
			if(!validateAddress(kernelAddressText.getText())){
				setErrorMessage("Kernel flash address is not valid.\n - Follow this pattern: 0x12345678 (Hex value)");
				update.setEnabled(false);
				return;
			}
		}
		
		if(rootfsText.getText() != null && !rootfsText.getText().trim().equals("")) {
			File image = new File(rootfsText.getText());
			if(!image.exists()) {
				setErrorMessage("Selected Root File System image does not exist.");
				update.setEnabled(false);
				return;
			}
			// Check the format of the Rootfs address.
			if(!validateAddress(rootfsAddressText.getText())){
				setErrorMessage("Rootfs flash address is not valid.\n - Follow this pattern: 0x12345678 (Hex value)");
				update.setEnabled(false);
				return;
			}
			// Check the format of the Rootfs partition size.
			Pattern pattern = Pattern.compile(INTEGER_PATTERN);
			// The size must be digits even when it is "0", which means erasing from the rootfs
			// address to the end of the flash.
			Matcher m = pattern.matcher(rootfsPartitionSize);
			if(!m.matches()) {
				setErrorMessage("Rootfs partition size is not valid.");
				update.setEnabled(false);
				return;
			}
		}
		
		// Everything correct.
		setErrorMessage(null);
		update.setEnabled(true);
	}
	
	/**
	 * Checks the address pattern of the specified address.
	 * 
	 * @param address The address to check.
	 * @return <b>true</b> if <b>address</b> pattern is correct, <b>false</b> otherwise.
	 */
	private boolean validateAddress(String address) {
		Pattern pattern = Pattern.compile(ADDRESS_PATTERN);
		Matcher m = pattern.matcher(address);
		if (!m.matches())
			return false;
		else
			return true;
	}

	/**
	 * @see com.pelviza.workbench.ui.Dialog#getDialogSettingsSectionName()
	 */
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.ui.UPDATE_FLASH_JTAG_DIALOG_SECTION"; //$NON-NLS-1$
	}	
	
	/**
	 * Returns the banner image of the dialog, creating it the first time.
	 * 
	 * @return The banner image.
	 */
	protected Image getBannerImage() {
		if (fBannerImage == null) {
			final ImageDescriptor imageDescriptor = LxnetesUIImages.getImageDescriptor("IMG_UPDATE_FLASH_WIZARD");
			
			if (imageDescriptor != null)
				fBannerImage = imageDescriptor.createImage();
		}
		
		return fBannerImage;
	}

	
	/**
	 * Sets the current dialog visible.
	 */
	private void makeDialogVisible() {
		Display.getDefault().syncExec(new Runnable() {public void run(){
			dialog.getShell().setActive();
			dialog.getShell().setVisible(true);
		}});
	}
	
	/**
	 * This method is responsible of creating and handling the file
	 * browser when clicking on a 'select' button of the images groups.
	 * 
	 * <p>Firstly a new <b>FileDialog</b> is created and configured
	 * for the given image type. In case an image file is selected
	 * the corresponding <b>Text</b> will be filled with the file
	 * location.</p>
	 * 
	 * @param imageType Type of image that user must select.
	 */
	private void handleBrowseButtonPressed(FlashImageTypes imageType) {
		Shell browseShell = new Shell();
		FileDialog fDialog = new FileDialog(browseShell, SWT.OPEN);
		switch (imageType) {
		case IMAGE_UBOOT:
			fDialog.setText("Select the U-Boot image");
			// Only a path that still exists is prefilled; otherwise the file dialog opens at its
			// default location.
			if (ubootPath != null && ubootPath.length() > 0) {
				File f = new File(ubootPath);
				if (f.exists()) {
					fDialog.setFileName(ubootPath);
				}
			}
			break;
		case IMAGE_KERNEL:
			fDialog.setText("Select the Kernel image");
			if (kernelPath != null && kernelPath.length() > 0) {
				File f = new File(kernelPath);
				if (f.exists()) {
					fDialog.setFileName(kernelPath);
				}
			}
			break;
		case IMAGE_ROOTFS:
			fDialog.setText("Select the Rootfs image");
			if (rootfsPath != null && rootfsPath.length() > 0) {
				File f = new File(rootfsPath);
				if (f.exists()) {
					fDialog.setFileName(rootfsPath);
				}
			}
			break;
		default:
			break;
		}
		
		// Open dialog.
		String file = fDialog.open();
		browseShell.dispose();
		// If file selected
		if (file != null) {
			// Set the selected file to the wanted text field.
			switch (imageType) {
			case IMAGE_UBOOT:
				ubootText.setText(file);
				break;
			case IMAGE_KERNEL:
				kernelText.setText(file);
				break;
			case IMAGE_ROOTFS:
				rootfsText.setText(file);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Fills the platform combo.
	 */
	private void fillPlatforms() {
		//Add the different platform names to the combo box.
		platforms.setItems(FlashPlatforms.getCompatiblePlatformsCompleteNames());
		// On a read-only combo, setText only selects an existing item. If this platform is not in
		// the compatible list, nothing is selected and validatePage reports "Platform not valid."
		platforms.setText(FlashPlatforms.getCompleteName("cwme9210js"));
	}
	
	/**
	 * Updates the flash addresses.
	 */
	private void updateFlasheraddresses(){
		ubootAddressText.setText(FlashPlatforms.getStoredUBootAddress(selectedPlatform));
		kernelAddressText.setText(FlashPlatforms.getStoredKernelAddress(selectedPlatform));
		rootfsAddressText.setText(FlashPlatforms.getStoredRootfsAddress(selectedPlatform));
		rootfsPartitionSizeText.setText(FlashPlatforms.getStoredRootfsPartitionSize(selectedPlatform));
	}
	
	/**
	 * Suspends the GDB execution.
	 */
	private void suspend(GDBCommandLauncher launcher) {
		// Interrupting the GDB process halts the running target so its memory can be read. The 100
		// ms pause gives GDB time to stop before the next command reaches it.
		Spawner gdbSpawner = (Spawner) launcher.getProcess();
		gdbSpawner.interrupt();
		sleep(100);
	}
	
	/**
	 * Resumes the GDB execution.
	 */
	private void resume(GDBCommandLauncher launcher) {
		launcher.sendCommand("c", -1);
	}
	
	/**
	 * Disables all the dialog widgets.
	 */
	private void disableWidgets() {
		// Disable all the widgets.
		update.setEnabled(false);
		exit.setEnabled(false);
		ubootText.setEnabled(false);
		kernelText.setEnabled(false);
		rootfsText.setEnabled(false);
		ubootButton.setEnabled(false);
		kernelButton.setEnabled(false);
		rootfsButton.setEnabled(false);
		flashImagesLabel.setEnabled(false);
		platforms.setEnabled(false);
		programOnly.setEnabled(false);
		programAndVerify.setEnabled(false);
		verifyOnly.setEnabled(false);
		ubootAddressText.setEnabled(false);
		kernelAddressText.setEnabled(false);
		rootfsAddressText.setEnabled(false);
		rootfsPartitionSizeText.setEnabled(false);
	}
	
	/**
	 * Enables all the dialog widgets.
	 */
	private void enableWidgets() {
		// Called from both the worker thread and the UI thread, so the widget updates go through
		// syncExec.
		LxUiPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				exit.setEnabled(true);
				ubootText.setEnabled(true);
				kernelText.setEnabled(true);
				rootfsText.setEnabled(true);
				ubootButton.setEnabled(true);
				kernelButton.setEnabled(true);
				rootfsButton.setEnabled(true);
				flashImagesLabel.setEnabled(true);
				programOnly.setEnabled(true);
				programAndVerify.setEnabled(true);
				verifyOnly.setEnabled(true);
				platforms.setEnabled(true);
				// As in the modify listeners, the address and size fields are enabled only while
				// their image path is filled in. The Start button is left to validatePage.
				ubootAddressText.setEnabled(ubootText.getText().length() > 0);
				kernelAddressText.setEnabled(kernelText.getText().length() > 0);
				rootfsAddressText.setEnabled(rootfsText.getText().length() > 0);
				rootfsPartitionSizeText.setEnabled(rootfsText.getText().length() > 0);
				// And validate the page so in case something is not ok the update button must remain disabled.
				validatePage();
			}
		});
	}
	
	/**
	 * Waits until the target returns control.
	 * 
	 * @param flashHandler The handler that manages the flashing.
	 * @return <b>true</b> if target has control, <b>false</b> otherwise.
	 */
	private boolean waitUntilControl(FlashTargetHandler flashHandler) {
		// Retry budget for the polling loop below. Each retry sleeps 1000 + 300*divisor ms, so the
		// waits run 5500, 5200, and so on down to 1000 ms. Sixteen retries (divisor 15 down to 0)
		// add up to 52000 ms, plus the 100 ms pause inside each suspend.
		int divisor = 15;
		
		// Suspend to get the current value of the command buffer.
		suspend(flashHandler.getCommandLauncher());
		// The command buffer is read only while GDB holds the target halted. That is why every
		// read comes right after a suspend, and every retry resumes the target before waiting
		// again.
		if (flashHandler.readCommandBuff() == null) {
			// Error reading command buffer.
			showError("Error reading commands buffer.", flashHandler.getCommandLauncher().getErrorMessage());
			return false;
		}
		
		// Start waiting for the ESP to have control (we have exclusive access to data buffer).
		while (!flashHandler.espHasControl() && divisor >= 0) {
			// Resume execution.
			resume(flashHandler.getCommandLauncher());
			
			// Sleep a decreasing amount of time on each retry.
			sleep(1000 + 300*divisor);
			divisor--;
			
			// Suspend again.
			suspend(flashHandler.getCommandLauncher());
			if (flashHandler.readCommandBuff() == null) {
				// Error reading command buffer.
				showError("Error reading commands buffer.", flashHandler.getCommandLauncher().getErrorMessage());
				return false;
			}
		}
		
		// When every retry has been used without the target returning control, it lands here.
		if (!flashHandler.espHasControl()) {
			showError("Timeout.", "Timeout executing command.");
			return false;
		}
		
		return true;
	}
	
	private void waitForExecution(FlashCommand command) {
		// Durations come from FlashCommand.COMMANDS_DURATION, keyed by command id. A zero or
		// negative value skips the wait, because sleep returns at once for it.
		sleep(FlashCommand.COMMANDS_DURATION.get(command.getId()));
	}
	
	/**
	 * Tell the current thread to sleep for a given number of time.
	 * 
	 * @param time Time to sleep in milliseconds.
	 */
	private void sleep(int time) {
		if (time <= 0) {
			return;
		}
		// An interrupt ends the wait early and is not passed on, so callers cannot tell a
		// shortened wait from a full one.
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {}
	}
	
	/**
	 * Sends a command and checks if codes match.
	 * 
	 * @param handler The handler that contains sent commands.
	 * @param command The command to send.
	 * @param answer The expected answer to compare.
	 * @param extraSleep Extra sleep to wait after the command execution.
	 * 
	 * @return <b>true</b> if no error ocurred, <b>false</b> otherwise.
	 */
	private boolean sendCommand(FlashTargetHandler handler, FlashCommand command, FlashCommand answer, int extraSleep) {
		// The order matters. The command is written while the target is halted. The target is then
		// resumed to run it and left alone for the command's listed duration plus any extra sleep.
		// Finally it is polled until the ESP has control again, so the reply can be read.
		boolean success = handler.sendCommand(command, answer);
		if (!success) { // Error sending command.
			showError("Timeout.", "Timeout executing command " + FlashCommand.COMMAND_NAMES.get(command.getId()) + ". " +
					handler.getCommandLauncher().getErrorMessage());
			return false;
		}
		
		// Continue target execution.
		resume(handler.getCommandLauncher());
		waitForExecution(command);
		
		// Extra wait if requested.
		if (extraSleep > 0) {
			sleep(extraSleep);
		}
		
		// Wait for the target to return control.
		if (!waitUntilControl(handler)) { //Error waiting for response.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts the flash procedure to flash the image in the remote device.
	 * 
	 * @param handler Reference to the target handler.
	 * @param monitor Monitor to show progress.
	 * 
	 * @return <b>true</b> if flash process was successfully performed, <b>false</b> otherwise.
	 */
	private boolean startFlashProcess(FlashTargetHandler handler, IProgressMonitor monitor) {
		// First of all wait until the ESP gets control to have exclusive access to the data buffer.
		if (!waitUntilControl(handler))
			return false;
		
		// Get processor information and store it.
		monitor.subTask("Getting processor information...");
		if (!sendCommand(handler, handler.newGetProcessorIformationCommand(), null, 0))
			return false;
		if (!handler.processBuffer())
			return false;
		monitor.worked(30);
		
		// Get flash record table and store it.
		monitor.subTask("Getting target flash map...");
		if (!sendCommand(handler, handler.newGetFlashLayoutCommand(), null, 0))
			return false;
		handler.processBuffer();
		monitor.worked(30);
		
		// Now start the images sending.
		if (program) { // If we must program the remote flash with new images.
			if (!flashImagesAllAtOnce(handler, monitor)) {
				return false;
			}
		}
		
		// Now if needed check that written data matches what user provided.
		if (verifyAfterFlash && !verifyFlashedImages(handler, monitor)) {
			return false;
		}
		
		// All processes finished OK. Store new current flash addresses.
		if (ubootImage != null)
			saveImageFlashAddress(FlashImageTypes.IMAGE_UBOOT, selectedPlatform);
		// Like the U-Boot address above, each address is stored only after programming and
		// verifying both succeeded, so the saved defaults come from the last complete run.
		if (kernelImage != null)
			saveImageFlashAddress(FlashImageTypes.IMAGE_KERNEL, selectedPlatform);
		if (rootfsImage != null)
			saveImageFlashAddress(FlashImageTypes.IMAGE_ROOTFS, selectedPlatform);
		
		return true;
	}
	
	/**
	 * Auxiliary method to flash the different images sector by sector.
	 * Currently unused.
	 */
	@SuppressWarnings("unused")
	private boolean flashImagesSectorBySector(FlashTargetHandler handler, IProgressMonitor monitor) {
		// Allocate memory for the images to be flashed.
		monitor.subTask("Allocating memory for image...");
		if (!sendCommand(handler, handler.newAllocateMemoryCommand(handler.getFlashLayout().getMaxSectorSize()), null, 0))
			return false;
		if (!handler.processBuffer()) {
			showError("Could not allocate memory.", "Error: Could not allocate memory in target to start transfer.");
			return false;
		}
		monitor.worked(30);
		
		// Flash the images.
		if (!flashImageSectorBySector(ubootImage, handler, monitor, FlashImageTypes.IMAGE_UBOOT))
			return false;
		if (!flashImageSectorBySector(kernelImage, handler, monitor, FlashImageTypes.IMAGE_KERNEL))
			return false;
		if (!flashImageSectorBySector(rootfsImage, handler, monitor, FlashImageTypes.IMAGE_ROOTFS))
			return false;
		
		return true;
	}
	
	/**
	 * Auxiliary method to flash a simple image, sector by sector.
	 * Currently unused.
	 */
	@SuppressWarnings("unused")
	private boolean flashImageSectorBySector(File image, FlashTargetHandler handler, IProgressMonitor monitor, FlashImageTypes imageType) {
		// Nothing to do if there is no image.
		if (image == null)
			return true;
		
		boolean imageSent = false;
		long readBytes = 0;
		// Get the flash address of the image.
		String address = null;
		
		switch(imageType) {
		case IMAGE_UBOOT:
			address = ubootAddress;
			break;
		case IMAGE_KERNEL:
			address = kernelAddress;
			break;
		case IMAGE_ROOTFS:
			address = rootfsAddress;
			break;
		default:
			break;
		}
		
		int initialSector = handler.getAddressSector(address);
		int initialOffset = handler.getAddressSectorOffset(address);
		TreeMap<Integer, FlashSector> sectors = handler.getFlashLayout().getSectors();
		
		// Start flashing process.
		monitor.subTask("Flashing "+image.getName()+" "+0+"%");
		
		while (!imageSent) {
			if (readBytes >= image.length()) { // Image has been transferred completely.
				imageSent = true;
				break;
			}
			// Get the current sector.
			FlashSector sector = sectors.get(initialSector);
			if (sector == null) {
				showError("Error flashing image", "Error: Could not retrieve sector " + initialSector + " information.");
				return false;
			}
			
			// The first chunk fills the rest of the starting sector, and later chunks are whole
			// sectors. A start offset of 4096 into a 65536-byte sector gives a first chunk of
			// 61440 bytes.
			byte[] bytes = FileUtils.readBytes(image, sector.getsize()-initialOffset, (int)readBytes);
			initialOffset = 0;
			readBytes += bytes.length;
			
			// Load the line in RAM.
			File data = GDBUtils.createFileFromByteArray(bytes);
			handler.getCommandLauncher().loadFileToRam(Hexadecimal.valueOf(handler.getDataAddress()), data);
			
			// Send command.
			if (!sendCommand(handler, handler.newWriteSectorCommand(sector.getId(), 0, bytes.length, handler.getDataAddress(), 0), null, 0))
				return false;
			
			// Process buffer.
			if (!handler.processBuffer())
				return false;
			
			// Increase the sector to be writen and update the percentage of the image written in the monitor.
			initialSector += 1;
			
			int ticks = (int) ((bytes.length*100)/image.length());
			monitor.worked(ticks);
			int totalTicks = (int)((readBytes*100) / image.length());
			monitor.subTask("Flashing "+image.getName()+" "+totalTicks+"%");
		}
		// All ok.
		return true;
	}
	
	/**
	 * Auxiliary method to flash the different images.
	 * 
	 * @param handler The handler that manages the flashing.
	 * @param monitor Monitor to show progress.
	 * @return <b>true</b> if the images were flashed, <b>false</b> otherwise.
	 */
	private boolean flashImagesAllAtOnce(FlashTargetHandler handler, IProgressMonitor monitor) {
		// Allocate memory for the images to be flashed.
		monitor.subTask("Allocating memory for image...");
		
		// Get max size image to flash.
		int maxSize = 0;
		if (ubootImage != null)
			maxSize = Math.max(maxSize, (int)ubootImage.length());
		if (kernelImage != null)
			maxSize = Math.max(maxSize, (int)kernelImage.length());
		if (rootfsImage != null)
			maxSize = Math.max(maxSize, (int)rootfsImage.length());
		
		// Nothing to flash.
		if (maxSize == 0) {
			return true;
		}

		// maxSize is the largest selected image, so a buffer of that size would let every image go
		// in one write. flashImageAllAtOnce reads the size actually recorded and sends chunks when
		// it is smaller.
		if (!sendCommand(handler, handler.newAllocateMemoryCommand(maxSize), null, 0))
			return false;
		// Allocation counts as failed only when the reply cannot be processed and no allocated
		// size has been recorded.
		if (!handler.processBuffer() && handler.getAllocatedMemorySize() == -1) {
			showError("Could not allocate memory.", "Error: Could not allocate memory in target to start transfer.");
			return false;
		}
		monitor.worked(30);
		
		// Flash the images.
		if (!flashImageAllAtOnce(ubootImage, handler, monitor, FlashImageTypes.IMAGE_UBOOT))
			return false;
		if (!flashImageAllAtOnce(kernelImage, handler, monitor, FlashImageTypes.IMAGE_KERNEL))
			return false;
		if (!flashImageAllAtOnce(rootfsImage, handler, monitor, FlashImageTypes.IMAGE_ROOTFS))
			return false;
		
		return true;
	}
	
	/**
	 * Auxiliary method to flash a simple image in a single transfer, or in
	 * chunks of the allocated memory size if it does not fit.
	 * 
	 * @param image The image to flash.
	 * @param handler The handler that manages the flashing.
	 * @param monitor Monitor to show progress.
	 * @param imageType Type of the image.
	 * @return <b>true</b> if the image was flashed, <b>false</b> otherwise.
	 */
	private boolean flashImageAllAtOnce(File image, FlashTargetHandler handler, 
			IProgressMonitor monitor, FlashImageTypes imageType) {
		// Nothing to do if there is no image.
		if (image != null) {
			// Get the sectors of the flash.
			TreeMap<Integer, FlashSector> sectors = handler.getFlashLayout().getSectors();
			int maxSize = handler.getAllocatedMemorySize();
			boolean imageSent = false;
			
			String address = null;
			switch (imageType) {
			case IMAGE_UBOOT:
				address = ubootAddress;
				break;
			case IMAGE_KERNEL:
				address = kernelAddress;
				break;
			case IMAGE_ROOTFS:
				address = rootfsAddress;
				break;
			default:
				break;
			}
			
			int initialSector = handler.getAddressSector(address);
			int initialOffset = handler.getAddressSectorOffset(address);
			long readBytes = 0;
			
			// Erase rootfs partition before flash if needed.
			if (imageType == FlashImageTypes.IMAGE_ROOTFS) {
				if(!eraseRootfsPartition(handler, monitor, initialSector))
					return false;
			}
			
			// Case the image fits into allocated memory.
			if (maxSize >= image.length()) {
				FlashSector sector = sectors.get(initialSector);
				if (sector == null) {
					showError("Error flashing image", "Error: Could not retrieve sector " + initialSector + " information.");
					return false;
				}
				monitor.subTask("Loading "+image.getName()+" to RAM ...");
				// Load file to RAM.
				File temp = GDBUtils.createFileFromByteArray(FileUtils.readBytes(image, (int)image.length(), 0));
				handler.getCommandLauncher().loadFileToRam(Hexadecimal.valueOf(handler.getDataAddress()), temp);
				
				// Wait until the temporary file can be used again.
				monitor.subTask("Freeing resources...");
				// After the load, the temporary file is polled until GDBUtils allows it to be used
				// again. There is a fixed 5000 ms wait, then one check per second for at most
				// 90000 ms. An exception from the check costs a second of the same budget. Running
				// out of time does not stop the flash.
				sleep(5000);
				int timeOut = 90000;
				// The outer loop only restarts the polling after an exception. It ends as soon as
				// the inner loop exits normally.
				while (true) {
					try {
						while (timeOut > 0 && !GDBUtils.canUseTempFile()) {
							sleep(1000);
							timeOut -= 1000;
						}
						break;
					} catch (Exception e){
						sleep(1000);
						timeOut -= 1000;
					}
				}
				
				monitor.subTask("Flashing "+image.getName()+"...");
				
				// Each 100kb give us 2 extra seconds.
				int extraSleep = 0;
				// The extra wait is the length in thousands of bytes, divided by 100, times 2000
				// ms, and applies only when that thousands count is above 100. A 350000-byte image
				// waits 6000 ms more, a 150000-byte image 2000 ms, and a 100999-byte image none.
				if ((image.length() / 1000) > 100)
					extraSleep = (int)((image.length() / 1000) / 100) * 2000;
				
				// Send command.
				if (!sendCommand(handler, handler.newWriteFlashImageCommand(sector.getId(), initialOffset, (int)image.length(), handler.getDataAddress(), 0), null, extraSleep))
					return false;
				
				// Process buffer.
				if (!handler.processBuffer())
					return false;
				monitor.worked(100);
				monitor.subTask("Flashing "+image.getName()+" 100%");
				return true;
			}

			// Chunk by chunk.
			monitor.subTask("Flashing "+image.getName()+" "+0+"%");
			
			while (!imageSent) {
				if (readBytes >= image.length()) { // Image has been transferred completely.
					imageSent = true;
					break;
				}
				// Get the current sector.
				FlashSector sector = sectors.get(initialSector);
				if (sector == null) {
					showError("Error flashing image", "Error: Could not retrieve sector " + initialSector + " information.");
					return false;
				}
				
				// Each chunk starts at readBytes and holds up to maxSize bytes, so only the last
				// one can be shorter.
				byte[] bytes = FileUtils.readBytes(image, maxSize, (int)readBytes);
				readBytes += bytes.length;
				
				// Load the line in RAM.
				File data = GDBUtils.createFileFromByteArray(bytes);
				// Every chunk is loaded to the same RAM address. The write command for one chunk
				// must therefore finish before the next chunk overwrites the buffer, which
				// sendCommand waits for.
				handler.getCommandLauncher().loadFileToRam(Hexadecimal.valueOf(handler.getDataAddress()), data);
				
				// Send command.
				if (!sendCommand(handler, handler.newWriteFlashImageCommand(sector.getId(), initialOffset, bytes.length, handler.getDataAddress(), 0), null, 0))
					return false;

				// Process buffer.
				if (!handler.processBuffer())
					return false;
				
				// Increase the sector to be writen and update the percentage of the image written in the monitor.
				int offset = initialOffset + bytes.length;
				
				// Moves to where the next chunk starts by counting bytes.length from the current
				// start offset and stepping over each sector it fills. With 65536-byte
				// sectors, a 150000-byte chunk moves two sectors on and leaves the offset at
				// 18928.
				while(offset >= sector.getsize()) {
					offset -= sector.getsize();
					sector = sectors.get(sector.getId()+1);
				}
				
				initialSector = sector.getId();
				initialOffset = offset;
				
				// Integer division drops the fraction. A 60000-byte chunk of a 200000-byte image
				// adds 30 ticks, and all chunks of one image add up to at most 100.
				int ticks = (int) ((bytes.length*100)/image.length());
				monitor.worked(ticks);
				int totalTicks = (int)((readBytes*100) / image.length());
				monitor.subTask("Flashing "+image.getName()+" "+totalTicks+"%");
			}
		}
		return true;
	}
	
	/**
	 * Auxiliary method to erase the rootfs partition before flashing it.
	 * 
	 * @param handler The handler that manages the flashing.
	 * @param monitor Monitor to show progress.
	 * @param initialSector First sector of the rootfs partition.
	 * @return true if the rootfs partition was successfully erased. False otherwise.
	 */
	private boolean eraseRootfsPartition(FlashTargetHandler handler, IProgressMonitor monitor, int initialSector) {
		// Erase current image.
		monitor.subTask("Erasing Rootfs partition...");
		// If a rootfs partition size is specified get the number of sectors to be erased.
		if (!rootfsPartitionSize.equals("0")) {
			int sectorsToErase = 0;
			int acumulatedSize = 0;
			// Counts whole sectors from the rootfs sector until their sizes reach the requested
			// partition size, so the erase rounds up to a sector boundary. With 65536-byte
			// sectors, a size of 200000 takes four sectors (262144 bytes). A size larger than the
			// rest of the flash stops at the last sector.
			for (int i=initialSector; i<handler.getFlashLayout().getNumberOfSectors(); i++) {
				FlashSector sector = handler.getFlashLayout().getSector(i);
				acumulatedSize += sector.getsize();
				sectorsToErase += 1;
				if (Long.parseLong(rootfsPartitionSize) <= acumulatedSize)
					break;
			}
			if (!sendCommand(handler, handler.newEraseFlashSectorsCommand(initialSector, sectorsToErase), null, 0))
				return false;
			return true;
		} else { // Rootfs partition size is 0. Erase all the flash starting at the rootfs sector.
			int numSectors = handler.getFlashLayout().getNumberOfSectors();
			// With 128 sectors and the rootfs starting in sector 10, for example, 118 sectors are
			// erased.
			int sectorsToErase = numSectors - initialSector;
			if (!sendCommand(handler, handler.newEraseFlashSectorsCommand(initialSector, sectorsToErase), null, 0))
				return false;
			return true;
		}
	}
	
	/**
	 * Saves the new flash address of the specified image.
	 * 
	 * @param imageType Type of image.
	 * @param platform Selected platform.
	 */
	private void saveImageFlashAddress(FlashImageTypes imageType, String platform) {
		switch (imageType) {
		case IMAGE_UBOOT:
			FlashPlatforms.saveUBootAddress(platform, ubootAddress);
			break;
		case IMAGE_KERNEL:
			FlashPlatforms.saveKernelAddress(platform, kernelAddress);
			break;
		case IMAGE_ROOTFS:
			FlashPlatforms.saveRootfsAddress(platform, rootfsAddress);
			FlashPlatforms.saveRootfsPartitionSize(platform, rootfsPartitionSize);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks if the images to flash actually exist.
	 * 
	 * @return <b>true</b> if images exist, <b>false</b> otherwise.
	 */
	private boolean imagesExist() {
		// Image files are resolved again from the paths at the start of every run, and cleared
		// when a path is empty, so a run uses only the paths entered for it.
		if (ubootPath != null && ubootPath.length() > 0) {
			ubootImage = new File(ubootPath);
			if (!ubootImage.exists()) {
				showError("Error starting flash process", "Image " + ubootPath + " does not exist.");
				return false;
			}
		} else {
			ubootImage = null;
		}
		
		if (kernelPath != null && kernelPath.length() > 0) {
			kernelImage = new File(kernelPath);
			if (!kernelImage.exists()) {
				showError("Error starting flash process", "Image " + kernelPath + " does not exist.");
				return false;
			}
		} else {
			kernelImage = null;
		}
		
		if (rootfsPath != null && rootfsPath.length() > 0) {
			rootfsImage = new File(rootfsPath);
			if (!rootfsImage.exists()) {
				showError("Error starting flash process", "Image " + rootfsPath + " does not exist.");
				return false;
			}
		} else {
			rootfsImage = null;
		}
		
		return true;
	}
	
	/**
	 * Checks if the images to flash are all compatible with the selected platform.
	 * 
	 * @return <b>true</b> if all the images are compatible with the platform, <b>false</b> otherwise.
	 */
	@SuppressWarnings("unused")
	private boolean imagesArePlatformCompatible(int platformCode) {
		String error = null;
		
		// Check platform compatibility.
		if (ubootImage != null) {
			error = FlashImageUtils.imageCompatibleWithPlatform(platformCode, ubootImage);
			if (error != null) {
				// Show message to user and return false.
				showError("Platform not compatible", error);
				return false;
			}
		}
		
		if (kernelImage != null) {
			error = FlashImageUtils.imageCompatibleWithPlatform(platformCode, kernelImage);
			if (error != null) {
				// Show message to user and return false.
				showError("Platform not compatible", error);
				return false;
			}
		}
		
		if (rootfsImage != null) {
			error = FlashImageUtils.imageCompatibleWithPlatform(platformCode, rootfsImage);
			if (error != null) {
				// Show message to user and return false.
				showError("Platform not compatible", error);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks if the images to flash actually fit into the flash.
	 * 
	 * @param handler The handler that manages the flashing.
	 * @return <b>true</b> if images fit into flash, <b>false</b> otherwise.
	 */
	@SuppressWarnings("unused")
	private boolean imagesFitInFlash(FlashTargetHandler handler) {
		String error = null;
		
		// Check if images fit in flash.
		if (ubootImage != null) {
			error = FlashImageUtils.imageFitsInFlash(handler, ubootImage, FlashImageTypes.IMAGE_UBOOT);
			if (error != null) {
				showError("Image too big", error);
				return false;
			}
		}
		
		if (kernelImage != null) {
			error = FlashImageUtils.imageFitsInFlash(handler, kernelImage, FlashImageTypes.IMAGE_KERNEL);
			if (error != null) {
				showError("Image too big", error);
				return false;
			}
		}
		
		if (rootfsImage != null) {
			error = FlashImageUtils.imageFitsInFlash(handler, rootfsImage, FlashImageTypes.IMAGE_ROOTFS);
			if (error != null) {
				showError("Image too big", error);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Verifies that flashed data is exactly the same as the one in the selected images.
	 * 
	 * @param handler The handler that manages the flashing.
	 * @param monitor Monitor to show progress.
	 * @return <b>true</b> if flashed data matches images data, <b>false</b> otherwise.
	 */
	private boolean verifyFlashedImages(FlashTargetHandler handler, IProgressMonitor monitor) {
		// Allocate memory if needed.
		monitor.subTask("Allocating memory to verify image...");
		// A size of -1 means no buffer has been allocated yet, as in Verify Only mode. Otherwise
		// the buffer allocated for programming is reused.
		if (handler.getAllocatedMemorySize() == -1) {
			
			// Get max size image to flash.
			int maxSize = 0;
			if (ubootImage != null) {
				maxSize = Math.max(maxSize, (int)ubootImage.length());
			}
			if (kernelImage != null) {
				maxSize = Math.max(maxSize, (int)kernelImage.length());
			}
			if (rootfsImage != null) {
				maxSize = Math.max(maxSize, (int)rootfsImage.length());
			}
			
			// Nothing to verify.
			if (maxSize == 0) {
				return true;
			}
			
			if (!sendCommand(handler, handler.newAllocateMemoryCommand(maxSize), null, 0)) {
				return false;
			}
			if (!handler.processBuffer() && handler.getAllocatedMemorySize() == -1) {
				showError("Could not allocate memory.", "Error: Could not allocate memory in target to start transfer.");
				return false;
			}
			monitor.worked(30);
		}
		
		// Verify the different images.
		if (!verifyFlashedImage(ubootImage, handler, monitor, FlashImageTypes.IMAGE_UBOOT))
			return false;
		if (!verifyFlashedImage(kernelImage, handler, monitor, FlashImageTypes.IMAGE_KERNEL))
			return false;
		if (!verifyFlashedImage(rootfsImage, handler, monitor, FlashImageTypes.IMAGE_ROOTFS))
			return false;
		
		return true;
	}
	
	/**
	 * Verifies that flashed data is exactly the same as the provided image data.
	 * 
	 * @param image The image to compare with.
	 * @param handler The handler that manages the flashing.
	 * @param monitor Monitor to show progress.
	 * @param imageType Type of the image.
	 * @return <b>true</b> if flashed data is exactly the same as the one in the image, <b>false</b> otherwise.
	 */
	private boolean verifyFlashedImage(File image, FlashTargetHandler handler, 
			IProgressMonitor monitor, FlashImageTypes imageType) {
		// Nothing to do if there is no image.
		if (image == null) {
			return true;
		}
		
		// Get the sectors of the flash.
		TreeMap<Integer, FlashSector> sectors = handler.getFlashLayout().getSectors();
		int maxSize = handler.getAllocatedMemorySize();
		
		// Get sector from where flashed data will be read.
		int initialSector = 0;
		int initialOffset = 0;
		String address = null;
		switch (imageType) {
		case IMAGE_UBOOT:
			address = ubootAddress;
			break;
		case IMAGE_KERNEL:
			address = kernelAddress;
			break;
		case IMAGE_ROOTFS:
			address = rootfsAddress;
			break;
		default:
			break;
		}
		initialSector = handler.getAddressSector(address);
		initialOffset = handler.getAddressSectorOffset(address);
		
		// Start verifying process.
		monitor.subTask("Verifying flashed data " + image.getName() + "...");
		
		// Get the current sector.
		FlashSector sector = sectors.get(initialSector);
		if (sector == null) {
			showError("Error verifying flashed data", "Error: Could not retrieve sector " + initialSector + " information.");
			return false;
		}

		// Case the image fits into allocated memory.
		if (image.length() <= maxSize) {
			// Read flashed data.
			if (!sendCommand(handler, handler.newReadFlashCommand(sector.getId(), initialOffset, (int)image.length(), handler.getDataAddress()), null, 0))
				return false;
			if (!handler.processBuffer())
				return false;
			
			// Get data read from flash.
			byte[] dataRead = handler.getDataRead();
			
			// Read data stored in image.
			byte[] imageData = FileUtils.readBytes(image, (int)image.length(), 0);
			
			// Compare data.
			if (dataRead.length != imageData.length) {
				showError("Error verifying flashed data", "Error: Read data has different size than image data.");
				return false;
			}
			
			for (int i=0; i<dataRead.length; i++) {
				if (dataRead[i] != imageData[i]) {
					// Error. Notify the user something went wrong.
					showError("Error verifying flashed data", "Error: Flashed data do not match with " + image.getName() + 
							" data.\n\n" + "Byte number " + i + " is different in the target Flash:\n - " +
							"Original value is 0x" + Hexadecimal.valueOf(new byte[]{imageData[i]}) + "\n - " +
							"Read value is 0x" + Hexadecimal.valueOf(new byte[]{dataRead[i]}));
					return false;
				}
			}
			
			// If we reached this point then data has been successfully verified.
			monitor.worked(30);
			return true;
		}

		// Flashed data does not fit in allocated memory. Verify it chunk by chunk.
		boolean imageRead = false;
		int readBytes = 0;
		int offset = initialOffset;
		int bytesToRead = maxSize;
		while (!imageRead) {
			if (readBytes >= image.length()) { // Image has been read completely.
				imageRead = true;
				break;
			}
			// Check remaining bytes to read to calculate.
			if (image.length() - readBytes < maxSize)
				bytesToRead = (int)image.length() - readBytes;
			else
				bytesToRead = maxSize;
			
			// Get the current sector.
			sector = sectors.get(initialSector);
			if (sector == null) {
				showError("Error verifying flashed data", 
						"Error: Could not retrieve sector " + initialSector + " information.");
				return false;
			}
			
			if (!sendCommand(handler, handler.newReadFlashCommand(sector.getId(), offset, bytesToRead, handler.getDataAddress()), null, 0))
				return false;
			if (!handler.processBuffer())
				return false;
			
			// readBytes is advanced before the image is read, so the matching image chunk starts
			// at readBytes - bytesToRead.
			readBytes += bytesToRead;
			
			// Get data read from flash.
			byte[] dataRead = handler.getDataRead();
			
			// Read the same chunk from the image.
			byte[] imageData = FileUtils.readBytes(image, bytesToRead, readBytes - bytesToRead);
			
			// Compare data.
			if (dataRead.length != imageData.length) {
				showError("Error verifying flashed data", "Error: Read data has different size than image data.");
				return false;
			}
			
			// i counts from the start of this chunk, so the reported byte number is relative to
			// the chunk rather than the whole image.
			for (int i=0; i<dataRead.length; i++) {
				if (dataRead[i] != imageData[i]) {
					// Error. Notify the user something went wrong.
					showError("Error verifying flashed data", "Error: Flashed data do not match with " + image.getName() + 
							" data.\n\n" + "Byte number " + i + " is different in the target Flash:\n - " +
							"Original value is 0x" + Hexadecimal.valueOf(new byte[]{imageData[i]}) + "\n - " +
							"Read value is 0x" + Hexadecimal.valueOf(new byte[]{dataRead[i]}));
					return false;
				}
			}
			
			// Move to the sector and offset where the next chunk starts.
			int offset2 = offset + bytesToRead;
			while(offset2 >= sector.getsize()) {
				offset2 -= sector.getsize();
				sector = sectors.get(sector.getId()+1);
			}
			initialSector = sector.getId();
			offset = offset2;
		}
		
		// If we reached this point then data has been successfully verified.
		monitor.worked(30);
		return true;
	}
	
	/**
	 * Shows an error to the user with a beep and a message.
	 * 
	 * @param title Message title.
	 * @param message Message string.
	 */
	public static void showError(final String title, final String message) {
		// syncExec lets worker threads report errors and blocks them until the UI thread has run
		// the message.
		LxUiPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				Display.getDefault().beep();
				Dialog.showError(title, message);
			}
		});
	}
	
	/**
	 * Runs the given runnable showing its progress in the dialog monitor if the
	 * dialog is visible, or in the workbench progress service otherwise.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException,
			InterruptedException {

		// When the dialog is showing, progress goes to its own monitor part. Otherwise the
		// workbench progress service runs the work.
		if (isVisible()) {
			Control focusControl = getShell().getDisplay().getFocusControl();
			if (focusControl != null) {
				if (focusControl.getShell() != getShell()) {
					focusControl = null;
				}
			}
			Object state = aboutToStart();

			try {
				ModalContext.run(runnable, fork, fProgressMonitorPart, getShell().getDisplay());
			} finally {
				stopped(state);
			}
		} else {
			PlatformUI.getWorkbench().getProgressService().run(fork, cancelable,
					runnable);
		}
	}
	
	/**
	 * Shows the progress monitor and the wait cursor while work is being performed.
	 * 
	 * @return The saved state, always <b>null</b>.
	 */
	private Object aboutToStart() {

		Map<?, ?> savedState = null;
		if (getShell() != null) {
			if (getShell() != null) {
				Display d = getShell().getDisplay();
				// New cursors are created on the shell's display for each run, and stopped()
				// disposes of them when the run ends.
				if (waitCursor != null)
					waitCursor.dispose();
				waitCursor = new Cursor(d, SWT.CURSOR_WAIT);
				setDisplayCursor(waitCursor);
				if (arrowCursor != null)
					arrowCursor.dispose();
				arrowCursor = new Cursor(d, SWT.CURSOR_ARROW);

				// Make the progress monitor visible
				fProgressMonitorPart.getParent().setVisible(true);
			}
		}
		return savedState;
	}
	
	/**
	 * Hides the progress monitor when work is done and enable all the dialog widgets
	 * 
	 * @param savedState State returned by {@link #aboutToStart()}.
	 */
	private void stopped(Object savedState) {
		if (getShell() != null) {
			// Hide the progress monitor
			fProgressMonitorPart.getParent().setVisible(false);
			setDisplayCursor(null);
			waitCursor.dispose();
			waitCursor = null;
			arrowCursor.dispose();
			arrowCursor = null;
			// syncExec runs at once when called on the UI thread, as it is here.
			enableWidgets();
		}
	}
	
	/**
	 * Check if dialog is visible.
	 * 
	 * @return <b>true</b> if the dialog shell is visible, <b>false</b> otherwise.
	 */
	private boolean isVisible() {
		if (getShell() == null || !getShell().isVisible())
			return false;
		return true;
	}
	
	/**
	 * Sets the cursor for the progress monitor dialog.
	 * 
	 * @param c Cursor.
	 */
	private void setDisplayCursor(Cursor c) {
		Shell[] shells = getShell().getDisplay().getShells();
		for (int i = 0; i < shells.length; i++) {
			shells[i].setCursor(c);
		}
	}
	
	/**
	 * Calculates the total ticks that the current work requires.
	 * 
	 * @return The total ticks that the current work requires.
	 */
	private int calculateWorkingTicks() {
		// The base of 160 covers the fixed steps: 70 ticks in handleUpdate (10+10+10+10+30), 60
		// for the processor information and flash map, and 30 for allocating the data buffer.
		// Program and Verify with U-Boot and kernel selected gives 160 + 130 + 130 = 420.
		int ticks = 160;
		if (program && ubootPath != null && ubootPath.length() > 0) {
			ticks += 100;
			if (verifyAfterFlash) {
				ticks += 30;
			}
		} else if (verifyAfterFlash && (ubootPath != null && ubootPath.length() > 0)) {
			ticks += 30;
		}
		
		if (program && kernelPath != null && kernelPath.length() > 0) {
			ticks += 100;
			if (verifyAfterFlash) {
				ticks += 30;
			}
		} else if (verifyAfterFlash && (kernelPath != null && kernelPath.length() > 0)) {
			ticks += 30;
		}
		
		if (program && rootfsPath != null && rootfsPath.length() > 0) {
			ticks += 120;
			if (verifyAfterFlash) {
				ticks += 30;
			}
		} else if (verifyAfterFlash && (rootfsPath != null && rootfsPath.length() > 0)) {
			ticks += 30;
		}
		
		return ticks;
	}
	
	/**
	 * Replaces each selected image with its byte-swapped version.
	 * 
	 * @return <b>true</b> if swap operation was successfully performed, <b>false</b> otherwise.
	 */
	private boolean swapImages() {
		// Each image field is replaced by the file swapImage returns. Loading, sizing and
		// verifying after this point all work on that file rather than the one the user picked.
		if (ubootImage != null) {
			ubootImage = FlashImageUtils.swapImage(ubootImage, FlashImageTypes.IMAGE_UBOOT);
			if (ubootImage == null) {
				showError("Error swapping image", "Error: Could not swap U-Boot image.");
				return false;
			}
		}
		
		if (kernelImage != null) {
			kernelImage = FlashImageUtils.swapImage(kernelImage, FlashImageTypes.IMAGE_KERNEL);
			if (kernelImage == null) {
				showError("Error swapping image", "Error: Could not swap Kernel image.");
				return false;
			}
		}
		
		if (rootfsImage != null) {
			rootfsImage = FlashImageUtils.swapImage(rootfsImage, FlashImageTypes.IMAGE_ROOTFS);
			if (rootfsImage == null) {
				showError("Error swapping image", "Error: Could not swap Rootfs image.");
				return false;
			}
		}
		
		return true;
	}
	
}
