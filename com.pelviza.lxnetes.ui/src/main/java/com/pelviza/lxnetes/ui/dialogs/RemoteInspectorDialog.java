package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.ui.IUpdateMessageListener;
import com.pelviza.lxnetes.internal.ui.Interrupt;
import com.pelviza.lxnetes.internal.ui.RemoteProcess;
import com.pelviza.lxnetes.internal.ui.UpdateMessageEvent;
import com.pelviza.lxnetes.internal.ui.interrupts.TableViewerInterrupts;
import com.pelviza.lxnetes.internal.ui.processes.TableViewerProcesses;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.ui.AutoResizeTableLayout;
import com.pelviza.workbench.ui.Dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.Timer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Remote inspector dialog.
 * <p>Takes a RemoteCommandLauncher as parameter in order to perform the actions.</p>
 */
public class RemoteInspectorDialog extends Dialog {

	// CONSTANTS.

	public static final int WIDTH = 60 * screenSize.width / 100;
	/**
	 * Like WIDTH, this is a percentage of the screen using integer division. For example, a 1080
	 * pixel high screen gives 65 * 1080 / 100 = 702.
	 */
	public static final int HEIGHT = 65 * screenSize.height / 100;
	public static final int MINIMUM_WIDTH = 768;
	public static final int MINIMUM_HEIGHT = 666;
	
	/** The Exit button ID. */
	protected static final int ID_EXIT_BUTTON = 1025;
	/** The label for the Exit button. */
	protected static final String EXIT_LABEL = "Exit";
	
	/**
	 * Lines are split on '\n' only. A preceding '\r' stays in the token until it is trimmed.
	 */
	private static final String CARRIAGE_RETURN = new String(new char[]{'\n'});
	
	/** First known header of the ps output. */
	private static final String PS_COLUMN_NAMES_1 = "PID  Uid     VmSize Stat Command";
	/** Second known header of the ps output. */
	private static final String PS_COLUMN_NAMES_2 = "PID USER       VSZ STAT COMMAND";
	/** Interrupts file path. */
	private static final String INTERRUPTS_FILE = "/proc/interrupts";
	/** Memory file path. */
	private static final String MEM_FILE = "/proc/meminfo";
	/** Load average file path. */
	private static final String LOAD_AVG_FILE = "/proc/loadavg";
	/** Minutes average: 1, 5 and 15. */
	private static final String[] MINUTES = new String[]{"1","5","15"};
	/** The seconds to refresh the information list.*/
	private static final String[] SECONDS_REFRESH = new String[]{"1 second", "2 seconds", "5 seconds", "10 seconds", "20 seconds", "30 seconds"};
	/** The default time for automatic interrupts latency inspection*/
	private static final int DEFAULT_INTERVAL = 1000;
	
	/** Signals to send to the remote target. */
	private static final String[] SIGNALS_DEFAULT = new String[]{"kill -9","kill -13","kill -14","kill -15"};
	
	// VARIABLES.
	
	/** The memory table. */
	private Table memoryTable;
	/** The CPU table. */
	private Table CPUTable;
	
	/** The list of processes. */
	protected List<RemoteProcess> processes;
	/** The list of interrupts. */
	protected List<Interrupt> interrupts;
	
	/** The number of errors label. */
	private Label errors = null;
	/** The array of labels load average information*/
	private Label[] loadAvg = new Label[3];
	/** The check button for automatic interrupts latency inspection*/
	private Button autoRefreshButton = null;
	/** The list of auomatic interrupts latency inspection intervals*/
	private Combo timeCombo = null;
	/** The interrupts latency inspection auto refresh timer*/
	public Timer timer = null;
	/** The number of errors information */
	private String numErrors = "";
	/** The time between auto-refreshes (in ms)*/
	private int time = DEFAULT_INTERVAL;
	
	/**
	 * Holds the raw output of the last remote command. Every refresh method overwrites it.
	 */
	String answer = null;
	
	/** Signal commands for the remote target (1-kill -9, 2-kill -13, 3-kill -14, 4-kill -15).*/
	private String[] SIGNALS = new String[]{"kill -9","kill -13","kill -14","kill -15"};
	
	/** The remote command launcher to use. */
	private RemoteCommandLauncher launcher;
	
	/**
	 * The sort direction used by the column header listeners of every table created by
	 * createTable.
	 */
	private boolean memoryTableDescending = false;
	
	/**
	 * The dialog's original message, restored when a process table update no longer supplies one.
	 */
	private String message;
	
	/**
	 * Creates a new Remote Inspector Dialog with the specified parameters.
	 *
	 * @param shell
	 *            Parent shell.
	 * @param shellTitle
	 * 			  The dialog's shell title. 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param imageCode
	 *            Dialog image type ({@link IMessageProvider#NONE},
	 *            {@link IMessageProvider#ERROR}, {@link IMessageProvider#INFORMATION},
	 *            {@link IMessageProvider#WARNING}).
	 * @param launcher
	 *            The remote command launcher to use.
	 */
	public RemoteInspectorDialog(Shell shell, String shellTitle, String title, String message, int imageCode, RemoteCommandLauncher launcher) {
		super(shell, shellTitle, title, message, imageCode);
		
		// The dialog is resizable and blocks the whole application while open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.message = message;
		this.launcher = launcher;
		
		processes = new ArrayList<RemoteProcess>();
		interrupts = new ArrayList<Interrupt>();
		
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(shell, "com.pelviza.lxnetes.ui.remote_target_inspector_dialog");
	}
	

