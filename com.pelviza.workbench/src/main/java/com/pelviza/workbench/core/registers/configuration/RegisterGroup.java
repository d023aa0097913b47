package com.pelviza.workbench.core.registers.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>RegisterGroup class.</p>
 */
public class RegisterGroup extends RegisterElement {

   private String name;

   /**
    * Registers are kept in insertion order. The lookups below return the first match, so a
    * duplicate name, mnemonic or address hides any later entry.
    */
   private List<Register> regs = new ArrayList<Register>();

   /** The reg length. */
   private String regLength;

   /** The g address. */
   private String gAddress;

   /** The g offset. */
   private String gOffset;

   /** The default reg length. */
   private String defaultRegLength;

   /** The default g addr. */
   private String defaultGAddr;

   /** The default g offset. */
   private String defaultGOffset;

   /**
    * Instantiates a new register group.
    */
   public RegisterGroup() {
      super();
      setDefaultValues();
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
    * @param name
    *           the new name
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Gets the reg length.
    *
    * @return the reg length
    */
   public int getRegLength() {
      // An unset or empty length falls back to the default from setDefaultValues. Text that is not
      // a decimal number throws NumberFormatException.
      if (regLength == null || regLength.length() == 0) {
         return Integer.parseInt(defaultRegLength);
      } else {
         return Integer.parseInt(regLength);
      }
   }

   /**
    * Sets the reg length.
    *
    * @param length
    *           the new reg length
    */
   public void setRegLength(String length) {
      regLength = length;
   }

   /**
    * Gets the group address.
    *
    * @return the group address
    */
   public String getGroupAddress() {

      // register group address
      if (gOffset != null && gOffset.length() > 0 && gAddress != null
            && gAddress.length() > 0) {
         // offset + address
         long offsetLong = Long.parseLong(gOffset, 16);
         // Both fields are parsed as hexadecimal, so offset "10" with address "1000" gives 0x1010
         // before parseAddress.
         long addressLong = Long.parseLong(gAddress, 16);
         return parseAddress(offsetLong + addressLong, 8);
      } else if (gOffset != null && gOffset.length() > 0) {
         // offset + default address
         long offsetLong = Long.parseLong(gOffset, 16);
         // With only an offset set, the offset is added to the default address. That default is
         // the Root's base address when the parent is a Root.
         long defaultLong = Long.parseLong(defaultGAddr, 16);
         return parseAddress(offsetLong + defaultLong, 8);
      } else if (gAddress != null && gAddress.length() > 0) {
         // address
         long addressLong = Long.parseLong(gAddress, 16);
         return parseAddress(addressLong, 8);
      } else {
         // default address
         long defaultLong = Long.parseLong(defaultGAddr, 16);
         return parseAddress(defaultLong, 8);
      }

   }

   /**
    * Returns the address as stored, without adding any offset, unlike getGroupAddress.
    */
   public String getRelativeAddress() {

      // register group address
      if (gAddress != null && gAddress.length() != 0) {
         return gAddress;
      } else {
         return defaultGAddr;
      }

   }

   /**
    * Sets the group address.
    *
    * @param address
    *           the new group address
    */
   public void setGroupAddress(String address) {
      // Only a lowercase "0x" prefix is stripped and normalised; any other input is stored
      // unchanged. A null address throws NullPointerException.
      if (address.startsWith("0x")) {
         gAddress = parseAddress(address.substring(2), 8);
      } else {
         gAddress = address;
      }
   }

   /**
    * Gets the g offset.
    *
    * @return the g offset
    */
   public String getGroupOffset() {
      if (gOffset == null || gOffset.length() == 0) {
         return defaultGOffset;
      } else {
         return gOffset;
      }
   }

   /**
    * Sets the g offset.
    *
    * @param offset
    *           the new g offset
    */
   public void setGroupOffset(String offset) {
      if (offset.startsWith("0x")) {
         gOffset = parseAddress(offset.substring(2), 8);
      } else {
         gOffset = offset;
      }
   }

   /**
    * Method getRegisters.
    *
    * @return Register[]
    */
   public Register[] getRegisters() {
      if (regs.size() > 0) {
         // Returns a new array on each call, so callers can change it without touching the list.
         return regs.toArray(new Register[regs.size()]);
      } else {
         return new Register[0];
      }
   }

   public Register getRegisterByName(String name) {
      Register[] r = getRegisters();
      for (int i = 0; i < r.length; i++) {
         // A register whose name is null throws NullPointerException here.
         if (r[i].getName().equals(name))
            return r[i];
      }
      return null;
   }

   public Register getRegister(String mnemonic) {
      Register[] r = getRegisters();
      for (int i = 0; i < r.length; i++) {
         if (r[i].getMnemonic().equals(mnemonic))
            return r[i];
      }
      return null;
   }

   public Register getRegisterByAddress(String address) {
      Register[] r = getRegisters();
      for (int i = 0; i < r.length; i++) {
         if (r[i].getAddress().equals(address))
            return r[i];
      }
      return null;
   }

   /**
    * Method addRegister.
    *
    * @param element
    *           Register
    */
   public void addRegister(Register element) {
      regs.add(element);
      // Defaults are applied only after the register has joined the list.
      element.setDefaultValues();
   }

   /** {@inheritDoc} */
   @Override
   protected void setDefaultValues() {
      // A group whose parent is a Root takes its register length and base address from it.
      // Otherwise the length is 4 and the address is all zeros.
      RegisterElement ele = getParent();
      if (ele instanceof Root) {
         Root parent = (Root) ele;
         defaultRegLength = Integer.toString(parent.getRegLength());
         defaultGAddr = parent.getBaseAddress();
         defaultGOffset = "00000000";
      } else {
         // defaults
         defaultRegLength = "4";
         defaultGAddr = "00000000";
         defaultGOffset = "00000000";
      }
   }

   /** {@inheritDoc} */
   @Override
   public void addChild(RegisterElement element) {

      String name = element.getRawName();

      // Only children named "reg" are kept and others are silently ignored. A "reg" element that
      // is not a Register throws ClassCastException.
      if (name.equals("reg")) {
         addRegister((Register) element);
      }
   }
}
