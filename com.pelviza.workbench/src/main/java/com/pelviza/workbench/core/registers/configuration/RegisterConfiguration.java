package com.pelviza.workbench.core.registers.configuration;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class of the register configurations read from XML files.
 *
 */
public abstract class RegisterConfiguration extends DefaultHandler 
implements IRegisterConfiguration
{
	/**
	 * A prefix used to load the correct XML file from the configuration directories.
	 * 
	 * RegisterConfiguration files start with the prefix "reg_" then followed by
	 * the name of the device. 
	 */
	protected final static String PREFIX = "reg_";
	
	/**
	 * Shared parsing table filled by subclasses. A "tag" key maps to the element Class to create,
	 * and a "tag>attribute" key maps to that element's String setter.
	 */
	protected final static HashMap<String, Object> elementClass = new HashMap<String, Object>();
	
	protected String name;
	
	/**
	 * Stores the RegisterGroups that are in this configuration file.
	 */
	protected HashMap<String, RegisterGroup> regGroups;
	
	/**
	 * The XML file this configuration parses. If it is null, the tree stays empty.
	 */
	protected File confFile;
	
	/** for text in between tags in the xml file */
	private StringBuffer charactersBuffer;
	
	/** SAX parser for the xml stream */
	private SAXParser parser;
	
	/** the root object of the tree */
	protected Root root;
	
	/** temporary pointer that stores the current element */
	private RegisterElement currentElement;
	
	protected RegisterConfiguration(){
		super();
	}
	
	/**
	 * Gets the names of all of the available configurations.
	 * 
	 * @return String[] Array of available configurations.
	 */
	public abstract String[] getAvailableConfigurations();
	
	/**
	 * Obtains the configuration with the given name.
	 * @param name the name of the configuration to obtain.
	 * @return IRegisterConfiguration the appropriate configuration with the
	 * name.
	 * @throws UnSupportedDeviceException 
	 */
	public abstract IRegisterConfiguration getConfiguration(String name) throws UnSupportedDeviceException;
	
	/**
	 * Gets the name of this configuration.
	 * 
	 * @return String the name of this configuration. May return null
	 * to indicate that the configuration has not been set as a <code>
	 * String</code>.
	 */
	public abstract String getName();
	
	/**
	 * Sets the name of the current configuration to a different
	 * name. This will switch the configuration in such a way
	 * that the current configuration now uses the configuration
	 * file of the new name.
	 * 
	 * @param name the name of the new configuration.
	 * @throws UnSupportedDeviceException 
	 */
	public abstract void setName(String name) throws UnSupportedDeviceException;
	
	/**
	 * Parses the configuration file into the tree of register elements.
	 */
	@SuppressWarnings("unchecked")
	private void parse(){

		try {
			charactersBuffer = new StringBuffer();
			SAXParserFactory sf = SAXParserFactory.newInstance();
			sf.setValidating(true);
			// This feature is set before the parser is created, because factory features only
			// apply to parsers made afterwards.
			sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser = sf.newSAXParser();
			// Each parse starts a fresh tree with this configuration at its root.
			root = new Root(this);
			currentElement = root;
			if(confFile != null)
				parser.parse(confFile, this);
		} catch (Exception e) {
			// Errors are logged, not thrown, so callers see whatever groups were added before the
			// failure.
			WorkbenchPlugin.logError(null, e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a register group to the list of register groups.
	 * 
	 * @param regGroup the group to add.
	 */
	public void addRegisterGroup(RegisterGroup regGroup){
		// A group whose name is already present replaces the earlier one. Defaults are applied
		// after the group is stored.
		this.regGroups.put(regGroup.getName(), regGroup);
		regGroup.setDefaultValues();
	}
	
	/**
	 * Obtains the RegisterGroup with the given name.
	 * 
	 * @param name the name of the RegisterGroup to obtain.
	 * @return RegisterGroup the register group associated with the given
	 * name, otherwise null.
	 */
	public RegisterGroup getRegisterGroup(String name){
		// Parsing is lazy and only happens while the map is empty, so a file that yields no groups
		// is parsed again on every call.
		if(this.regGroups.size() == 0){
			parse();
		}
		return this.regGroups.get(name);
	}
	
	/**
	 * Obtains the available register groups.
	 * 
	 * @return RegisterGroup[] an array of all of the register groups contained.
	 */
	public RegisterGroup[] getAvailableRegisterGroups(){
		if(regGroups.size() == 0){
			parse();
		}
		Collection<RegisterGroup> c = regGroups.values();
		RegisterGroup[] rg = new RegisterGroup[c.size()];
		return c.toArray(rg);
	}
	
	
	public void startElement(String namespaceURI, String localName, String rawName,
			Attributes atts) throws SAXException {
		RegisterElement ele;
		// Element text is collected from here on, and a bitfield takes this text as its name in
		// endElement.
		charactersBuffer = new StringBuffer();
		Object ele2 = elementClass.get(rawName);
		/*
		 * (ele2 == null) the attributes belong to the current element
		 */
		if(ele2 == null){
			if(currentElement == root)
				root.setRawName(rawName);
			//get the set method of this attribute from TAG_NAME+TAG_ATTRIBUTE_SEPARATOR->setMethod name, invoke'ed with newValue
			try{
				// Every attribute needs a registered "tag>attribute" setter. An unregistered one
				// leaves m null, and the resulting NullPointerException is not caught here.
				for(int i=0; i<atts.getLength(); i++){
					String name = atts.getQName(i);
					String[] value = new String[]{atts.getValue(i)};
					Method m = (Method) elementClass.get(rawName + '>' + name);
					m.invoke(this.currentElement, (Object[]) value);
				}
			}catch(IllegalArgumentException e){
				WorkbenchPlugin.logError("Start of element: " + rawName, e);
				e.printStackTrace();
			}catch(IllegalAccessException e){
				WorkbenchPlugin.logError("Start of element: " + rawName, e);
				e.printStackTrace();
			}catch(InvocationTargetException e){
				WorkbenchPlugin.logError("Start of element: " + rawName, e);
				e.printStackTrace();
			}
		}
		else{
			try{
				Class<?> type = (Class<?>)ele2;
				ele = (RegisterElement) type.newInstance();
				RegisterElement temp = this.currentElement;
				this.currentElement = ele;
				// The parent link and raw name are set before the attributes, and the attributes
				// before addChild, so the parent receives a filled element; addBitField sorts on
				// the start bit.
				this.currentElement.setParent(temp);
				this.currentElement.setRawName(rawName);
				
				for(int i=0; i<atts.getLength(); i++){
					String name = atts.getQName(i);
					String[] value = new String[]{atts.getValue(i)};
					Method m = (Method) elementClass.get(rawName + '>' + name);
					m.invoke(this.currentElement, (Object[]) value);
				}
				temp.addChild(this.currentElement);
			} catch (Exception e) {
				// After a failure the current element may already be the new one, even though it
				// was never added to its parent.
				WorkbenchPlugin.logError("Start of element: " + rawName, e);
				e.printStackTrace();
			}
		}
	}

	public void characters(char[] ch, int start, int length) 
		throws SAXException
	{
		String newString = new String(ch);
		// A chunk is appended only if it lies within ch. Each chunk is trimmed and
		// followed by a space, and endElement trims the result.
		if((start + length) <= ch.length){
			charactersBuffer.append(newString.substring(start, start+length).trim());
			charactersBuffer.append(' ');
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String rawName)
			throws SAXException {
		
		// the name of a bitfield is the text between its tags
		if (currentElement.getRawName().equals(RegisterElement.TAG_BITFIELD))
			((BitField)currentElement).setName(charactersBuffer.toString().trim());
		else if(currentElement.getRawName().equals(RegisterElement.TAG_REGISTER))
			((Register)currentElement).checkBitFields();
		
		try{
			// Only tags that created an element move back up to the parent. Attribute-only tags
			// leave the current element unchanged.
			if (elementClass.get(rawName)!=null && currentElement != root)
				this.currentElement = currentElement.getParent();
		} catch (Exception e) {
			WorkbenchPlugin.logError("End of element: " + rawName, e);
		}
	}
}
