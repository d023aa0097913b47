package com.pelviza.lxnetes.ui.views;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.ui.registers.TableViewerRegisters;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.core.registers.configuration.Device;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.core.registers.configuration.RegisterGroup;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.ui.registers.AbstractTableViewerRegisters;
import com.pelviza.workbench.ui.views.AbstractRegisterView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The Lxnetes specific implementation of AbstractRegisterView
 */
public class RegisterView extends AbstractRegisterView implements IViewListener {

    /**
     * Must equal the view id in the view extension and the register inspector id used by both
     * perspectives; getViewId reports it to the view manager.
     */
    public static final String REGISTER_INS_VIEW_ID = "com.pelviza.lxnetes.views.RegisterInspector"; //$NON-NLS-1$

    // Need to be refreshed ?
    private boolean needRefresh;

    // Launcher to read the register values
    private RemoteCommandLauncher launcher;

    // Initialize current values of the processor, module and baseboard.
    static {
        // Runs once, when the class is loaded, and fills inherited static fields shared by every
        // instance. They hold the selection current at that time until something reassigns them.
        processor = LxnetesPlugin.getDefault().getCurrentProcessor();
        module = LxnetesPlugin.getDefault().getCurrentModule();
        board = LxnetesPlugin.getDefault().getCurrentBaseBoard();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#addHelpContext(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void addHelpContext(Composite parent) {
        LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(
                parent,
                "com.pelviza.lxnetes.ui.register_inspector_view"); //$NON-NLS-1$   
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#addViewerListener()
     */
    @Override
    protected void addViewerListener() {
        // Paired with removeViewerListener; both pass this instance, so removal finds the same
        // entry that was added.
        LxUiPlugin.getDefault().getViewManager().addViewListener(this);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#connect()
     */
    @Override
    protected boolean connect() {
        // Nothing to do if already connected.
        if (launcher == null || !launcher.isConnected()) {
            // An existing connected launcher is reused; otherwise it is replaced by one for the
            // current remote configuration.
            launcher = RemoteCommandLauncher.connectToCurrent();
        }
        if (launcher == null) {
            setError("There is no current remote configuration"); //$NON-NLS-1$
            return false;
        }
        // A failed launcher is kept, so getConnectionErrorMessage can still return its message
        // afterwards.
        if (!launcher.isConnected()) {
            setError(launcher.getErrorMessage());
        }
        // Set the timeout
        launcher.setTimeOut(LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
        // Reflects the state after the timeout is set; false means the caller has no usable
        // connection.
        return launcher.isConnected();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#disconnect()
     */
    @Override
    protected boolean disconnect() {
        // Expects connect() to have created the launcher. Returns true when the launcher is still
        // connected, which is the opposite sense of connect().
        if (!launcher.disconnect()) {
            setError(launcher.getErrorMessage());
        }
        return launcher.isConnected();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#generateTableViewerRegisters(org.eclipse.swt.widgets.Composite, org.eclipse.ui.IMemento)
     */
    @Override
    protected AbstractTableViewerRegisters generateTableViewerRegisters(Composite parent,
            IMemento memento) {
        return new TableViewerRegisters(parent, SWT.NONE, memento);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#getConnectionErrorMessage()
     */
    @Override
    protected String getConnectionErrorMessage() {
        // Null until the first connect attempt has created a launcher.
        if (launcher != null) {
            return launcher.getErrorMessage();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#getDevice()
     */
    @Override
    protected Device getDevice() {
        return LxnetesPlugin.getDefault().getCurrentDevice();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.lxnetes.ui.views.IViewListener#getViewId()
     */
    public String getViewId() {
        return REGISTER_INS_VIEW_ID;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#loadRegisterValue(com.pelviza.workbench.core.registers.configuration.Register)
     */
    @Override
    protected String loadRegisterValue(Register reg) {
        // Read the register
        String regValue = launcher.loadRegisterValue(reg.getAddress(), reg.getLength(), 1);
        
        // Null marks a failed read; it is passed through so callers can fall back to the
        // register's default value.
        if (regValue == null)
            return regValue;

        // Remove the leading 0X (only if didnt fail)
        regValue = regValue.toUpperCase();
        // Uppercasing first lets this catch "0x" as well, e.g. "0x1f3a" becomes "1F3A".
        if (regValue.startsWith("0X")) //$NON-NLS-1$
            regValue = regValue.substring(2).trim();

        return regValue;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#removeViewerListener()
     */
    @Override
    protected void removeViewerListener() {
        LxUiPlugin.getDefault().getViewManager().removeViewListener(this);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#updateCurrentDevice()
     */
    @Override
    protected void updateCurrentDevice() {
        LxnetesPlugin.getDefault().updateCurrentDevice();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#updateRemoteConfigurationDesc()
     */
    @Override
    protected void updateRemoteConfigurationDesc() {

        // Name
        String name = LxnetesPlugin.getDefault().getCurrentConfigurationName();
        // A missing name gives "@host", a missing host gives "name@", and both missing give "@".
        if (name == null)
            name = ""; //$NON-NLS-1$
        name = name + "@"; //$NON-NLS-1$

        // Host
        String host = LxnetesPlugin.getDefault().getCurrentIPHost();
        if (host != null)
            name = name + host;

        setContentDescription(name);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#getBaseBoard()
     */
    @Override
    protected String getBaseBoard() {
        return LxnetesPlugin.getDefault().getCurrentBaseBoard();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#getModule()
     */
    @Override
    protected String getModule() {
        return LxnetesPlugin.getDefault().getCurrentModule();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#getProcessor()
     */
    @Override
    protected String getProcessor() {
        return LxnetesPlugin.getDefault().getCurrentProcessor();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.lxnetes.ui.views.IViewListener#getNeedRefresh()
     */
    public boolean getNeedRefresh() {
        return needRefresh;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.lxnetes.ui.views.IViewListener#setNeedRefresh(boolean)
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.lxnetes.ui.views.IViewListener#getView()
     */
    public IViewPart getView() {
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.lxnetes.ui.views.IViewListener#refreshView(com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration, boolean)
     */
    public void refreshView(IRemoteConfiguration remoteConfiguration, 
            final boolean validConnection) {
        
        // The job itself does no register I/O. All widget work goes through syncExec, because SWT
        // widgets may only be touched on the UI thread, and the job thread waits until it
        // finishes.
        Job refreshJob = new Job("Refreshing Register Inspector") { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                monitor.beginTask("Refreshing Register Inspector ...", 3); //$NON-NLS-1$		

                IWorkbench workbench = LxUiPlugin.getDefault().getWorkbench();
                workbench.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        // Update the devices of the current remote configuration.
                        updateCurrentDevice();
                        monitor.worked(1);

                        // Clear view selected element and all the tables.
                        for (int i = 0; i < 3; i++) {
                            // Indices 0 to 2 are the processor, module and base board tabs, as in
                            // updateElementLabel. Each gets its selection reset and an empty
                            // group.
                            mementoSelection[i] = 0;
                            setInput(new RegisterGroup(), i);
                        }
                        monitor.worked(1);

                        // Update ComboBox choices.
                        updateCombo(false, validConnection);

                        // CLear selected device label 
                        updateElementLabel(null, tabSelected);

                        // Update the content description
                        updateRemoteConfigurationDesc();

                    }
                });

                monitor.done();
                return Status.OK_STATUS;
            }
        };

        // A system job is kept out of the progress view, so a background refresh does not show up
        // as user work.
        refreshJob.setUser(false);
        refreshJob.setSystem(true);
        refreshJob.schedule();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#readRegisterValue(com.pelviza.workbench.core.registers.configuration.Register, boolean)
     */
    @Override
    protected void readRegisterValue(final Register reg, boolean showDialog) {

        // Sanity check
        if (reg == null || reg.getAddress() == null) {
            // Rejects the read before any job is created, so no loading notification is fired for
            // a malformed register.
            LxUiPlugin.logError(
                    "Could not access to the register (bad register format)", //$NON-NLS-1$
                    null);
            setError("An error ocurrer while trying to read a register value"); //$NON-NLS-1$
            return;
        }

        // Job that reads the register value
        final Job loadJob = new Job("Loading register") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {

                // Disable the reading of registers until its finished
                // This message will go to every active view implementing IRegisterLoading
                RemoteConfigurationPlugin.getDefault().getWorkbenchActionsManager()
                        .firePropertyChange(RegisterView.this,
                                "loadingRemoteRegisters", //$NON-NLS-1$
                                new Boolean(false), new Boolean(true));

                monitor.beginTask("Loading register " + reg.getMnemonic() + " (" + reg.getName()
                        + ") ...", 1);
                // Goes through the launcher directly; the job does not open a connection itself.
                String regValue = loadRegisterValue(reg);

                // Load done
                if (regValue != null) {
                    // Remove the leading 0X (only if didnt fail)
                    regValue = regValue.toUpperCase();
                    if (regValue.startsWith("0X")) //$NON-NLS-1$
                        regValue = regValue.substring(2).trim();

                    // Update register value
                    reg.setRegValue(regValue);

                    // Notify to the listeners
                    monitor.subTask(reg.getMnemonic() + " register loaded (100%)"); //$NON-NLS-1$
                    // Each read ends by disconnecting, so the next read has to connect again.
                    disconnect();
                    monitor.done();
                    return Status.OK_STATUS;
                }
                // Load failed
                else {
                    // Set default value to the register
                    reg.setDefaultValue();
                    // Reported with WARNING severity and code ERROR. The done listener switches on
                    // severity, so this result opens the error dialog.
                    String error = "Error reading register: " + reg.getMnemonic() + //$NON-NLS-1$
                            " (" + getConnectionErrorMessage() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    monitor.subTask(error);
                    disconnect();
                    // Return a warning status
                    return new Status(IStatus.WARNING, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                            IStatus.ERROR, error, null);
                }
            }

            // Belongs to no family, so family-based join or cancel calls do not reach this job.
            public boolean belongsTo(Object family) {
                return false;
            }
        };

        // Add listener to when the job finish
        loadJob.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                if (event.getJob().equals(loadJob)) {
                    // Do nothing when the part is closing
                    if (dispose) {
                        return;
                    }

                    // Enable the reading of registers
                    // This message will go to every active view implementing IRegisterLoading
                    RemoteConfigurationPlugin.getDefault().getWorkbenchActionsManager()
                            .firePropertyChange(RegisterView.this,
                                    "loadingRemoteRegisters", //$NON-NLS-1$
                                    new Boolean(true), new Boolean(false));

                    // done() runs on the job's thread, so widget updates have to be sent to the
                    // display thread.
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            updateActions(true);
                        }
                    });

                    // Register value read

                    final IStatus status = event.getResult();
                    // WARNING has no break: after the dialog closes, the table is refreshed as for
                    // OK and CANCEL. Other severities do nothing.
                    switch (status.getSeverity()) {
                    case IStatus.WARNING:
                        // Notify register loading error
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                ErrorDialog.openError(getSite().getShell(),
                                        "Register View error", status.getMessage(), //$NON-NLS-1$
                                        status);
                            }
                        });
                    case IStatus.OK:
                    case IStatus.CANCEL:
                        // Update table viewer.
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                // Only the currently selected tab's table is refreshed.
                                tableViewer[tabSelected].getTableViewer().refresh();
                            }
                        });
                        break;
                    }
                }

            }
        });

        // Open a progress dialog
        if (showDialog) {
            // Registered before schedule() so the dialog observes the job from its start.
            PlatformUI.getWorkbench().getProgressService().showInDialog(
                    LxUiPlugin.getStandardDisplay().getActiveShell(), loadJob);
        }

        loadJob.schedule();
        // Actions stay disabled until the done listener re-enables them.
        updateActions(false);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#readRegisterValues(com.pelviza.workbench.core.registers.configuration.RegisterGroup, boolean)
     */
    @Override
    protected void readRegisterValues(final RegisterGroup regGroup, boolean showDialog) {

        // regGroup must not be null; its registers are fetched before canReadGroup is asked.
        final Register[] registers = regGroup.getRegisters();
        // Only the selected tab's table is enabled or disabled here.
        if (canReadGroup(regGroup)) {

            tableViewer[tabSelected].getTableViewer().getTable().setEnabled(true);

            // Sanity check
            if (registers == null || registers.length <= 0) {
                // A group with a null or empty register array is treated as malformed, and nothing
                // is read.
                LxUiPlugin.logError(
                        "Could not access to the register group (bad register group format)", //$NON-NLS-1$
                        null);
                setError("An error ocurrer while trying to read register values"); //$NON-NLS-1$
                return;
            }

            // Job that reads the values of the register group
            final Job loadJob = new Job("Loading register group") { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {

                    // Disable the reading of registers
                    // This message will go to every active view implementing IRegisterLoading
                    RemoteConfigurationPlugin.getDefault().getWorkbenchActionsManager()
                            .firePropertyChange(RegisterView.this,
                                    "loadingRemoteRegisters", //$NON-NLS-1$
                                    new Boolean(false), new Boolean(true));

                    // Read the value of each register of the selected register group

                    monitor.beginTask("Loading register group " + regGroup.getName() + "...", //$NON-NLS-1$ //$NON-NLS-2$
                            registers.length);
                    int i = 0;
                    String regValue = null;
                    String errorMessage = "Error reading registers: "; //$NON-NLS-1$
                    List<IStatus> statusList = new ArrayList<IStatus>();
                    boolean hasError = false;

                    for (i = 0; i < registers.length; i++) {
                        // Percent counts the register being started, with integer division:
                        // register 3 of 8 shows (3*100)/8 = 37 %.
                        monitor.subTask("Loading register " //$NON-NLS-1$
                                + registers[i].getMnemonic() + " (" //$NON-NLS-1$
                                + ((i + 1) * 100 / registers.length) + " %)"); //$NON-NLS-1$

                        // Read the register value
                        regValue = loadRegisterValue(registers[i]);

                        // Load done
                        if (regValue != null) {
                            // Remove the leading 0X (only if didnt fail)
                            regValue = regValue.toUpperCase();
                            if (regValue.startsWith("0X")) //$NON-NLS-1$
                                regValue = regValue.substring(2).trim();

                            // Update register value
                            registers[i].setRegValue(regValue);
                        }
                        // Load failed
                        else {
                            // Set default value to the register
                            registers[i].setDefaultValue();
                            hasError = true;
                            // Each failed register adds one WARNING child, and the loop goes on
                            // with the remaining registers. Reading the message clears it, so it
                            // is read once.
                            String error = getConnectionErrorMessage();
                            statusList.add(new Status(IStatus.WARNING, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                                    IStatus.ERROR, registers[i].getMnemonic() + ": " + //$NON-NLS-1$
                                            error, null));
                            errorMessage = errorMessage + "\n" + registers[i].getMnemonic() + //$NON-NLS-1$
                                    ": " + error; //$NON-NLS-1$
                        }

                        monitor.worked(1);

                        // Cancellation is checked only after a read completes. Registers not yet
                        // read keep their previous values.
                        if (monitor.isCanceled()) {
                            disconnect();
                            if (hasError) {
                                // With earlier failures, a cancel still reports the errors rather
                                // than CANCEL. The MultiStatus takes its severity from the
                                // children (WARNING) but keeps code ERROR.
                                return new MultiStatus("com.pelviza.lxnetes.ui", IStatus.ERROR, //$NON-NLS-1$
                                        statusList.toArray(new IStatus[statusList.size()]), 
                                        "Error while reading registers.", //$NON-NLS-1$
                                        null);
                            }
                            return Status.CANCEL_STATUS;
                        }
                    }

                    // Notify loading register group finished
                    disconnect();
                    monitor.done();
                    if (hasError) {
                        return new MultiStatus("com.pelviza.lxnetes.ui", IStatus.ERROR, //$NON-NLS-1$
                                statusList.toArray(new IStatus[statusList.size()]), "Error while reading registers.", //$NON-NLS-1$
                                null);
                    }
                    return Status.OK_STATUS;
                }

                /** (non-Javadoc)
                 * for job family belongingness test.
                 * @param family this post-thread job family.
                 * @return true if is member of the specified family, false otherwise.
                 */
                public boolean belongsTo(Object family) {
                    return false;
                }
            };

            // Add listener to when the job finish
            loadJob.addJobChangeListener(new JobChangeAdapter() {
                public void done(IJobChangeEvent event) {
                    if (event.getJob().equals(loadJob)) {

                        // Do nothing when the part is closing
                        if (dispose) {
                            return;
                        }

                        // Enable the reading of registers again
                        // Send the property change
                        // This message will go to every active view implementing IRegisterLoading
                        RemoteConfigurationPlugin.getDefault().getWorkbenchActionsManager()
                                .firePropertyChange(RegisterView.this,
                                        "loadingRemoteRegisters", //$NON-NLS-1$
                                        new Boolean(true), new Boolean(false));

                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                updateActions(true);
                            }
                        });

                        // Register value read
                        final IStatus status = event.getResult();
                        // Switches on the severity, as the single register job does: the error
                        // MultiStatus takes WARNING from its children (its code is IStatus.ERROR),
                        // and CANCEL_STATUS has code 1, which no case matched.
                        switch (status.getSeverity()) {
                        case IStatus.WARNING:
                        case IStatus.ERROR:
                            // Notify load error
                            Display.getDefault().syncExec(new Runnable() {
                                public void run() {
                                    // The WARNING display mask lists the WARNING children, one per
                                    // failed register.
                                    ErrorDialog.openError(getSite().getShell(),
                                            "Register View error", status.getMessage(), //$NON-NLS-1$
                                            status, IStatus.WARNING);
                                }
                            });
                        // Reached by fall-through after the error dialog as well, so partial
                        // results are shown.
                        case IStatus.OK:
                        case IStatus.CANCEL:
                            // Update table viewer.
                            Display.getDefault().syncExec(new Runnable() {
                                public void run() {
                                    tableViewer[tabSelected].getTableViewer().refresh();
                                }
                            });
                            break;
                        }
                    }
                }
            });

            // Open a progress dialog
            if (showDialog) {
                PlatformUI.getWorkbench().getProgressService().showInDialog(
                        LxUiPlugin.getStandardDisplay().getActiveShell(), loadJob);
            }

            // Launch job
            loadJob.schedule();
            updateActions(false);
        } else
            tableViewer[tabSelected].getTableViewer().getTable().setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#decodeProcessor(java.lang.String)
     */
    @Override
    protected String decodeProcessor(String processorName) {
        return processorName;
    }

    /* (non-Javadoc)
     * @see com.pelviza.workbench.ui.views.AbstractRegisterView#updateElementLabel(java.lang.String, int)
     */
    @Override
    protected void updateElementLabel(String name, int elementSelected) {
        // The return value is not used here.
        getCurrentDevice();

        // Update the label
        String text;
        // Values 0 to 2 select the processor, module and base board tabs. Any other value leaves
        // only the optional name.
        switch (elementSelected) {
        case 0:
            if (processor == null)
                text = "Processor: No current remote configuration"; //$NON-NLS-1$
            else
                text = "Processor: " + processor; //$NON-NLS-1$
            break;
        case 1:
            if (module == null)
                text = "Module: No current remote configuration"; //$NON-NLS-1$
            else
                text = "Module: " + module; //$NON-NLS-1$
            break;
        case 2:
            if (board == null)
                text = "Base Board: No current remote configuration"; //$NON-NLS-1$
            else
                text = "Base Board: " + board; //$NON-NLS-1$
            break;
        default:
            text = ""; //$NON-NLS-1$
        }

        // For example, "Module: " + module + " " + name; a null name adds nothing.
        if (name != null) {
            text += " " + name; //$NON-NLS-1$
        }

        elementLabel.setText(text);
        // Re-measures the label so that longer text is not clipped at its previous size.
        elementLabel.pack(true);

    }
}
