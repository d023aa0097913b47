package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.IUpdateFlashConstants;
import com.pelviza.lxnetes.internal.ui.MTDPartition;
import com.pelviza.workbench.core.io.telnet.JavaTelnet;
import com.pelviza.workbench.ui.Dialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Runnable: run() reads updateflash output from the telnet stream on a non-UI thread and posts
 * every widget change through the display.
 */
public class UpdateProgressDialog extends Dialog implements Runnable, IUpdateFlashConstants {
	
	/* MTD partitions */
	private MTDPartition[] MTDpartitions;
	/* Operations which must be done per partition */
	private String[] operations;
	/* Label where is shown the progress of the flashing */
	private Label[] percentageLabels;
	/* Progress bar which shows the flashing progress*/
	private ProgressBar[] progressBar;
	/* List with "MTDpartitions" whose flag "update" is true*/
	private String[] partition;
	/* Label with the partitions' name*/
	private Label[] partitionsLabel;
	/* Label with the partitions' course */
	private Label[] partitionCourse;
	
	/* JavaTelnet object */
	private JavaTelnet telnet;
	/* TelnetInputStream*/
	private InputStream inputStream;
	/* updateflash's command*/
	private String command;
	/* Bytes available on the input stream, -1 if it cannot be read */
	private int size;
	
	/* Data buffer size */
	private static final int MAXDATASIZE = 2048;
	public final byte[] buffer = new byte[MAXDATASIZE];
	/**
	 * 0 means no error; 1 usage text, 2 "*** Error:" line, 3 size/data mismatch lines, 4
	 * "FAILED!", 5 socket timeout or end of stream, 6 any other exception. Any nonzero value ends
	 * the read loop.
	 */
	private int error = 0;
	private String errorString;
	
	//******************************************************//
	/* Variables used for the calculation of the overall progress */
	//number of copy/checksum steps
	private int numCopies = 0;
	// determines the number of pre-operations
	private int preOperations = 0;
	
	//******************************************************//
	private static boolean withoutPrompt = false;
	
	/* partiton under progress */
	private PartitionStatus status;

