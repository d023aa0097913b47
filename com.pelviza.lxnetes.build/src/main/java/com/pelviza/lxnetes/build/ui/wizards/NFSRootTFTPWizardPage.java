package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.build.internal.ui.LxPrjConfig;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard page that wraps NFSRootTFTPPageContent: the NFSROOT and TFTP folders of a new project.
 */
public class NFSRootTFTPWizardPage extends WizardPage {

	private final NFSRootTFTPPageContent content;

	public NFSRootTFTPWizardPage(String pageName, LxPrjConfig config) {
		super(pageName);
		content = new NFSRootTFTPPageContent(this, config);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		content.createControl(composite);
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		content.setVisible(visible);
		super.setVisible(visible);
	}

	public boolean getUseExportRootfs() {
		return content.getUseExportRootfs();
	}

	/** The folder the root file system is exported to (the platform's one when chosen). */
	public String getNFSROOTDir() {
		return content.getNFSROOTDirectory();
	}

	public boolean getUseExportImages() {
		return content.getUseExportImages();
	}

	public String getTFTPDir() {
		return content.getTFTPDirectory();
	}

	public void populateNFSRootTFTPValues(LxProjectDescriptor desc) {
		content.populateNFSRootTFTPValues(desc);
	}
}
