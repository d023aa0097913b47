package com.pelviza.lxnetes.build.properties;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.gdb.GDBUtils;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Property page class for the JTAG configuration options.
 */
public class JTAGPropertyPage extends AbstractWorkbenchProperties {

	// Variables
	private IResource resource;
	private LxProjectDescriptor desc;
	private String platform;
	
	private FormText warning;
	
	protected Text loadAddressText;
	protected String loadAddress;
	
	/**
	 * A lowercase "0x" followed by 1 to 8 hex digits, so at most 32 bits. For example, "0x2000000"
	 * matches, while "0X10" and "2000000" do not.
	 */
	private static final String ADDRESS_PATTERN =  "0x[0-9a-fA-F]{1,8}";
	
	/**
	 * Constructor
	 */
	public JTAGPropertyPage() {
		super();
		setDescription("Set JTAG Link Debugger configuration:");
	}
	
	/**
	 * Initializes all field editors with their default values.
	 */
	@Override
	protected void initDefaults() {
		// Depends on platform, which only initSavedValues sets. Before that it is still null.
		loadAddress = GDBUtils.readLoadAddrFromInclude(platform);
	}
	
	/**
	 * Initializes all field editors with their saved values.
	 */
	@Override
	protected void initSavedValues() {		
		// Platform is read first because the fallback load address below is derived from it.
		platform		= desc.getProjectValue(LxProjectDescriptor.LX_PRJ_PLATFORM);
		loadAddress		= desc.getProjectValue(LxProjectDescriptor.LX_PRJ_LOAD_ADDRESS);
		
		// If it is not set, set the load address value from include files and save it to the property
		if (loadAddress == null || loadAddress.length() == 0) {
			loadAddress = GDBUtils.readLoadAddrFromInclude(platform);	
			// The derived default is stored at once, so the property holds it even if the page is
			// never applied.
			desc.setProjectValue(LxProjectDescriptor.LX_PRJ_LOAD_ADDRESS, loadAddress);
		}
	}
	
	/**
	 * Loads page visual values.
	 */
	@Override
	protected void loadPageValues() {
		loadAddressText.setText(loadAddress);
	}
	
	/**
	 * Validates the input fields in this page.
	 * @return {@code true} if the input fields are correct, {@code false} otherwise.
	 */
	@Override
	public boolean checkState() {	
		// Check that load address is correct
		if (!validateAddress(loadAddress)) {
			setErrorMessage("Load address is not valid.");
			return false;
		}
		
		setErrorMessage(null);
		return true;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(1, false));
		
		// Load address
		createLoadAddressGroup(composite);
				
		resource = (IResource)this.getElement();
		// The descriptor must exist before initSavedValues, which reads through it.
		desc = new LxProjectDescriptor(resource.getProject());
		
		initSavedValues();
		// setText fires the ModifyListener, which copies the text back into loadAddress and
		// revalidates.
		loadPageValues();
		
		setValid(checkState());
		
		return parent;
	}	
	
	/**
	 * Creates the load address group.
	 * 
	 * @param parent The parent composite.
	 */
	private void createLoadAddressGroup(Composite parent) {

		Group loadAddressGroup = new Group(parent, SWT.NONE);
		loadAddressGroup.setText("Load Address");
		loadAddressGroup.setLayout(new GridLayout(2, false));
		loadAddressGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label descriptionLabel = new Label(loadAddressGroup, SWT.WRAP);
		descriptionLabel.setText("Default address where JTAG project launch process will load\n" +
				"the kernel and rootfs image.\n");
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		createLabel(loadAddressGroup, "Load address: ");
		loadAddressText = createTextField(loadAddressGroup, SWT.BORDER);
		// Ten characters is "0x" plus 8 digits, the longest value ADDRESS_PATTERN accepts.
		loadAddressText.setTextLimit(10);
		loadAddressText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		loadAddressText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				loadAddress = loadAddressText.getText();
				// Each keystroke revalidates, so the page stays invalid while the address is
				// malformed.
				setValid(checkState());
			}
		});
		
		warning = new FormText(loadAddressGroup, SWT.WRAP);
		StringBuffer buf = new StringBuffer();
		buf.append("<form>");
		buf.append("<p>");
		buf.append("<span color=\"red\" font=\"bold\">IMPORTANT:</span> The load address used by the JTAG debugger must match exactly the value of U-Boot variable \"loadaddr\" in the target.");
		buf.append("</p>");
		buf.append("<p> </p>");
		buf.append("</form>");
		warning.setText(buf.toString(), true, false);
		final Font boldFont = new Font(LxnetesBuildPlugin.getStandardDisplay(), "sans-serif", 10, SWT.BOLD);
		final Color redColor = new Color(LxnetesBuildPlugin.getStandardDisplay(), 0x88, 0x0C, 0x0C);
		warning.setFont("bold", boldFont);
		warning.setColor("red", redColor);
		warning.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
				redColor.dispose();
			}
		});
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint=200;
		warning.setLayoutData(data);
	}
	
	/**
	 * Checks if the given String is a valid address expression.
	 * @param address The String to check.
	 * @return {@code true} if valid address, {@code false} otherwise.
	 */
	private boolean validateAddress(String address) {
		// Null and empty are rejected before the match, so an unset address is never valid.
		if (address == null || address.length() == 0)
			return false;
		
		Pattern pattern = Pattern.compile(ADDRESS_PATTERN);
		Matcher matcher = pattern.matcher(address);
		if (!matcher.matches()) 
			return false;
		
		return true;
	}
	
	@Override
	protected void performApply() {
		// Written through setProjectValue, like the default stored in initSavedValues.
		desc.setProjectValue(LxProjectDescriptor.LX_PRJ_LOAD_ADDRESS, loadAddress);
	}
}
