package com.pelviza.workbench.ui.dialogs;

import com.pelviza.workbench.core.registers.configuration.BitField;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.ui.Dialog;
import com.pelviza.workbench.ui.TableViewers;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The bit fields of one register (bits, name, value, access, reset value, comment) under its hex
 * value; Write sends an edited value to the target through the subclass and shows what the
 * register then holds.
 */
public abstract class AbstractRegisterDetailsDialog extends Dialog {

	/** Default size: half the screen each way. */
	public static final int WIDTH = (50 * screenSize.width) / 100;
	public static final int HEIGHT = (50 * screenSize.height) / 100;

	private static final int ID_WRITE_BUTTON = 1025;
	private static final String[] COLUMN_NAMES = { "Bits", "Name", "Value", "Access", "Reset", "Comment" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final int[] COLUMN_WIDTHS = { 60, 120, 100, 60, 60, 300 };

	private final Register register;
	private final String shellTitle;
	private Text valueText;
	private TableViewer bitFieldsViewer;

	public AbstractRegisterDetailsDialog(Shell shell, String shellTitle, String title, String message, int imageCode,
			Register register) {
		super(shell, shellTitle, title, message, imageCode);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.shellTitle = shellTitle;
		this.register = register;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		setHelpContext(newShell);
	}

	@Override
	protected void addContent(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createLabel(area, "Value (hex):"); //$NON-NLS-1$
		valueText = createTextField(area);
		valueText.setTextLimit(register.getLength() * 2);
		valueText.addVerifyListener(e -> {
			e.text = e.text.toUpperCase();
			e.doit = e.text.matches("[0-9A-F]*"); //$NON-NLS-1$
		});

		bitFieldsViewer = TableViewers.create(area, SWT.NONE, COLUMN_NAMES, COLUMN_WIDTHS,
				AbstractRegisterDetailsDialog::getColumnText);
		((GridData) bitFieldsViewer.getTable().getLayoutData()).horizontalSpan = 2;
	}

	@Override
	protected void initializeContent() {
		valueText.setText(register.getRegValue());
		bitFieldsViewer.setInput(register.getBitFields());
	}

	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		createButton(buttonBar, ID_WRITE_BUTTON, "Write", false); //$NON-NLS-1$
		createButton(buttonBar, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ID_WRITE_BUTTON) {
			write();
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			setReturnCode(buttonId);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** Writes the value padded with zeros to the register's width, away from the UI thread. */
	private void write() {
		String text = valueText.getText();
		while (text.length() < register.getLength() * 2)
			text = "0" + text; //$NON-NLS-1$
		final String value = text;
		try {
			new ProgressMonitorDialog(getShell()).run(true, false, monitor -> {
				monitor.beginTask("Writing register " + register.getMnemonic(), 2); //$NON-NLS-1$
				writeRegisterValue(value, monitor, register);
			});
		} catch (InvocationTargetException e) {
			showError(String.valueOf(e.getCause()));
		} catch (InterruptedException e) {
			// not cancelable
		}
		initializeContent();
	}

	/** Shows an error over this dialog; may be called from the thread that writes. */
	protected void showError(final String message) {
		Display.getDefault().syncExec(() -> MessageDialog.openError(getShell(), shellTitle, message));
	}

	@Override
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.workbench.REGISTER_DETAILS_DIALOG_SECTION"; //$NON-NLS-1$
	}

	@Override
	protected Image getBannerImage() {
		return null;
	}

	/**
	 * Writes <code>value</code> (hex digits, the register's width) to the target and reads the
	 * register back into <code>register</code>.
	 *
	 * @return true when the value was written.
	 */
	protected abstract boolean writeRegisterValue(String value, IProgressMonitor monitor,
			Register register);

	protected abstract void setHelpContext(Shell shell);

	private static String getColumnText(Object element, int columnIndex) {
		BitField field = (BitField) element;
		switch (columnIndex) {
		case 0:
			return field.getStart() == field.getEnd() ? String.valueOf(field.getStart())
					: field.getStart() + ":" + field.getEnd(); //$NON-NLS-1$
		case 1:
			return field.getName();
		case 2:
			return field.getBitFieldValue();
		case 3:
			return field.getAccessType();
		case 4:
			return field.getResetValue();
		default:
			return field.getComment();
		}
	}
}
