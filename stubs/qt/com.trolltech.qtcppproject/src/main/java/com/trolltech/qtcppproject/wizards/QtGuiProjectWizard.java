/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.wizards;

import com.trolltech.qtcppproject.QtProjectCreator;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * New Qt GUI project: the project (page com.trolltech.qtcppproject.MainWizardPage) and its main
 * window class (page com.trolltech.qtcppproject.FilesWizardPage); Finish writes the qmake project,
 * main.cpp and the class, and creates the Qt project on them.
 */
public class QtGuiProjectWizard extends Wizard implements INewWizard {

	protected WizardNewProjectCreationPage mainPage;

	private FilesPage filesPage;

	/** The main window class. */
	private static class FilesPage extends WizardPage {
		private Text className;

		FilesPage() {
			super("com.trolltech.qtcppproject.FilesWizardPage"); //$NON-NLS-1$
			setTitle("Files");
			setDescription("The main window class of the application");
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Class name:");
			className = new Text(composite, SWT.BORDER);
			className.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			className.setText("MainWindow"); //$NON-NLS-1$
			className.addModifyListener(e -> setPageComplete(className.getText().matches("[A-Za-z_]\\w*"))); //$NON-NLS-1$
			setControl(composite);
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Qt Gui Project");
	}

	public void addPages() {
		mainPage = new WizardNewProjectCreationPage("com.trolltech.qtcppproject.MainWizardPage"); //$NON-NLS-1$
		mainPage.setTitle("Qt Gui Project");
		mainPage.setDescription("Create a Qt GUI application project");
		addPage(mainPage);
		filesPage = new FilesPage();
		addPage(filesPage);
	}

	public boolean performFinish() {
		createNewProject();
		return mainPage.getProjectHandle().exists();
	}

	/** Writes the application's files into the project folder and creates the project there. */
	public void createNewProject() {
		String name = mainPage.getProjectName();
		String cls = filesPage.className.getText();
		String file = cls.toLowerCase();
		IPath folder = mainPage.useDefaults() ? ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name)
				: mainPage.getLocationPath();
		try {
			Files.createDirectories(folder.toFile().toPath());
			write(folder.append(name + ".pro"), "TEMPLATE = app\nTARGET = " + name //$NON-NLS-1$ //$NON-NLS-2$
					+ "\nQT += core gui\ngreaterThan(QT_MAJOR_VERSION, 4): QT += widgets\nHEADERS = " + file //$NON-NLS-1$
					+ ".h\nSOURCES = main.cpp " + file + ".cpp\n"); //$NON-NLS-1$ //$NON-NLS-2$
			write(folder.append("main.cpp"), "#include <QApplication>\n#include \"" + file + ".h\"\n\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "int main(int argc, char *argv[])\n{\n\tQApplication app(argc, argv);\n\t" + cls //$NON-NLS-1$
					+ " window;\n\twindow.show();\n\treturn app.exec();\n}\n"); //$NON-NLS-1$
			write(folder.append(file + ".h"), NewQtClassWizard.header(cls)); //$NON-NLS-1$
			write(folder.append(file + ".cpp"), NewQtClassWizard.source(file + ".h", cls, "\tsetWindowTitle(\"" + name + "\");\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} catch (IOException e) {
			mainPage.setErrorMessage(e.toString());
			return;
		}
		new QtProjectCreator(mainPage.getProjectHandle(), folder.append(name + ".pro")).create(getContainer()); //$NON-NLS-1$
	}

	private static void write(IPath file, String text) throws IOException {
		Files.writeString(file.toFile().toPath(), text);
	}
}
