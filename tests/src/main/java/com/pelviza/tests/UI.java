package com.pelviza.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Runs test steps in the UI thread; a step's failure is thrown again in the test's thread.
 */
public class UI {

	public interface Step {
		void run() throws Exception;
	}

	public static void run(final Step step) {
		get(() -> {
			step.run();
			return null;
		});
	}

	public static <T> T get(Callable<T> step) {
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = step.call();
			} catch (Throwable t) {
				error[0] = t;
			}
		});
		if (error[0] instanceof Error)
			throw (Error) error[0];
		if (error[0] instanceof RuntimeException)
			throw (RuntimeException) error[0];
		if (error[0] != null)
			throw new RuntimeException(error[0]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Runs the step in the calling thread and returns the errors logged meanwhile. */
	public static List<IStatus> errorsLoggedBy(Step step) throws Exception {
		List<IStatus> errors = new ArrayList<IStatus>();
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status);
		};
		Platform.addLogListener(log);
		try {
			step.run();
		} finally {
			Platform.removeLogListener(log);
		}
		return errors;
	}
}