	/**
	 * Establish the connection with the target.
	 * 
	 * @return true if the connection is successfully established, false otherwise.
	 */
	public boolean connect(){
		
		// Get a remote command launcher and connect to target.
		launcher = RemoteCommandLauncher.connectToCurrent();
		if (launcher == null) {
			setError("There is no current remote configuration");
			return false;
		}
		// The launcher obtained here replaces any launcher passed to the constructor.
		launcher.setTimeOut(LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
		if (!launcher.isConnected()) {
			setError("Error while establishing connection with the target device:"+launcher.getErrorMessage());
		}
		
		if (launcher != null && launcher.isConnected()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Closes the connection with the target.
	 */
	public void disconnect(){
		
		if(launcher != null){
			if(!launcher.disconnect()){
				setError(launcher.getErrorMessage());
			}
		}
	}
	
	/**
	 * Enumerates and parses the remote target processes.
	 */
	public void refreshProcess() {

		// The list is cleared before connecting. After any failure the table shows no processes,
		// and earlier selections and signals are lost.
		processes.clear();

		// Reconnects only when there is no launcher or it is disconnected. When connect fails it
		// has already shown the error, so this method just returns.
		if ((launcher == null || !launcher.isConnected()) && !connect()) {
			return;
		}
		
		// Command ps
		if (launcher.isConnected()) {
			// Get the process string; it must contain one of the known ps headers.
			answer = launcher.psCommand(5);
			// Output is parsed only if it contains one of the two known ps headers. Anything else
			// is reported as an error.
			if (answer != null && (answer.indexOf(PS_COLUMN_NAMES_1) != -1 || answer.indexOf(PS_COLUMN_NAMES_2) != -1)) {
				// Variables
				StringTokenizer toc;
				String[] processString;
				
				// Get the different processes.
				toc = new StringTokenizer(answer.trim(), CARRIAGE_RETURN);
				// The first line is the header, so it is left out. StringTokenizer skips empty
				// lines, so blank lines are not counted.
				processString = new String[toc.countTokens() - 1];
				
				// Delete title of the table.
				toc.nextToken();
				
				// Process Strings
				for (int i = 0; i < processString.length; i++) {
					processString[i] = toc.nextToken().trim();
				}
				
				// Split every process.
				for (int i = 0; i < processString.length; i++) {
					RemoteProcess remoteProcess = new RemoteProcess();
					
					toc = new StringTokenizer(processString[i], " ");
					
					// The PID number
					remoteProcess.setPID(toc.nextToken());
					// Uid
					remoteProcess.setUid(toc.nextToken());
					
					// Check whether the next column is the VmSize (numeric)
					String next = toc.nextToken();
					// ps output may omit the VmSize column. A third token that starts with a digit
					// is taken as VmSize, and anything else as the status. Each row needs at least
					// three tokens, or nextToken throws.
					if (next.charAt(0) <= '9' && next.charAt(0) >= '0') {
						// VmSize
						remoteProcess.setVmSize(next);
						// Status
						remoteProcess.setStatus(toc.nextToken());
					} else {
						// No VmSize, the column is the Status
						remoteProcess.setStatus(next);
					}
					
					// Process
					StringBuffer name = new StringBuffer();
					// The command tokens are joined with one space between them, as the target's ps
					// prints the command line. For example, "sh  -c x" becomes "sh -c x".
					while (toc.hasMoreTokens()) {
						name.append(toc.nextToken());
						if (toc.hasMoreTokens())
							name.append(' ');
					}
					remoteProcess.setProcess(name.toString());
					
					// Save in the list
					processes.add(remoteProcess);
				}
			} else {	// There are no processes
				String errorLauncher = launcher.getErrorMessage();
				if (errorLauncher == null || errorLauncher.length() == 0) {
					errorLauncher = "Unable to get processes from the remote target";
				}
				setError("Error while getting remote processes: " + errorLauncher);
			}
		} else {
			setError("Error while establishing connection with the target device: lost connection");
		}
	}
	
	/**
	 * Returns the remote target processes.
	 */
	public RemoteProcess[] getRemoteProcesses() {
		
		if (processes.size() > 0) {
			return processes.toArray(new RemoteProcess[processes.size()]);
		} else {
			return new RemoteProcess[0];
		}
	}
	
	/**
	 * Enumerates and parses the remote target interrupts.
	 */
	public void refreshInterrupts() {
		
		boolean cont = false;
		
		interrupts.clear();

		if (launcher == null || !launcher.isConnected()) {
			if((timer != null) && timer.isRunning()){
				timer.stop();
				cont = true;
			}
			// If reconnecting fails while auto refresh was on, the timer stays stopped and the
			// check box and combo are switched off to match.
			if(!connect()){
				if(cont){
					autoRefreshButton.setSelection(false);
					timeCombo.setEnabled(false);
				}
				return;
			}
		}
		
		// Command cat
		if (launcher != null && launcher.isConnected()) {
			
			// Prevent the execution of the timer while the readers are executing.
			if((timer != null) && timer.isRunning()){
				// Stops the timer while the file is read so that another tick cannot start a
				// second read on the same launcher. cont records that the timer was running, so it
				// can be restarted afterwards.
				timer.stop();
				cont = true;
			}
			// Get the interrupts string.
			answer = launcher.readRemoteFile(INTERRUPTS_FILE, 5);
			if (answer != null) {
				// Start the timer if it's active.
				if(cont && (timer != null)){
					// Restarts the timer only when it was running before and the read returned
					// text. On a failed read the timer stays stopped.
					timer.start();
				}
				
				// Variables
				StringTokenizer toc;
				String[] interruptString;
				
				// Get the different interrupts
				toc = new StringTokenizer(answer.trim(), CARRIAGE_RETURN);
				// Two lines are not interrupt rows: the header at the top and the error count line
				// at the bottom. If the output has fewer than two lines, the size is negative and
				// a NegativeArraySizeException is thrown.
				interruptString = new String[toc.countTokens() - 2];
				
				// Delete title of the table
				toc.nextToken();
				
				// Interrupt Strings
				for (int i = 0; i < interruptString.length; i++) {
					interruptString[i] = toc.nextToken().trim();
				}
				String errors = toc.nextToken();
				// Inserts "ors" before the colon. For example, a last line "Err: 3" becomes
				// "Errors: 3". The line must contain ':', otherwise substring(0, -1) throws.
				numErrors = errors.substring(0, errors.indexOf(":")) + "ors" + errors.substring(errors.indexOf(":"));
				refreshErrors(numErrors);
				
				// Split every interrupt
				for (int i = 0; i < interruptString.length; i++) {
					Interrupt interrupt = new Interrupt();
					
					toc = new StringTokenizer(interruptString[i], " ");
					
					// The IRQ number
					String IRQ = toc.nextToken();
					// The first token is the IRQ with a trailing colon. For example, "5:" becomes
					// "5". The token must contain ':'.
					interrupt.setIRQ(IRQ.substring(0, IRQ.indexOf(":")));
					
					interrupt.setnumIRQ(toc.nextToken());
					
					// Handler
					StringBuffer handler = new StringBuffer();
					// The remaining tokens are appended with no separator, so a handler written as
					// "a b" is stored as "ab".
					while (toc.hasMoreTokens()) {
						handler.append(toc.nextToken());
					}
					interrupt.setHandler(handler.toString());
					
					// Save in the list
					interrupts.add(interrupt);
				}
				
			} else {
				if(cont){
					// The read failed. The timer was stopped above and not restarted, so the auto
					// refresh controls are turned off to reflect that.
					if((timer != null) && !timer.isRunning()){
						autoRefreshButton.setSelection(false);
						timeCombo.setEnabled(false);
					}
				}
				
				// There are no interrupts
				String errorLauncher = launcher.getErrorMessage();
				if (errorLauncher == null || errorLauncher.length() == 0) {
					errorLauncher = "Unable to get processes from the remote target";
				}
				setError("Error while getting interrupts information: " + errorLauncher);
			}
		} else {
			if((timer != null) && timer.isRunning()){
				timer.stop();
				autoRefreshButton.setSelection(false);
				timeCombo.setEnabled(false);
			}
			setError(launcher.getErrorMessage());
		}		
	}
	
	/**
	 * Returns the remote target interrupts.
	 */
	public Interrupt[] getInterrupts() {
		
		if (interrupts.size() > 0) {
			return interrupts.toArray(new Interrupt[interrupts.size()]);
		} else {
			return new Interrupt[0];
		}		
	}
	
	private void refreshErrors(String errors) {		
		if (this.errors != null) {
			this.errors.setText(errors);
		}		
	}
	
	public void setMemory() {
		
		String[] memoryTypes = new String[2];
		
		if ((launcher == null || !launcher.isConnected()) && !connect()) {
			return;
		}
		// Command cat
		if (launcher != null && launcher.isConnected()) {
			// Get the memory information string.
			answer = launcher.readRemoteFile(MEM_FILE, 5);
			if (answer != null) {
				// Delete blank spaces
				answer = answer.trim();
				
				// Variables
				StringTokenizer toc;
				StringTokenizer memtoc;
				
				// Get the different types of memory
				toc = new StringTokenizer(answer, CARRIAGE_RETURN);					
				
				// Get the different types
				while (toc.hasMoreTokens()) {
					// Each line is split at ':'. For example, "MemTotal:  12345 kB" gives the row
					// "MemTotal" with "12345 kB". A line with no text after ':' makes the second
					// nextToken throw.
					memtoc = new StringTokenizer(toc.nextToken(), ":");
					// Types of memory
					memoryTypes[0] = memtoc.nextToken().trim();
					// Size
					memoryTypes[1] = memtoc.nextToken().trim();
					// Add item
					setItem(memoryTable, memoryTypes);
				}						
			} else {
				// There is no memory information
				String errorLauncher = launcher.getErrorMessage();
				if (errorLauncher == null || errorLauncher.length() == 0) {
					errorLauncher = "Unable to get processes from the remote target";
				}
				setError("Error while getting memory information: " + errorLauncher);
			}
		} else {
			setError(launcher.getErrorMessage());
		}		
	}
	
	public void setCPULoad() {
		
		if ((launcher == null || !launcher.isConnected()) && !connect()) {
			return;
		}
		// Command cat
		if (launcher != null && launcher.isConnected()) {
			// Get the load average string.
			answer = launcher.readRemoteFile(LOAD_AVG_FILE, 5);
			if (answer != null) {
				// Variables
				StringTokenizer toc;
				String[] load;
				
				// Get the different load values
				toc = new StringTokenizer(answer.trim(), " ");	
				
				// loadavg has five fields, for example "0.20 0.18 0.12 1/80 11206". The first
				// three fill the 1, 5 and 15 minute rows.
				load = new String[toc.countTokens()];
				// Get the different values
				for (int i = 0; i < load.length; i++) {
					load[i] = toc.nextToken();
				}
				
				for (int i = 0; i < 3; i++) {
					// Add item
					setItem(CPUTable, new String[]{MINUTES[i], load[i]});
				}					 
				
				// The fourth field, for example "1/80", is split at '/' into 1 running and 80
				// existing scheduling entities. The fifth field, 11206, is the last PID.
				loadAvg[0].setText(load[3].substring(0, load[3].indexOf("/")));
				loadAvg[1].setText(load[3].substring(load[3].indexOf("/") + 1));
				loadAvg[2].setText(load[4]);
			} else {
				// There is no load information
				String errorLauncher = launcher.getErrorMessage();
				if (errorLauncher == null || errorLauncher.length() == 0) {
					errorLauncher = "Unable to get processes from the remote target";
				}
				setError("Error while getting CPU Load information: " + errorLauncher);
			}
		} else {
			setError(launcher.getErrorMessage());
		}		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.ui.Dialog#addContent(org.eclipse.swt.widgets.Composite)
	 */
	protected void addContent(Composite composite) {

		setTitleImage(getBannerImage());
		
		Composite tabComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		// The margins scale with the dialog size in thousandths. For example, with dialogHeight
		// 700 the margin is 30 * 700 / 1000 = 21 pixels.
		layout.marginHeight = 30 * dialogHeight / 1000;
		layout.marginWidth = 25 * dialogWidth / 1000;
		tabComposite.setLayout(layout);
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Create the folder with the tabs.
		CTabFolder tabFolder = new CTabFolder(tabComposite, 9437192);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Set the color of the tabs.
		ColorRegistry reg = JFaceResources.getColorRegistry();
		Color c1 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START");
		Color c2 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
		tabFolder.setSelectionBackground(new Color[] { c1, c2 }, new int[] { 100 }, true);
		tabFolder.setSelectionForeground(reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR"));
		
		// Set the tab folder styles.
		boolean useTradStyle = PlatformUI.getPreferenceStore().getBoolean("SHOW_TRADITIONAL_STYLE_TABS");
		tabFolder.setSimple(useTradStyle);
		
		// Set the tab border style.
		tabFolder.setBorderVisible(true);
		
		// *********************************
		// *** Create processes tab       ***
		// *********************************
		createProcessesTab(tabFolder);
		
		// *********************************
		// *** Create CPU Load tab       ***
		// *********************************
		createCPULoadTab(tabFolder);
		
		// *********************************
		// *** Create interrupts tab       ***
		// *********************************
		createInterruptsTab(tabFolder);
		
		// *********************************
		// *** Create Memory load tab       ***
		// *********************************
		createMemoryTab(tabFolder);
		
	}
	
	private void createProcessesTab(CTabFolder tabFolder) {
		// Create the processes item tab.
		CTabItem processesItem = new CTabItem(tabFolder, SWT.BORDER);
		processesItem.setText(" Processes ");

		// Create the contents of the processes tab.

		// Create processes tab composite.
		Composite itemComposite = new Composite(tabFolder, SWT.FLAT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		itemComposite.setLayout(layout);
		itemComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		itemComposite.setFont(tabFolder.getFont());

		// Create a ViewForm to display the table.
		ViewForm viewForm = new ViewForm(itemComposite, SWT.FLAT);

		// Add a tool bar to the ViewForm.
		ToolBar toolBar = new ToolBar(viewForm, SWT.FLAT | SWT.WRAP);
		toolBar.setBackground(tabFolder.getBackground());
		final ToolBarManager toolBarManager = new ToolBarManager(toolBar);
		viewForm.setTopRight(toolBar);

		viewForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create the contents of the ViewForm.
		Composite viewFormContents = new Composite(viewForm, SWT.FLAT);
		viewFormContents.setLayout(new GridLayout());
		viewFormContents.setBackground(tabFolder.getBackground());

		// Create the tableviewer to store the processes information.
		final TableViewerProcesses tableViewerProcesses = new TableViewerProcesses(viewFormContents);
		tableViewerProcesses.setInput(getRemoteProcesses());

		// The send signal action item for the toolbar.
		final Action sendSignalAction = new Action("Send Signal") {
			public void run() {
				
				// Set Selected signals
				RemoteProcess[] allProcesses = getRemoteProcesses();
				
				for (int i = 0; i < allProcesses.length; i++) {
					if (allProcesses[i].isSelected()&& !allProcesses[i].getSignal().equals("")) {
						int signal = allProcesses[i].getSignalNumber();
						
						switch (signal) {
							case 9:
								// Each checked process with a signal adds its PID to that signal's
								// command. For example, "kill -9" becomes "kill -9 12 34". Signal
								// numbers other than 9, 13, 14 and 15 are ignored.
								SIGNALS[0] += " " + allProcesses[i].getPID();
								break;
							case 13:
								SIGNALS[1] += " " + allProcesses[i].getPID();
								break;
							case 14:
								SIGNALS[2] += " " + allProcesses[i].getPID();
								break;								
							case 15:
								SIGNALS[3] += " " + allProcesses[i].getPID();
								break;
						}
					}					
				}
				for (int i = 0; i < SIGNALS.length; i++) {
					// A command that differs from its default had at least one PID appended, so
					// only those commands are sent.
					if (!SIGNALS[i].equals(SIGNALS_DEFAULT[i])) {
						if ((launcher == null || !launcher.isConnected()) && !connect()) {
							SIGNALS[i] = SIGNALS_DEFAULT[i];
							continue;
						}
						
						launcher.sendCommand(SIGNALS[i], -1);		
						// After each command is sent, the connection is closed and reopened before
						// the process list is read again.
						disconnect();
						if (connect()) {
							// Process the processes string and set them to the table.
							refreshProcess();
							tableViewerProcesses.setInput(getRemoteProcesses());
							
							// Disables this action after a successful refresh, because the reread
							// processes carry no selection or signal.
							this.setEnabled(false);
						}
						// Resets the command to its default, so the PIDs do not stay appended for
						// the next send.
						SIGNALS[i] = SIGNALS_DEFAULT[i];
					}
				}			
						
			}
		};
		sendSignalAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/send_signal.gif"));
		sendSignalAction.setToolTipText("Send signals to selected processes");
		sendSignalAction.setEnabled(false);

		// The refresh processes action item for the toolbar.
		Action refreshProcessesAction = new Action("Refresh") {
			public void run() {
				refreshProcess();
				tableViewerProcesses.setInput(getRemoteProcesses());
				// A refresh builds new process objects with no selection, so any error message is
				// cleared and Send is disabled.
				setErrorMessage(null);
				sendSignalAction.setEnabled(false);
				super.run();
			}
		};
		refreshProcessesAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/refresh_process.gif"));
		refreshProcessesAction.setToolTipText("Refresh Processes table");

		// The select all action item for the toolbar.
		final Action selectAllAction = new Action("Select All") {
			// Marks the processes selected in the table and asks for the signal to send.
			public void run() {
				// Get the selection.
				ISelection selection = tableViewerProcesses.getViewer().getSelection();
				if (selection.isEmpty()) {
					return;
				}
				
				// Ask for the signal to send
				ListDialog dialog = new ListDialog(getShell());
				dialog.setBlockOnOpen(true);
				dialog.setAddCancelButton(true);
				dialog.setContentProvider(new IStructuredContentProvider(){
					public void inputChanged(Viewer viewer, Object oldInput,
							Object newInput) {
					}

					public void dispose() {
					}

					public Object[] getElements(Object inputElement) {
						return TableViewerProcesses.SIGNALS_ARRAY;
					}});
				dialog.setLabelProvider(new LabelProvider());
				dialog.setInput(TableViewerProcesses.SIGNALS_ARRAY);
				dialog.setMessage("Select the signal for every selected process");
				dialog.setTitle("Signal selection");
				if (dialog.open() == dialog.CANCEL) {
					return;
				}
				
				// The chosen entry's text becomes the signal for every row selected in the table.
				Object[] result = dialog.getResult();
				if (result == null || result.length == 0) {
					return;
				}
				String signal = result[0].toString();
				if (signal == null || signal.length() <= 0) {
					return;
				}
				
				// Set Selected signals
				RemoteProcess[] processes = null;

				// If structured selection, set the processes as checked.
				if (selection instanceof IStructuredSelection) {
					Object[] objs = ((IStructuredSelection)selection).toArray();
					if (objs == null || objs.length == 0) {
						return;
					}
					
					processes = getRemoteProcesses();
					
					for (int i = 0; i < objs.length; i++) {
						for (int j = 0; j < processes.length; j++) {
							// getRemoteProcesses returns a new array holding the list's own
							// RemoteProcess objects, so marking them here changes the stored
							// processes.
							if (processes[j].equals(objs[i])) {
								processes[j].setSelected(true);
								processes[j].setSignal(signal);
								break;
							}
							
						}
					}
					tableViewerProcesses.setInput(processes);
					
					// Check if a signal for every selected process has been selected
					for (int i = 0; i < processes.length; i++) {
						if (processes[i].isSelected()) {
							if (processes[i].getSignal() == null || processes[i].getSignal().length() == 0) {
								sendSignalAction.setEnabled(false);
								setErrorMessage("Select a signal to send to the " + processes[i].getProcess() + " (" + processes[i].getPID() + ") process");
								break;
							} else {
								sendSignalAction.setEnabled(true);
								setErrorMessage(null);
							}
						} else {
							if (processes[i].getSignal() != null && processes[i].getSignal().length() > 0) {
								sendSignalAction.setEnabled(false);
								setErrorMessage("Select the " + processes[i].getProcess() + " process by checking its checkbox");
								break;
							}
						}
					}
					super.run();
				}
			}
		};
		selectAllAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/select_all.gif"));
		selectAllAction.setToolTipText("Select all marked processes");
		selectAllAction.setEnabled(false);
		
		// The deselect all action item for the toolbar.
		Action deselectAllAction = new Action("Deselect All") {
			// Clears the selection and the signal of every process.
			public void run() {
				RemoteProcess[] processes = getRemoteProcesses();				
				
				// Clears both the check and the signal of every stored process, since these are
				// the list's own objects.
				for (int i = 0; i < processes.length; i++) {
					processes[i].setSelected(false);					
					processes[i].setSignal("");					
				}	
				tableViewerProcesses.setInput(processes);
				sendSignalAction.setEnabled(false);
				setErrorMessage(null);
				super.run();
			}
		};
		deselectAllAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/deselect_all.gif"));
		deselectAllAction.setToolTipText("Deselect all processes");

		// Add all actions to the toolbar.
		toolBarManager.add(refreshProcessesAction);
		toolBarManager.add(sendSignalAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(selectAllAction);
		toolBarManager.add(deselectAllAction);
		toolBarManager.update(true);

		// Control to hold the processes table.
		Control control = tableViewerProcesses.getViewer().getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		control.setLayoutData(gd);

		// Add table control to the view form.
		viewForm.setContent(viewFormContents);

		// Add a listener of the table to know when the selection changes.
		tableViewerProcesses.getViewer().addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// Select All is enabled only while the table has a non-empty selection.
				selectAllAction.setEnabled(!event.getSelection().isEmpty());
			}});
		
		// Add a listener to set the errors and the dialog
		tableViewerProcesses.addUpdateMessageListener(new IUpdateMessageListener(){
			public void updateMessage(UpdateMessageEvent event) {

				// Get the severity of the error
				int severity = event.getSeverity();
				switch(severity){
				// For NONE and WARNING, the error is cleared and the event's message is shown, or
				// the dialog's original message when the event has none.
				case IMessageProvider.NONE:
				case IMessageProvider.WARNING:
					setErrorMessage(null);
					if(event.getMessage() != null){
						setMessage(event.getMessage(), severity);
					} else {
						setMessage(message, severity);
					}
					break;
				case IMessageProvider.ERROR:
					setErrorMessage(event.getMessage());
					if(event.getMessage() == null){
						// An ERROR event without text restores the dialog's original message.
						setMessage(message);
					}
					break;
				}
				
				// Decide if the button should be enabled.
				if (severity != IMessageProvider.ERROR) {
					RemoteProcess[] allProcesses = getRemoteProcesses();
					int selectedProcesses = 0;
					for (int i = 0; i < allProcesses.length; i++) {
						// Send is enabled only when no error is shown and at least one process is
						// both checked and has a signal.
						if (allProcesses[i].isSelected()&& !allProcesses[i].getSignal().equals("")) {
							selectedProcesses++;
						}					
					}
					if (selectedProcesses == 0) {
						severity = IMessageProvider.ERROR;
					}					
				}
				sendSignalAction.setEnabled(severity != IMessageProvider.ERROR);				
			}});
		
		// Set the new tab to the tabFolder.
		processesItem.setControl(itemComposite);
	}
	
	private void createCPULoadTab(CTabFolder tabFolder) {
		// Create the CPU Load item tab.
		CTabItem CPUItem = new CTabItem(tabFolder, SWT.BORDER);
		CPUItem.setText("   CPU Load   ");

		// Create the contents of the CPU Load tab.

		// Create CPU Load tab composite.
		Composite itemComposite = new Composite(tabFolder, SWT.FLAT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 30 * dialogHeight / 1000;
		layout.marginWidth = 2 * dialogWidth / 100;
		layout.verticalSpacing = 3 * dialogHeight / 100;
		layout.horizontalSpacing = 2 * dialogWidth / 100;
		itemComposite.setLayout(layout);
		itemComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label = new Label(itemComposite, SWT.WRAP | SWT.LEFT);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		label.setText("Number of jobs in the run queue (state R) or waiting for disk I/O (state D)" +
				"averaged over 1, 5, and 15 minutes:");

		// Create a ViewForm to display the table.
		ViewForm viewForm = new ViewForm(itemComposite, SWT.FLAT|SWT.BORDER);

		// Add a tool bar to the ViewForm.
		ToolBar toolBar = new ToolBar(viewForm, SWT.FLAT | SWT.WRAP);
		toolBar.setBackground(tabFolder.getBackground());
		final ToolBarManager toolBarManager = new ToolBarManager(toolBar);
		viewForm.setTopRight(toolBar);

		viewForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create the contents of the ViewForm.
		Composite viewFormContents = new Composite(viewForm, SWT.FLAT);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		viewFormContents.setLayout(layout);
		viewFormContents.setBackground(tabFolder.getBackground());
		
		CPUTable = createTable(viewFormContents, new String[] {
				"Minutes", "Average"}, 
				new int[] { SWT.LEFT, SWT.LEFT },
				new int[] { 1, 1 }, 
				new int[] { 100, 100 });
		
		// The refresh CPU load action item for the toolbar.
		Action refreshCPULoadAction = new Action("Refresh") {
			public void run() {
				// Removes the old rows before reading, since setCPULoad only appends rows.
				CPUTable.removeAll();
				setCPULoad();
				super.run();
			}
		};
		refreshCPULoadAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/refresh_process.gif"));
		refreshCPULoadAction.setToolTipText("Refresh CPU Load table");
		
		// Add the actions to the toolbar.
		toolBarManager.add(refreshCPULoadAction);
		toolBarManager.update(true);
		
		// Add table to the composite.
		CPUTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		label = new Label(viewFormContents, SWT.SEPARATOR|SWT.HORIZONTAL|SWT.FLAT);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite data = new Composite(viewFormContents, SWT.FLAT);
		data.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		data.setLayout(new GridLayout(2, false));

		viewForm.setContent(viewFormContents);

		label = createLabel(data, "   Number of currently executing kernel scheduling entities " +
				"(processes, threads):  ");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		loadAvg[0] = createLabel(data, "           ");
		loadAvg[0].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		
		label = createLabel(data, "   Number of kernel scheduling entities that currently exist on " +
				"the system:  ");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		loadAvg[1] = createLabel(data, "           ");
		loadAvg[1].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		
		label = createLabel(data, "   PID of the process that was most recently created" +
				" on the system:  ");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		loadAvg[2] = createLabel(data, "           ");
		loadAvg[2].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		
		// Set the new tab to the tabFolder.
		CPUItem.setControl(itemComposite);
	}
	
	private void createInterruptsTab(CTabFolder tabFolder) {
		// Create the interrupts item tab.
		CTabItem interruptsItem = new CTabItem(tabFolder, SWT.BORDER);
		interruptsItem.setText("  Interrupts  ");

		// Create the contents of the interrupts tab.

		// Create interrupts tab composite.
		Composite itemComposite = new Composite(tabFolder, SWT.FLAT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 30 * dialogHeight / 1000;
		layout.horizontalSpacing = 2 * dialogWidth / 100;
		itemComposite.setLayout(layout);
		itemComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create a ViewForm to display the table.
		ViewForm viewForm = new ViewForm(itemComposite, SWT.FLAT);

		// Add a tool bar to the ViewForm.
		ToolBar toolBar = new ToolBar(viewForm, SWT.FLAT | SWT.WRAP);
		toolBar.setBackground(tabFolder.getBackground());
		final ToolBarManager toolBarManager = new ToolBarManager(toolBar);
		viewForm.setTopRight(toolBar);

		viewForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create the contents of the ViewForm.
		Composite viewFormContents = new Composite(viewForm, SWT.FLAT);
		viewFormContents.setLayout(new GridLayout());
		viewFormContents.setBackground(tabFolder.getBackground());

		// Create the tableviewer to store the interrupts information.
		final TableViewerInterrupts tableViewerInterrupts = new TableViewerInterrupts(viewFormContents);
		tableViewerInterrupts.setInput(getInterrupts());
		
		// The refresh interrupts action item for the toolbar.
		Action refreshInterruptsAction = new Action("Refresh") {
			public void run() {
				refreshInterrupts();
				tableViewerInterrupts.setInput(getInterrupts());
				super.run();
			}
		};
		refreshInterruptsAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/refresh_process.gif"));
		refreshInterruptsAction.setToolTipText("Refresh Interrupts table");
		
		// Add the actions to the toolbar.
		toolBarManager.add(refreshInterruptsAction);
		toolBarManager.update(true);
				
		// Control to hold the interrupts table.
		Control control = tableViewerInterrupts.getViewer().getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		control.setLayoutData(gd);

		// Add table control to the view form.
		viewForm.setContent(viewFormContents);
		
		// Composite for the buttons and the selection.
		Composite buttonsComposite = new Composite(itemComposite, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout(5, true);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		buttonsComposite.setLayout(layout);
		
		// Label with the number of errors.
		errors = createLabel(buttonsComposite, numErrors);
		// The label spans 3 of the 5 equal columns. The check box and the combo take the other
		// two.
		errors.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1));
		
		// Timer object for auto-refresh
		timer = new Timer(time,
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// javax.swing.Timer fires on its own thread, not on the SWT UI thread. The
					// refresh is posted to the display with asyncExec, because SWT widgets may
					// only be touched from the UI thread.
					getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							// Obtain the interrupts
							refreshInterrupts();
							
							// Set the interrupts in the table
							tableViewerInterrupts.setInput(getInterrupts());
						}
				});
			}
		});
		
		// Create the automatic refresh check button.
		autoRefreshButton = createCheckButton(buttonsComposite, "Auto Refresh");
		setButtonLayoutData(autoRefreshButton);
		
		// Create the time list with the appropiate contents to establish the interval for automatic refreshes.
		timeCombo = createCombo(buttonsComposite, SWT.READ_ONLY);
		timeCombo.setItems(SECONDS_REFRESH);
		// The check box starts unchecked, so the combo starts disabled.
		timeCombo.setEnabled(autoRefreshButton.getSelection());
		timeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The first entry, "1 second", matches DEFAULT_INTERVAL, which the timer was created with.
		timeCombo.select(0);
		
		// Listener of the time combo to change the refreshing interval of the timer when the data is changed.
		timeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if(timer.isRunning()){
					timer.stop();
				}
				String selection = timeCombo.getItem(timeCombo.getSelectionIndex());
				// Takes the number before the first space and converts it to milliseconds. For
				// example, "5 seconds" gives 5 * 1000 = 5000.
				time = Integer.valueOf(selection.substring(0, selection.indexOf(" "))).intValue() * 1000;
				timer.setDelay(time);
				// The initial delay is set too, so the first tick after a restart waits the full
				// interval.
				timer.setInitialDelay(time);
				// Starts unconditionally. The combo is only enabled while Auto Refresh is checked.
				timer.start();
			}
		});
		
		// Listener of auto-refresh button to disable/enable the time list to set up the refresh interval.
		autoRefreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				timeCombo.setEnabled(autoRefreshButton.getSelection());
				timer.setDelay(time);
				
				if(autoRefreshButton.getSelection()){
					timer.start();
				} else {
					timer.stop();
				}
			}	
		});
		
		// Set the new tab to the tabFolder.
		interruptsItem.setControl(itemComposite);
	}

	private void createMemoryTab(CTabFolder tabFolder) {
		// Create the memory item tab.
		CTabItem memoryItem = new CTabItem(tabFolder, SWT.BORDER);
		memoryItem.setText("   Memory   ");

		// Create the contents of the memory tab.

		// Create memory tab composite.
		Composite itemComposite = new Composite(tabFolder, SWT.FLAT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 30 * dialogHeight / 1000;
		layout.marginWidth = 2 * dialogWidth / 100;
		layout.verticalSpacing = 3 * dialogHeight / 100;
		layout.horizontalSpacing = 2 * dialogWidth / 100;
		itemComposite.setLayout(layout);
		itemComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create a ViewForm to display the table.
		ViewForm viewForm = new ViewForm(itemComposite, SWT.FLAT | SWT.BORDER);

		// Add a tool bar to the ViewForm.
		ToolBar toolBar = new ToolBar(viewForm, SWT.FLAT | SWT.WRAP);
		toolBar.setBackground(tabFolder.getBackground());
		final ToolBarManager toolBarManager = new ToolBarManager(toolBar);
		viewForm.setTopRight(toolBar);

		viewForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create the contents of the ViewForm.
		Composite viewFormContents = new Composite(viewForm, SWT.FLAT);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		viewFormContents.setLayout(layout);
		viewFormContents.setBackground(tabFolder.getBackground());
		
		// Memory rows are added by setMemory. The refresh action empties the table first so that
		// rows are not duplicated.
		memoryTable = createTable(viewFormContents, new String[] {
			"Type", "Size"}, 
			new int[] { SWT.LEFT, SWT.LEFT },
			new int[] { 1, 1 }, 
			new int[] { 100, 100 });
		
		// The refresh memory action item for the toolbar.
		Action refreshMemoryAction = new Action("Refresh") {
			public void run() {
				memoryTable.removeAll();
        		setMemory();
				super.run();
			}
		};
		refreshMemoryAction.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/refresh_process.gif"));
		refreshMemoryAction.setToolTipText("Refresh Memory table");
		
		// Add the actions to the toolbar.
		toolBarManager.add(refreshMemoryAction);
		toolBarManager.update(true);
		
		// Add table to the composite.
		memoryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
		viewForm.setContent(viewFormContents);

		// Set the new tab to the tabFolder.
		memoryItem.setControl(itemComposite);
	}
	
	private Table createTable(Composite composite, String[] columnNames, int[] columnAlignments, int[] columnWeights, int[] columnWidths) {
		// Create the table.
		final Table table = new Table(composite, 
			SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION | SWT.HIDE_SELECTION);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(table);
		
		for (int i = 0; i < columnNames.length; i++) {
			// Column
			TableColumn tableColumn = new TableColumn(table, columnAlignments[i]);
			tableColumn.setText(columnNames[i]);
			final int index = i;
			tableColumn.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event e) {
						// Invert the sort order.
						memoryTableDescending = !memoryTableDescending;

						TableItem[] items = table.getItems();
						Collator collator = Collator.getInstance(Locale.getDefault());
						// Insertion sort over the live table items. Each item i is moved in front
						// of the first earlier item j that the current direction says it should
						// precede. The item is then disposed and recreated at index j, and the
						// items array is fetched again.
						for (int i = 1; i < items.length; i++) {
							String value1 = items[i].getText(index);
							for (int j = 0; j < i; j++) {
								String value2 = items[j].getText(index);
								boolean enter = false;
								try {
									int v1, v2;
									// Values in the second column may carry a unit after a space.
									// For example, "1024 kB" compares as 1024.
									if (index == 1) { // Second column: value may carry a unit suffix.
										if (value1.indexOf(' ') != -1) {
											v1 = Integer.parseInt(value1.substring(0, value1.indexOf(' ')));
										} else {
											v1 = Integer.parseInt(value1);
										}
										if (value2.indexOf(' ') != -1) {
											v2 = Integer.parseInt(value2.substring(0, value2.indexOf(' ')));
										} else {
											v2 = Integer.parseInt(value2);
										}
									} else {
										v1 = Integer.parseInt(value1);
										v2 = Integer.parseInt(value2);
									}
									enter = (memoryTableDescending && v1 < v2) || (!memoryTableDescending && v1 > v2);
								} catch (NumberFormatException e1) {
									// Not integers, so we compare as strings.
									enter = (memoryTableDescending && collator.compare(value1, value2) < 0) || (!memoryTableDescending && collator.compare(value1, value2) > 0);
								} finally {
									if (enter) {
										// Only the text of each column is carried over to the
										// recreated item.
										String[] values = new String[columnNames.length];
										for (int k = 0; k < values.length; k++) {
											values[k] = items[i].getText(k);
										}
										items[i].dispose();
										TableItem item = new TableItem(table, SWT.NONE, j);
										item.setText(values);
										items = table.getItems();
										break;
									}
								}
							}
						}
						
						// Scrolls back to the first row after the reorder.
						table.setTopIndex(0);
					}
			});
			// Equal weights of 1 split the width evenly between the two columns. Each column keeps
			// at least 100 pixels and stays resizable.
			tableLayout.addColumnData(new ColumnWeightData(columnWeights[i], columnWidths[i], true));
		}

		
		return table;
	}
	
	private void setItem (Table table, String[] item) {
		TableItem tableItem = new TableItem (table, SWT.NONE);
		tableItem.setText (item);
	}
	
	/*
	 * (non-javadoc)
	 * Method declared in Dialog.
	 * 
	 * @see com.pelviza.workbench.ui.Dialog#initializeContent()
	 */
	protected void initializeContent() {
		
	}
	
	/*
	 * (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create Exit button for the dialog
		createButton(parent, ID_EXIT_BUTTON, EXIT_LABEL, true);
	}
	
	/*
	 * (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case ID_EXIT_BUTTON:
				handleExit();
				break;
			default:
				super.buttonPressed(buttonId);
				break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * Method declared on Window.
	 */
	protected void handleShellCloseEvent() {
		// Closing the window goes through the same exit path as the Exit button.
		handleExit();
	}
	
	/**
	 * Handles the exit action.
	 */
	protected void handleExit() {
		
		// The timer is stopped before disconnecting so that no further tick starts a read on the
		// launcher being closed.
		if(timer.isRunning()){
			timer.stop();
		}
		
		disconnect();
		
		// Notify super.
		super.cancelPressed();
	}
	
	/**
	 * Shows the given error in an error dialog.
	 * 
	 * @param error
	 *            The error to show.
	 */
	private void setError(String error) {
		// Show the error.
		MessageDialog.openError(getShell(), "Remote Target Inspector", error);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.ui.Dialog#getDialogSettingsSectionName()
	 */
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.REMOTE_TARGET_INSPECTOR_DIALOG_SECTION";
	}
	
	/**
	 * Returns the banner image of the dialog, creating it on first use.
	 */
	protected Image getBannerImage() {
		// The banner image is created once and then reused on later calls. If the descriptor is
		// missing, this returns null.
		if (fBannerImage == null) {
			ImageDescriptor descriptor = LxUiPlugin.getImageDescriptor("icons/full/wizban/remote_insp_wiz.gif");
			if (descriptor != null) {
				fBannerImage = descriptor.createImage();
			}
		}
		return fBannerImage;
	}
}
