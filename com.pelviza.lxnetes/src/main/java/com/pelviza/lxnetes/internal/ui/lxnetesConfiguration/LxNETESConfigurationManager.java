package com.pelviza.lxnetes.internal.ui.lxnetesConfiguration;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The processors, modules and base boards a target configuration can name. They are read once
 * from devices.xml in the devices folder of the data bundle (WorkbenchPlugin.DEVICES_DIR): a
 * processor, module or baseboard element each, with the attributes name, description, file (the
 * register file the Register Inspector loads) and, for processors, architecture.
 */
public class LxNETESConfigurationManager {

	private static final String DEVICES_FILE = "devices.xml"; //$NON-NLS-1$

	private final Map<String, Element> processors = new LinkedHashMap<String, Element>();
	private final Map<String, Element> modules = new LinkedHashMap<String, Element>();
	private final Map<String, Element> baseBoards = new LinkedHashMap<String, Element>();

	public LxNETESConfigurationManager() {
		if (WorkbenchPlugin.DEVICES_DIR == null)
			return;
		File file = new File(WorkbenchPlugin.DEVICES_DIR, DEVICES_FILE);
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			read(root, "processor", processors); //$NON-NLS-1$
			read(root, "module", modules); //$NON-NLS-1$
			read(root, "baseboard", baseBoards); //$NON-NLS-1$
		} catch (Exception e) {
			LxnetesPlugin.logError("Reading " + file, e); //$NON-NLS-1$
		}
	}

	public String[] getProcessorList() {
		return processors.keySet().toArray(new String[processors.size()]);
	}

	public String getProcessorDescription(String name) {
		return get(processors, name, "description"); //$NON-NLS-1$
	}

	public String getProcessorFile(String name) {
		return get(processors, name, "file"); //$NON-NLS-1$
	}

	public String getProcessorArchitecture(String name) {
		return get(processors, name, "architecture"); //$NON-NLS-1$
	}

	public String[] getModuleList() {
		return modules.keySet().toArray(new String[modules.size()]);
	}

	public String getModuleDescription(String name) {
		return get(modules, name, "description"); //$NON-NLS-1$
	}

	public String getModuleFile(String name) {
		return get(modules, name, "file"); //$NON-NLS-1$
	}

	public String[] getBaseBoardList() {
		return baseBoards.keySet().toArray(new String[baseBoards.size()]);
	}

	public String getBaseBoardDescription(String name) {
		return get(baseBoards, name, "description"); //$NON-NLS-1$
	}

	public String getBaseBoardFile(String name) {
		return get(baseBoards, name, "file"); //$NON-NLS-1$
	}

	public void shutdown() {
		processors.clear();
		modules.clear();
		baseBoards.clear();
	}

	private static void read(Element root, String tag, Map<String, Element> map) {
		NodeList list = root.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			map.put(element.getAttribute("name"), element); //$NON-NLS-1$
		}
	}

	/** The attribute of the named part; null for a part that is not listed. */
	private static String get(Map<String, Element> map, String name, String attribute) {
		Element element = map.get(name);
		return element == null ? null : element.getAttribute(attribute);
	}
}
