package com.pelviza.lxnetes.internal.ui;

/**
 * This class contains information for each process that is lunched by the
 * operating system. This includes:
 * <p>Process Unique Identifier.
 * <p>Process Name.
 * <p>Occupied Virtual Memory.
 * <p>Unique Identifier.
 * <p>Selected boolean determines if the process is selected to be killed. 
 * <p>Signal Sent (last signal send to the process)
 * 
 */
public class RemoteProcess {

    /**
     * Every field except selected is kept as text. signalName and signalNumber are filled only by
     * setSignal.
     */
    private String processName;
    private String PID;
    private String status;
    private String Uid;
    private boolean selected;      // is the process selected to be killed
    private String signal;         // last signal sent to the process
    private String signalName;     // complete signal name
    private String signalNumber;   // packed signal number
    private String vmSize;
    
    /**
     * Constructors.
     */
    public RemoteProcess(){
        // With this constructor signalNumber is "", so getSignalNumber throws
        // NumberFormatException until setSignal receives a value containing "(".
        processName = "init"; //$NON-NLS-1$
        PID = "1"; //$NON-NLS-1$
        status = "SW"; //$NON-NLS-1$
        Uid = "0"; //$NON-NLS-1$
        selected = false;
        signal = ""; //$NON-NLS-1$
        signalName = ""; //$NON-NLS-1$
        signalNumber = ""; //$NON-NLS-1$
        vmSize = "";  //$NON-NLS-1$
    }
    
    /**
     * Builds a RemoteProcess with the specified information.
     * 
     * @param process Process name.
     * @param PID Process identifier.
     * @param status Child processes status.
     * @param vmSize Virtual Memory used
     * @param Uid User identifier.
     * @param signal signal sent to the process.
     * @param selected Determines the process has been selected.
     */
    public RemoteProcess(String process,String PID,String status,String vmSize,String Uid,boolean selected,String signal){
        // A signal containing "(" is parsed by setSignal. Otherwise signalName and signalNumber
        // stay null, so getSignalName returns null and getSignalNumber throws NumberFormatException.
        this.processName = process;
        this.PID = PID;
        this.status = status;
        this.Uid = Uid;
        this.selected = selected;
        this.signal = signal;
        if(signal!=null && signal.indexOf("(")!=-1){ //$NON-NLS-1$
            setSignal(signal);
        }
        this.vmSize = vmSize;
    }
    
    /**
     * @return Boolean with the status, if the process was selected to be killed.
     */
    public boolean isSelected(){
        return this.selected;
    }

    /**
     * @return String with the name of the process.
     */
    public String getProcess() {
        return processName;
    }

    /**
     * @return String with the PID of the process.
     */
    public String getPID() {
        return PID;
    }

    /**
     * @return String with the status of the process.
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return String with the Uid of the process.
     */
    public String getUid() {
        return Uid;
    }

    /**
     * @return String with the Virtual Memory Size.
     */
    public String getVmSize() {
        return vmSize;
    }
    
    /**
     * @return Last signal sent to the process.
     */
    public String getSignal() {
        return signal;
    }
    
    /**
     * @param b New status.
     */
    public void setSelected(boolean b) {
        selected = b;
    }
    
    /**
     * @param process Process name.
     */
    public void setProcess(String process) {
        this.processName = process;
    }

    /**
     * @param pid Process PID.
     */
    public void setPID(String pid) {
        this.PID = pid;
    }
    
    /**
     * @param status Process status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param uid New UID.
     */
   public void setUid(String uid) {
        Uid = uid;
    }
   
   /**
    * @param vmSize New VmSize.
    */
   public void setVmSize(String vmSize) {
       this.vmSize = vmSize;
   }
   
   /**
    * @param signal Last signal sent to the process.
    */
    public void setSignal(String signal){
        
        // Look for the signal number
        if(signal.indexOf("(")!=-1){ //$NON-NLS-1$
            // For example, "SIGKILL (9)" gives number "9" and name "SIGKILL". The character just
            // before "(" is dropped from the name. A missing ")", or a "(" at index 0, throws
            // StringIndexOutOfBoundsException.
            signalNumber = signal.substring(signal.indexOf("(")+1,signal.indexOf(")")); //$NON-NLS-1$ //$NON-NLS-2$
            signalName = signal.substring(0,signal.indexOf("(")-1); //$NON-NLS-1$
        }
        // Without "(", only signal changes, and the previously parsed name and number are kept. A
        // null signal throws NullPointerException.
        this.signal = signal;
    }
    
    /**
     * @return The packed number included in the signal last sent to the process.
     */
    public int getSignalNumber(){
        // This throws NumberFormatException when the stored number is empty, null or not an int.
        return Integer.parseInt(signalNumber);
    }
    
    /**
     * @return Name of the last signal sent to the process.
     */
    public String getSignalName(){
        return signalName;
    }
    
}
