package com.pelviza.lxnetes.doc.activehelp;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.util.Properties;

import org.eclipse.help.ILiveHelpAction;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * This code launches the system's default program for opening content of
 * the href that is provided in the xml parameter.
 */
@SuppressWarnings({"restriction"})
public class LaunchProgram implements ILiveHelpAction, IIntroAction {

	// Token replaced in every href by the LxNETES directory preference; every occurrence is
	// replaced, not only a leading one.
	public static final String DIGI_EL_DIR = "Digi_EL";
	
	protected String href;
	
	/**
	 * Action is intialized with a full pathname. 
	 * @see org.eclipse.help.ILiveHelpAction#setInitializationString(java.lang.String)
	 */
	public void setInitializationString(String data) {
		// The token is resolved once here, so a later change to the directory preference does not
		// reach this instance.
		this.href = parseHref(data);
	};

	/**
	 * Parses the initialization string, replacing special keys with the correct
	 * variable.
	 * @param href the initialization string
	 * @return the parsed initialization string
	 */
	private String parseHref(String href) {
		return href.replace(DIGI_EL_DIR, LxnetesPlugin.getDefault().getLxNETESDirPreference());
	}

	/**
	 * Executes external program specified by the pathname passed as data.
	 */
	public void run() {
		// syncExec runs the launch on the UI thread and blocks the caller until it returns.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Program.launch(href);
			}
		});
	}

	/** 
	 * Implement actions described in the Intro Part.
	 */
	public void run(IIntroSite site, Properties params) {
		String href = null;

		if (params != null)	{
			href = (String)params.get("href");
		}

		// A null params map or a missing "href" key keeps the previous href and launches nothing.
		if (href != null) {
			this.href = parseHref(href);
			run();
		}
	}
}
