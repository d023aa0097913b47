package com.pelviza.workbench.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * View that monitors a target: once connected it samples the target's CPU load and its free and
 * total memory every {@link #INTERVAL} milliseconds, in the UI thread, and shows the values. It
 * stops when the connection is lost; its Start action connects again. Subclasses reach the target
 * through the four hooks; a value below 0 means it could not be read.
 */
public abstract class AbstractMonitoringView extends ViewPart {

	/** Time between two samples, in milliseconds. */
	protected static final int INTERVAL = 2000;

	private Label cpuLoad;
	private Label freeMemory;
	private Label totalMemory;
	private boolean monitoring;

	/**
	 * Connects to the target, or checks that the connection still holds.
	 * 
	 * @return true when the target is connected.
	 */
	protected abstract boolean connectToTarget();

	/** @return the target's CPU load (average length of its run queue). */
	protected abstract double getCPULoadValue();

	/** @return the target's free memory, in kB. */
	protected abstract double getFreeMemoryValue();

	/** @return the target's total memory, in kB. */
	protected abstract double getTotalMemoryValue();

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		cpuLoad = createValue(parent, "CPU load:");
		freeMemory = createValue(parent, "Free memory:");
		totalMemory = createValue(parent, "Total memory:");
		Action start = new Action("Start") {
			@Override
			public void run() {
				start();
			}
		};
		start.setToolTipText("Connect to the target and start monitoring");
		getViewSite().getActionBars().getToolBarManager().add(start);
		start();
	}

	private Label createValue(Composite parent, String name) {
		new Label(parent, SWT.NONE).setText(name);
		Label value = new Label(parent, SWT.NONE);
		value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return value;
	}

	private void start() {
		if (!monitoring) {
			monitoring = true;
			sample();
		}
	}

	private void sample() {
		if (cpuLoad.isDisposed() || !connectToTarget()) {
			monitoring = false;
			return;
		}
		show(cpuLoad, getCPULoadValue(), "%.2f");
		show(freeMemory, getFreeMemoryValue(), "%.0f kB");
		show(totalMemory, getTotalMemoryValue(), "%.0f kB");
		cpuLoad.getParent().layout();
		cpuLoad.getDisplay().timerExec(INTERVAL, this::sample);
	}

	private static void show(Label label, double value, String format) {
		label.setText(value < 0 ? "" : String.format(format, value));
	}

	@Override
	public void setFocus() {
		cpuLoad.getParent().setFocus();
	}
}
