package com.pelviza.workbench.core.registers.configuration;

/**
 * Checked exception, so callers must catch or declare it. The three constructors mirror
 * Exception's message, message-with-cause and cause-only forms.
 */
public class UnSupportedDeviceException extends Exception {

   /** Constant <code>serialVersionUID=1L</code> */
   private static final long serialVersionUID = 1L;

   /**
    * Instantiates a new unsupported device exception.
    *
    * @param s the s
    */
   public UnSupportedDeviceException(String s) {
      super(s);
   }

   /**
    * Instantiates a new unsupported device exception.
    *
    * @param s the s
    * @param cause the cause
    */
   public UnSupportedDeviceException(String s, Throwable cause) {
      super(s, cause);
   }

   /**
    * Instantiates a new unsupported device exception.
    *
    * @param cause the cause
    */
   public UnSupportedDeviceException(Throwable cause) {
      super(cause);

   }

}