	/**
	 * Constructor
	 * @param shell
	 * @param shellTitle
	 * @param title
	 * @param message
	 * @param imageCode
	 * @param command
	 * @param telnet
	 * @param partitions
	 */
	public UpdateProgressDialog(Shell shell, String shellTitle, String title, String message, int imageCode, String command ,JavaTelnet telnet, MTDPartition[] partitions) {
		super(shell, shellTitle, title, message, imageCode);
		// No close button in the style, so the dialog closes only from the finally block in run().
		setShellStyle(SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		this.telnet= telnet;
		this.inputStream= telnet.getInputStream();
		this.command= command;
		this.MTDpartitions= partitions;

		// Both must run before setSize, which reads operations.length and partition.length. With 3
		// operations and 2 partitions the height hint is 200 + 4*25 + 20 = 320.
		getPartitionsFlash();
		getOperations();
		setSize(40 * screenSize.width / 100, 30 * screenSize.height / 100,
		        512, 200 + (operations.length + 1) * 25 + 10*(partition.length));
		
		try {
			this.size= inputStream.available();
		} catch (Exception e) {
			// A null stream or size -1 makes run() return at once without sending the command.
			inputStream= null;
			size= -1;
		}

		this.setBlockOnOpen(true);

	}
	
	/**
	 * Method to get the different operations to show their current progress
	 */
	private void getOperations() {
		// Erase and program always count. A third operation is added for --verify or --checksum,
		// and --verify names it when both are given.
		int numOperations = 2;
		if (command.indexOf("--verify") != -1 || command.indexOf("--checksum")!= -1)
			numOperations++;
		
		if (command.indexOf("--checksum")!= -1 || command.indexOf("--tmpdir")!= -1)
			this.preOperations = 1;
		
		/* number of operations come from the command passed through the telnet */
		operations= new String[numOperations];
		// One slot more than operations; index operations.length holds the total bar.
		percentageLabels= new Label[operations.length+1];
		progressBar= new ProgressBar[operations.length+1];
		
		// operations name setting
		operations[0]= "Erasing Flash";
		operations[1]= "Programming Flash";
		if (command.indexOf("--verify") != -1)
			operations[2]= "Verifying Flash";
		else {
			if (command.indexOf("--checksum") != -1)
				operations[2]= "Calculating CRC32";
		}

	}

	/**
	 * Method to obtain the different partitions which have been marked on the ui
	 * to be flashed
	 */
	private void getPartitionsFlash() {
		// Both loops must use the same filter, so j fills partition exactly.
		int numPartitions = 0;

		// it is counted the number of partitions marked to be flashed
		for (int i= 0; i < MTDpartitions.length; i++)
			if (MTDpartitions[i].isUpdate() && MTDpartitions[i].getFile()!= null
			    && MTDpartitions[i].getFile().length() > 0)
				numPartitions++;

		// the lists for partitions and their course(status) are instantiated
		partition= new String[numPartitions];
		partitionsLabel= new Label[partition.length];
		partitionCourse= new Label[partition.length];

		// the names of those partitions are stored
		for (int i= 0, j= 0; i < MTDpartitions.length; i++)
			if (MTDpartitions[i].isUpdate() && MTDpartitions[i].getFile()!= null
			    && MTDpartitions[i].getFile().length() > 0) {
				partition[j]= MTDpartitions[i].getPartition() + " ("
				              + MTDpartitions[i].getName() + ")" ;
				j++;
			}
	}
	
	/**
	 * Method which indicates if the dialog will close automatically after the flashing, always close 
	 * after a reboot
	 */
	public boolean getClose(){

		// Any "--reboot" substring counts.
		if (command.indexOf("--reboot")!=-1)
			return true;
		return false;
			
	}
	
	/**
	 * Method which returns the final message (error or not) coming from UpdateFlash
	 */
	private String getError() {
		String[] tok;
		
		switch (error) {
			case 1:
				return "Cannot send the command properly: try another time.";
			case 2:
				// Keeps the text after the last "*** Error:" marker. "*** Error: bad image" gives
				// "bad image".
				tok= errorString.split("\\*\\*\\* Error:");
				return tok[tok.length - 1].trim();
			case 3:
			case 4:
			case 6:
				return errorString;
			case 5:
				return "Remote connection lost. The update process may have finished with errors.";
			default:
				return "Update flash complete. No error";
		}
	}
	
	@Override
	protected void addContent(final Composite composite) {
		
		Font font= composite.getParent().getFont();
		// One PartitionStatus object is shared and mutated for every partition.
		status= new PartitionStatus(PartitionStatus.IN_COURSE, font);
		final Font statusFont= status.getFont();
		composite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (statusFont != null && !statusFont.isDisposed())
					statusFont.dispose();
			}
		});

		//****************PARTITIONS STATUS COMPOSITE****************//
		Composite partitionsComposite= new Composite(composite, SWT.NONE);
		GridLayout gridLayout= new GridLayout(2, false);
		gridLayout.marginHeight= convertVerticalDLUsToPixels(7);
		gridLayout.marginWidth= convertHorizontalDLUsToPixels(14);
		gridLayout.verticalSpacing= convertVerticalDLUsToPixels(4);
		gridLayout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		partitionsComposite.setLayout(gridLayout);
		partitionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Needs at least one partition: index 0 is marked in progress right after this loop.
		for (int i= 0; i < partition.length; i++) {
			
			// partition
			partitionsLabel[i]= new Label(partitionsComposite, SWT.LEFT);
			partitionsLabel[i].setText("Partition " + partition[i] + ": ");
			partitionsLabel[i].setFont(font);
			// course
			partitionCourse[i]= new Label(partitionsComposite, SWT.LEFT);
			partitionCourse[i].setText("Pending ...");
			partitionCourse[i].setFont(font);
			partitionCourse[i].setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));			
		}
		// mark the first partition as in progress
		setPartitionCourse(0, status);

		Label separator= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		//****************PROGRESS BARS COMPOSITE****************//
		Composite progressComposite= new Composite(composite, SWT.NONE);
		gridLayout= new GridLayout(2, false);
		gridLayout.marginHeight= convertVerticalDLUsToPixels(7);
		gridLayout.marginWidth= convertHorizontalDLUsToPixels(14);
		gridLayout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		progressComposite.setLayout(gridLayout);
		progressComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (int i= 0; i < operations.length; i ++) 
			addProgressBar(progressComposite, operations[i], i);
		
		separator= new Label(composite,  SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		//****************TOTAL COMPOSITE (PROGRESS BAR)****************//
		Composite totalComp= new Composite(composite, SWT.NONE);
		gridLayout= new GridLayout(2, false);
		gridLayout.marginHeight= convertVerticalDLUsToPixels(7);
		gridLayout.marginWidth= convertHorizontalDLUsToPixels(14);
		gridLayout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		totalComp.setLayout(gridLayout);
		totalComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The total bar uses the extra slot at operations.length.
		addProgressBar(totalComp, "Total process:", operations.length);
		
	}
	
	protected void initializeContent(){
		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
	}

	@Override
	public void create() {
		// display shell
		super.create();

		// Keeps the width and recomputes the height from the content after it is built.
		getShell().setSize(getShell().getSize().x,
		                   getShell().computeSize(getShell().getSize().x, -1).y);
	}

	private void addProgressBar(Composite parent, String name, final int index) {
		Font font= parent.getFont();

		// operation
		Label operationLabel= new Label(parent, SWT.LEFT);
		operationLabel.setText(name);
		operationLabel.setFont(font);
		// course
		progressBar[index]= new ProgressBar(parent, SWT.HORIZONTAL);
		progressBar[index].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		progressBar[index].setMinimum(0);
		progressBar[index].setMaximum(100);
		// label course at 0 %
		percentageLabels[index]= new Label(parent, SWT.RIGHT);
		percentageLabels[index].setText("0 %");
		percentageLabels[index].setFont(font);
		// Spanning two columns puts the percentage on its own row under the label and bar.
		percentageLabels[index].setLayoutData(
		    new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

	}

	/**
	 * Method which fills the progress bar according to the flashing progression
	 * 
	 * @param percentage
	 *            flashing progression
	 * @param operation
	 *            operation which is running
	 */
	private void setPercentage(final int percentage, final int operation) {
		// Called from the reader thread, hence asyncExec. Indexes outside the operations are
		// ignored, so an operation++ past the last one draws nothing here.
		getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				// check valid operation
				if (operation > -1 && operation < operations.length) {
					if (percentage >= 100)
						percentageLabels[operation].setText("100 % Completed");
					else
						percentageLabels[operation].setText(percentage + " %");
					progressBar[operation].setSelection(percentage);
				}
			}
		});
	}

	/**
	 * Method which updates the progress bar for the stage of total process
	 * 
	 * @param operation
	 *            operation which is running
	 * @param partIndex
	 *            index of the partition being flashed
	 */
	private void setTotalPercentage(final int operation, final int partIndex) {
		getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				// Total = (sum of current bars up to operation + 100*numCopies +
				// 100*operations*partIndex) / ((operations + preOperations) * partitions). With 3
				// operations, preOperations 1, 2 partitions, partIndex 1, operation 0 at 50% and
				// numCopies 1: (50+100+300)/8 = 56.
				int p= 0;
				// summation of the partial progressions of the operations
				for (int i= 0; i <= operation; i++)
					p+= progressBar[i].getSelection();
				// getting the non-flashing operations percentage
				p= (p + numCopies * 100 + partIndex*operations.length*100 ) / ((operations.length + preOperations) * partition.length);
				
				// check valid operation
				if (operations.length > -1) {
					// The label is clamped to 0..100, but the bar gets p as is. Before the first
					// "KiB)" line partIndex is -1, which can make p negative.
					if (p >= 100)
						percentageLabels[operations.length].setText("100 % Completed");
					else if (p < 0)
						percentageLabels[operations.length].setText("0 %");
					else
						percentageLabels[operations.length].setText(p + " %");
					progressBar[operations.length].setSelection(p);
				}
			}
		});
	}

	/**
	 * Method which updates the current course(status) of each partition
	 * 
	 * @param partition
	 *            partition x being flashed
	 * @param status
	 *            it can be: IN COURSE, COMPLETED or PENDING
	 */
	private void setPartitionCourse(final int partition, final PartitionStatus status) {
		// syncExec because status is mutated right after each call. Waiting makes the label show
		// the state set just before the call.
		getShell().getDisplay().syncExec(new Runnable() {

			public void run() {
				partitionCourse[partition].setFont(status.getFont());
				partitionCourse[partition].setText(status.getStatusString());
				partitionCourse[partition].setForeground(status.getColor());
			}
		});
	}

	/**
	 * Mehtod which updates the progress bars when a new partition is being
	 * flashed
	 */
	private void resetProgressBars() {
		for (int i= 0; i < operations.length; i++)
			setPercentage(0, i);

	}

	/**
	 * Method to process the different error messages coming from telnet's
	 * command updateflash
	 * 
	 * @param line error coming from updateflash
	 * @return error
	 */
	private int findError(String line) {

		// Order matters: the prefix checks run before the looser "FAILED!" contains check. Lines
		// matching nothing clear errorString and return 0.
		int type= 0;
		errorString= line;
		if (line.startsWith("Usage:"))
			type= 1;
		else if (line.startsWith("*** Error:"))
			type= 2;
		else if (line.startsWith("Mtd is not empty @")
		         || line.startsWith("Filesize changed while updating:")
		         || line.startsWith("Size mismatch. Source has ")
		         || line.startsWith("Data mistmatch @"))
			type= 3;
		else if (line.contains("FAILED!"))
			type= 4;
		else
			errorString= "";

		return type;
	}

	private void setUpdateMessage(final String message) {
		getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				setMessage(message);
			}
		});
	}

	public void run() {

		// return if no input stream
		if (inputStream == null || size < 0)
			return;
	
		BufferedReader input= new BufferedReader(new InputStreamReader(inputStream));
		String line, stringBuffer= "";
		int percentageIndex, currentPercentage= 0;
		int lenght, aux, operation= 0;
		int partIndex= -1;
		
		boolean exit= false;
		
		try {
			// Sends the command and then suspends the telnet read thread, so only this loop
			// consumes output. A read that times out ends the loop with error 5.
			telnet.newCommand(command, null, 0L);

			// suspend read thread
			telnet.readSuspend();
			// set the read timeout
			telnet.setTimeout(10);

			//read loop
			while (!exit && (line= input.readLine()) != null) {
			
				// readLine strips line ends, but embedded '\r' separators remain and are split
				// below.
				stringBuffer+= line.trim();
			
				while (!stringBuffer.equals("")) {
					//read the exit carriage
					if ((stringBuffer.indexOf('\r')) != -1) {
						// take the current line
						line= stringBuffer.substring(0, stringBuffer.indexOf('\r')).trim();
						// take the rest of the buffer
						stringBuffer=
						    stringBuffer.substring(stringBuffer.indexOf('\r') + 1).trim();
					} else {
						line= stringBuffer;
						stringBuffer= "";
					}
					
					//show the flashing info in the "message" space of the dialog
					setUpdateMessage(line);
					// Read the current percentage
					if ((percentageIndex= line.indexOf("%")) == -1) {
						// The line is still shown, but blanking it keeps "--- "/"!!! " lines from
						// matching Done, error or progress checks.
						if (line.startsWith("--- ") || line.startsWith("!!! "))
							line= "";
						
						
						// check error in the output
						if (line.indexOf("Done") != -1) {
							// "Done" anywhere ends the loop as a success and marks the current
							// partition completed.
							setUpdateMessage("");
							exit= true;
							status.setStatus(PartitionStatus.COMPLETED);
							setPartitionCourse(partIndex, status);
							break;
							// an error has occurred
						} else if ((error= findError(line)) != 0) {
							exit= true;
							break;
						} else if (line.indexOf("KiB)") != -1 && partIndex > -1 && partitionCourse.length > partIndex+1) {
							// the status of the last handled partition is COMPLETED
							setUpdateMessage(line);
							// Reached on a "KiB)" line once a partition is active and another
							// label follows. The first such line only moves partIndex from -1 to
							// 0.
							status.setStatus(PartitionStatus.COMPLETED);
							setPartitionCourse(partIndex, status);
							// next partition in case different to the last one
							partIndex++;
							status.setStatus(PartitionStatus.IN_COURSE);
							setPartitionCourse(partIndex, status);
							// The new partition starts again at the first operation with cleared
							// bars.
							operation= 0;
							resetProgressBars();
						
						//partition is on course
						} else if (line.indexOf("KiB)") != -1 && partIndex == -1)
							partIndex++;
						
						// end of any operation -> next operation. Check last line
						if (line.indexOf(":") != -1 && line.indexOf("complete") != -1) {
							// percentage of the current operation resets the final mark
							// of the last execution
							if (operation > -1) {
								// A line containing both ":" and "complete" finishes the current
								// operation and advances to the next one.
								setPercentage(100, operation);
								// total percentage is updated
								setTotalPercentage(operation, partIndex);
							}
							// next operation
							operation++;
							currentPercentage= 0;
							setPercentage(currentPercentage, operation);
							setTotalPercentage(operation, partIndex);
						}
						
						//calculate the percentage of the overall process in the CRC32/Verify checks case
						if (line.startsWith("Copying")|| line.startsWith("Verifying Checksum")) {
							//Show the current checks in the message
							setUpdateMessage(line);
							//increase the number of checks, needed
							numCopies+= 1;
							//calculate and show the progression
							setTotalPercentage(operation, partIndex);
						}

					} else {
						// copy the string which covers the percentage string
						// from backwards (inherit indexes)
						String aux1= line.substring(0, line.indexOf("%")).trim();
						
						// initialize index
						aux= aux1.length() - 1;
						// initialize number length
						lenght= 0;

						// while aux is valid
						while (aux >= 0 && line.charAt(aux) >= '0' && line.charAt(aux) <= '9') {
							// Walks back from just before '%' counting digits. In "Erasing 45 %"
							// it takes "45". A '%' with no digit before it makes Integer.valueOf
							// throw, which ends the loop through the general catch.
							lenght+= 1;
							aux-= 1;
						}

						// Percentage
						currentPercentage=
						    Integer.valueOf(line.substring(aux+1, aux+lenght+1));
						// update current percentage
						if (currentPercentage >= 100) {
							// Values of 100 or more are clamped to 100.
							setPercentage(100, operation);
							setTotalPercentage(operation, partIndex);
						} else {
									
							setPercentage(currentPercentage, operation);
							// update total percentage
							setTotalPercentage(operation, partIndex);
						}
					}
					
				}

			}

			// The stream ended (the session closed) before "Done" or an error line
			if (!exit)
				error= 5;
			// Socket timeout
		} catch (SocketTimeoutException e) {
			error= 5;
			// Other exception
		} catch (Exception e) {
			e.printStackTrace();
			errorString= "Update flash stopped: " + e;
			error= 6;

			// do finally
		} finally {
			// The finally block runs on every exit, including exceptions.
			telnet.readSuspend();
			// now do close
			getShell().getDisplay().asyncExec(new Runnable() {
				
				public void run() {
				
					// close() disposes this dialog's shell, so the message boxes get a new Shell.
					close();
				
					Shell shell= new Shell();
					// withoutPrompt is static: once the toggle is checked, success prompts stay
					// off for later dialogs in the same session. Errors are always shown.
					if (!withoutPrompt && error == 0) {
						MessageDialogWithToggle dialog= MessageDialogWithToggle.openInformation(
							shell, "Update Flash", getError(),
							"Always finish without this prompt", false, null, "");
	
						withoutPrompt= dialog.getToggleState();
					} else if (error != 0) {
						MessageDialog.openError(shell, "Update Flash", getError());
					}
					shell.dispose();
				
				}
			});
		}
	}

	@Override
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.UPDATE_PROGRESS_DIALOG_SECTION";
	}

	@Override
	protected Image getBannerImage() {
		return null;
	}

	private class PartitionStatus implements IUpdateFlashConstants {

		// possible status of a partition
		public static final int IN_COURSE= 0;
		public static final int PENDING= 1;
		public static final int COMPLETED= 2;

		// current status
		int status;
		// current message
		String message;
		// current color
		Color color;
		// current font
		Font font;

		/**
		 * The font stays null here.
		 */
		PartitionStatus() {
			setStatus(PENDING);
		}

		/**
		 * Constructor
		 * @param status partition's status: IN COURSE, COMPLETED or PENDING
		 * @param font text's font
		 */
		PartitionStatus(int status, Font font) {
			setFont(font);
			setStatus(status);
		}

		/**
		 * Returns the color used for the current status
		 * @return
		 */
		Color getColor() {
			return color;
		}

		/**
		 * Returns the message corresponding to the status
		 * @return
		 */
		String getStatusString() {
			return message;
		}

		/**
		 * Returns the font used for the current status
		 * @return
		 */
		Font getFont() {
			return font;
		}

		/**
		 * Sets the font for the text
		 * @param font
		 */
		void setFont(Font font) {
			// A copy of the font with its first FontData set to bold. A null font stays null.
			if (font != null) {
				FontData[] data= font.getFontData();
				data[0].setStyle(SWT.BOLD);
				font= new Font(LxnetesPlugin.getStandardDisplay(), data);
			}
			this.font= font;
		}

		/**
		 * Sets the status, and correspondingly the color and the message
		 * @param status
		 */
		void setStatus(int status) {
			this.status= status;
			switch (status) {
				// Red for in progress, black otherwise. Each call allocates a new Color, and an
				// unknown status keeps the previous color and message.
				case IN_COURSE:
					color= new Color(LxnetesPlugin.getStandardDisplay(), 255, 0, 0);
					message= "In progress ...";
					break;

				case PENDING:
					color= new Color(LxnetesPlugin.getStandardDisplay(), 0, 0, 0);
					message= "Pending ...";
					break;

				case COMPLETED:
					color= new Color(LxnetesPlugin.getStandardDisplay(), 0, 0, 0);
					message= "Completed";

			}
		}

	}

}
