/*
 * Turns the Tetrix sample shipped in the examples bundle into a workspace project. run resolves
 * the sample folder to a file-system path, picks the first unused project name, builds a Qt
 * project from that folder, adds the Lx Qt nature and then restores the active part. All steps
 * share one try block, so an IOException or CoreException skips the remaining steps and is only
 * logged.
 */
package com.pelviza.lxnetes.qt.ui.intro;

import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.pelviza.lxnetes.qt.nature.LxnetesQtProjectNature;
import com.trolltech.qtcppproject.QtProjectCreator;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.cdt.utils.Platform;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.osgi.framework.Bundle;

public class ShowTetrixExampleAction implements IIntroAction {
	private static String EXAMPLESSYMBOLICNAME = "com.pelviza.lxnetes.qt.examples";

	/**
	 * {@inheritDoc}
	 */
	public void run(IIntroSite site, Properties params) {
		try {
			// Get the Tetrix example path from the plugin bundle.
			Bundle pluginBundle = Platform.getBundle(EXAMPLESSYMBOLICNAME);
			URL pluginURL = FileLocator.find(pluginBundle, new Path("samples/tetrix_qt"), null);
			// FileLocator.toFileURL turns the bundle entry URL into a file: URL, so getPath yields
			// a plain directory path that the project creator can use.
			Path examplePath = new Path(FileLocator.toFileURL(pluginURL).getPath());
			
			IProject project = null;
			int count = 1;
			
			// Look for a free project name, trying up to 5 names ("tetrix_qt", "tetrix_qt2", ...).
			do {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("tetrix_qt");
				// The first try has no suffix, so the names go tetrix_qt, tetrix_qt2 and onward,
				// and there is never a tetrix_qt1.
				if (count != 1)
					stringBuffer.append(count);
				
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(stringBuffer.toString());
				// After tetrix_qt5 is tried, count is 6, which ends the loop even if that name is
				// also taken.
				++count;
			} while (project != null && project.exists() && count <=5);
			
			// No free project name was found.
			if (project == null || project.exists()) {
				return;	
			}				
			
			QtProjectCreator creator = new QtProjectCreator(site.getShell(),project,examplePath,true);
			creator.create(site.getWorkbenchWindow());
			
			// The nature is added only after the creator has run, and it goes on the same project
			// handle.
			LxnetesQtProjectNature.addNature(project, null);
		
			// Restore the active part.
			IWorkbenchPage page = site.getPage();
			IWorkbenchPartReference part = page.getReference(page.getActivePart());    
			// getReference gives null when the page has no active part, and then nothing is
			// restored.
			if (part == null)    
				return;    
			// STATE_RESTORED brings the part back from a maximized or minimized state.
			page.setPartState(part, IWorkbenchPage.STATE_RESTORED);
		} catch (IOException e) {
			LxQtPlugin.logError("Error while getting Tetrix example path." , e);
		} catch (CoreException e) {
			LxQtPlugin.logError("Error while adding Digi EL Qt nature." , e);
		}
	}
}
