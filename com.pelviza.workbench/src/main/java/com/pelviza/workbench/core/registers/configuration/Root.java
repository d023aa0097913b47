package com.pelviza.workbench.core.registers.configuration;

/**
 * <p>Root class.</p>
 */
public class Root extends RegisterElement {

   /* constants */
   protected static final String PREFIX = "reg_"; //$NON-NLS-1$

   /** The config. */
   protected IRegisterConfiguration config;

   private String name;
   private String desc;
   /**
    * Stored in normalised form by setBaseAddress. getBaseAddress substitutes the default when this
    * is unset or empty.
    */
   private String baseAddr;
   private String reg_length;

   private String defaultBaseAddr = "00000000";
   private String defaultRegLength = "4";

   /**
    * Instantiates a new root.
    *
    * @param config the parent configuration
    */
   public Root(RegisterConfiguration config) {
      super();
      this.config = config;
      rawName = ""; //$NON-NLS-1$
   }

   /**
    * Gets the configuration.
    *
    * @return the configuration
    */
   public IRegisterConfiguration getConfiguration() {
      return config;
   }

   /**
    * Gets the name.
    *
    * @return the name
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the name.
    *
    * @param name the new name
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Gets the description.
    *
    * @return the description
    */
   public String getDescription() {
      return desc;
   }

   /**
    * Sets the description.
    *
    * @param desc the new description
    */
   public void setDescription(String desc) {
      this.desc = desc;
   }

   /**
    * Gets the base address.
    *
    * @return the base address
    */
   public String getBaseAddress() {
      if (baseAddr == null || baseAddr.length() == 0) {
         return defaultBaseAddr;
      } else {
         return baseAddr;
      }
   }

   /**
    * Sets the base address.
    *
    * @param addr the new base address
    */
   public void setBaseAddress(String addr) {
      // Both branches go through parseAddress, so the base address is normalised with or without a
      // lowercase "0x" prefix. A null argument throws NullPointerException.
      if (addr.startsWith("0x")) {
         baseAddr = parseAddress(addr.substring(2), 8);
      } else {
         baseAddr = parseAddress(addr, 8);
      }
   }

   /**
    * Gets the reg length.
    *
    * @return the reg length
    */
   public int getRegLength() {
      // An unset or empty length falls back to 4. Text that is not a decimal number throws
      // NumberFormatException.
      if (reg_length == null || reg_length.length() == 0) {
         return Integer.parseInt(defaultRegLength);
      } else {
         return Integer.parseInt(reg_length);
      }
   }

   /**
    * Sets the reg length.
    *
    * @param length the new reg length
    */
   public void setRegLength(String length) {
      reg_length = length;
   }

   /** {@inheritDoc} */
   @Override
   public void addChild(RegisterElement element) {

      String name = element.getRawName();

      // Register groups are handed to the configuration rather than kept here. Each must be a
      // RegisterGroup, or the cast throws ClassCastException.
      if (name.equals("reg_group")) {
         config.addRegisterGroup((RegisterGroup) element);
      } else if (name.equals("reg")) {
      }

   }
}
