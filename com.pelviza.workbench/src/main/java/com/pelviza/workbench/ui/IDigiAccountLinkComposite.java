/*
 * Builds a two-column row inside a parent composite: an icon label and a clickable link whose
 * selection opens an account-creation dialog. The row spans the given number of parent grid
 * columns and copies the parent's background onto itself and both widgets.
 */
package com.pelviza.workbench.ui;

import com.pelviza.workbench.WorkbenchUIImages;
import com.pelviza.workbench.dialogs.CreateIDigiAccountDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class IDigiAccountLinkComposite.
 */
public class IDigiAccountLinkComposite {

	
	private Label iDigiAccountLabel;
	private Link iDigiAccountLink;
	
	
	public IDigiAccountLinkComposite(final Composite parent, int numColumns) {
		// Default form: fixed link text and a vertical indent of 10 pixels.
		this(parent, numColumns, "Create a new iDigi Account", 10);
	}
	
	public IDigiAccountLinkComposite(final Composite parent, int numColumns, String linkText, int verticalIndent) {
		
		Composite iDigiAccount = new Composite(parent, SWT.NONE);
		iDigiAccount.setBackground(parent.getBackground());
		iDigiAccount.setLayout(new GridLayout(2, false));
		// Spans numColumns cells of the parent's grid, one row high, and grabs extra width but not
		// extra height.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
		data.verticalIndent = verticalIndent;
		iDigiAccount.setLayoutData(data);

		iDigiAccountLabel = new Label(iDigiAccount, SWT.NONE);
		iDigiAccountLabel.setBackground(parent.getBackground());
		iDigiAccountLabel.setImage(WorkbenchUIImages.getImage("ETOOL_IDIGI"));
		iDigiAccountLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		iDigiAccountLink = new Link(iDigiAccount, SWT.NONE);
		iDigiAccountLink.setBackground(parent.getBackground());
		// Wrapping the text in an anchor tag makes the whole text the clickable link that fires
		// the selection event.
		iDigiAccountLink.setText("<a>" + linkText + "</a>");
		iDigiAccountLink.setEnabled(true);
		iDigiAccountLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The parent is captured as final so the listener can reach its shell at click time.
		iDigiAccountLink.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Each click opens a new dialog parented to the parent's shell.
				CreateIDigiAccountDialog iDigiAccountDialog = new CreateIDigiAccountDialog(parent.getShell(), "Create a new iDigi Account", "You can create a new iDigi Account from this web page.");
				iDigiAccountDialog.open();
			}
		});
	}
	
}
