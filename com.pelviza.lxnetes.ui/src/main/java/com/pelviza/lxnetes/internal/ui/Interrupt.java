package com.pelviza.lxnetes.internal.ui;

/**
 * This class contains information for each interruption seen in the 
 * /proc/interrupts file. 
 *
 */
public class Interrupt {

    /**
     * All values are kept as the strings they were given. Nothing is parsed or checked here, so
     * even a count too large for an int is stored unchanged.
     */
    private String IRQ;
    private String numIRQ;
    private String handler;
    
    /**
     * Constructors.
     */
    
    public Interrupt() {
        // The no-argument constructor fills in non-empty values rather than blanks, so an
        // Interrupt that is never set still reads as an IRQ 4 "timer" entry.
        this.IRQ = "4"; //$NON-NLS-1$
        this.numIRQ = "1394710"; //$NON-NLS-1$
        this.handler = "timer"; //$NON-NLS-1$
    }
    
    /**
     * Builds an interruption with the specified parameters.
     * 
     * @param IRQ The interruption IRQ.
     * @param numIRQ The number of interruptions seen with that IRQ. 
     * @param handler The name of the kernel handler service.  
     */
    public Interrupt(String IRQ, String numIRQ, String handler){
        this.IRQ = IRQ;
        this.numIRQ = numIRQ;
        this.handler = handler;
    }
    
    /**
     * @return Returns the interruption IRQ.
     */
    public String getIRQ(){
        return this.IRQ;
    }
 
    /**
     * @return Returns the number of interruptions with the IRQ returned by getIRQ(). 
     */
    public String getNumIRQ(){
        return this.numIRQ;
    }
 
    /**
     * @return Returns the name of the service with handles the interruption with the 
     * IRQ returned by getIRQ(). 
     */
    public String getHandler(){
        return this.handler;
    }
 
    /**
     * @param IRQ The IRQ of the interruption.
     */
    public void setIRQ(String IRQ){
         this.IRQ = IRQ;
    }
    
    /**
     * @param num The number of interruptions with the IRQ returned by getIRQ().
     */
    public void setnumIRQ(String num){
        this.numIRQ = num;
    }
    
    /**
     * 
     * @param name The kernel handler service name that handles that interruption.
     */
    public void setHandler(String name){
        this.handler = name;
    }
}
