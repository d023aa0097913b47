package com.pelviza.workbench.ui;

import com.pelviza.workbench.WorkbenchPlugin;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses supply the content, buttons, banner image and a settings section name. The shell's
 * position and size are remembered per section from one opening to the next.
 */
public abstract class Dialog extends TitleAreaDialog {
   /**
    * Read once when the class loads, so later screen changes are not reflected.
    */
   public static Dimension screenSize = Toolkit.getDefaultToolkit()
         .getScreenSize();
   /** Constant <code>DIALOG_ORIGIN_X="com.pelviza.workbench.DIALOG_ORIGIN_X"</code> */
   public static final String DIALOG_ORIGIN_X = "com.pelviza.workbench.DIALOG_ORIGIN_X"; //$NON-NLS-1$
   /** Constant <code>DIALOG_ORIGIN_Y="com.pelviza.workbench.DIALOG_ORIGIN_Y"</code> */
   public static final String DIALOG_ORIGIN_Y = "com.pelviza.workbench.DIALOG_ORIGIN_Y"; //$NON-NLS-1$
   /** Constant <code>DIALOG_WIDTH="com.pelviza.workbench.DIALOG_WIDTH"</code> */
   public static final String DIALOG_WIDTH = "com.pelviza.workbench.DIALOG_WIDTH"; //$NON-NLS-1$
   /** Constant <code>DIALOG_HEIGHT="com.pelviza.workbench.DIALOG_HEIGHT"</code> */
   public static final String DIALOG_HEIGHT = "com.pelviza.workbench.DIALOG_HEIGHT"; //$NON-NLS-1$
   protected Image fBannerImage;
   /**
    * Passed to setMessage in create() as the message type.
    */
   private int imageCode = 0;
   private String title = null;
   private String message = null;
   private Shell shell;
   private String shellTitle;
   /** Default dialog width. */
   public int dialogWidth;
   /** Default dialog height. */
   public int dialogHeight;
   /** Minimum shell width, -1 if unset. */
   public int minimumWidth = -1;
   /** Minimum shell height, -1 if unset. */
   public int minimumHeight = -1;

   /**
    * <p>
    * Constructor for Dialog.
    * </p>
    *
    * @param shell
    *           a {@link org.eclipse.swt.widgets.Shell} object.
    * @param shellTitle
    *           a {@link java.lang.String} object.
    * @param title
    *           a {@link java.lang.String} object.
    * @param message
    *           a {@link java.lang.String} object.
    * @param imageCode
    *           a int.
    */
   public Dialog(Shell shell, String shellTitle, String title, String message, int imageCode) {
      super(shell);
      this.shellTitle = shellTitle;
      this.imageCode = imageCode;
      this.title = title;
      this.message = message;
      this.shell = shell;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
    * .Shell)
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText(shellTitle);
      // The minimum size is applied only when both minimums are positive, so the -1 defaults leave
      // the shell unconstrained.
      if (minimumHeight > 0 && minimumWidth > 0) {
         newShell.setMinimumSize(minimumWidth, minimumHeight);
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
    * .Composite)
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected Control createDialogArea(Composite parent) {
      Composite dialogComp = (Composite) super.createDialogArea(parent);
      // Subclass content is added before the separator so the separator sits below it.
      addContent(dialogComp);
      Label separator = new Label(dialogComp, SWT.HORIZONTAL | SWT.SEPARATOR);
      separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      dialogComp.layout(true);
      applyDialogFont(dialogComp);
      return dialogComp;
   }

   /**
    * <p>
    * addContent.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    */
   protected abstract void addContent(Composite parent);

   /*
    * (non-Javadoc)
    *
    * @see
    * org.eclipse.jface.dialogs.TrayDialog#createContents(org.eclipse.swt.widgets
    * .Composite)
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected Control createContents(Composite parent) {
      Control contents = super.createContents(parent);

      // Runs after super.createContents so the dialog area and button bar already exist when
      // subclasses fill in values or enable buttons.
      initializeContent();
      return contents;
   }

   /**
    * <p>
    * initializeContent.
    * </p>
    */
   protected abstract void initializeContent();

   /*
    * (non-Javadoc)
    *
    * @see
    * org.eclipse.jface.dialogs.TrayDialog#getInitialLocation(org.eclipse.swt
    * .graphics.Point)
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected Point getInitialLocation(Point initialSize) {
      IDialogSettings settings = getDialogSettings();
      try {
         // IDialogSettings.getInt throws NumberFormatException for a missing key. On the first
         // opening, before any geometry is saved, the default placement is therefore used. Once
         // saved, a position is reused even if the screen layout has changed since.
         int x = settings.getInt(DIALOG_ORIGIN_X);
         int y = settings.getInt(DIALOG_ORIGIN_Y);
         return new Point(x, y);
      } catch (NumberFormatException e) {
         return super.getInitialLocation(initialSize);
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see org.eclipse.jface.window.Window#getInitialSize()
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected Point getInitialSize() {
      IDialogSettings settings = getDialogSettings();
      try {
         int x = settings.getInt(DIALOG_WIDTH);
         int y = settings.getInt(DIALOG_HEIGHT);
         return new Point(x, y);
      } catch (NumberFormatException e) {
         // Without saved geometry, the size from setSize is used. Both values are 0 if setSize was
         // never called.
         return new Point(dialogWidth, dialogHeight);
      }
   }

   /**
    * <p>
    * getDialogSettings.
    * </p>
    *
    * @return a {@link org.eclipse.jface.dialogs.IDialogSettings} object.
    */
   protected IDialogSettings getDialogSettings() {
      IDialogSettings settings = WorkbenchPlugin.getDefault()
            .getDialogSettings();
      IDialogSettings section = settings
            .getSection(getDialogSettingsSectionName());
      // Creates the section on first use, so later reads and writes of the geometry keys share it.
      // Each subclass keeps its own section under its own name.
      if (section == null) {
         section = settings.addNewSection(getDialogSettingsSectionName());
      }
      return section;
   }

   /**
    * <p>
    * getDialogSettingsSectionName.
    * </p>
    *
    * @return a {@link java.lang.String} object.
    */
   protected abstract String getDialogSettingsSectionName();

   /**
    * <p>
    * persistShellGeometry.
    * </p>
    */
   protected void persistShellGeometry() {
      // Must run while the shell still exists. close() calls it before super.close(), which
      // disposes the shell.
      Point shellLocation = getShell().getLocation();
      Point shellSize = getShell().getSize();

      IDialogSettings settings = getDialogSettings();
      settings.put(DIALOG_ORIGIN_X, shellLocation.x);
      settings.put(DIALOG_ORIGIN_Y, shellLocation.y);
      settings.put(DIALOG_WIDTH, shellSize.x);
      settings.put(DIALOG_HEIGHT, shellSize.y);
   }

   /**
    * <p>
    * getBannerImage.
    * </p>
    *
    * @return a {@link org.eclipse.swt.graphics.Image} object.
    */
   protected abstract Image getBannerImage();

   /*
    * (non-Javadoc)
    *
    * @see org.eclipse.jface.window.Window#close()
    */
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean close() {
      // Geometry is saved first because the shell is gone after super.close().
      persistShellGeometry();

      // The banner image is disposed here, so getBannerImage must return an image owned by this
      // dialog, not one shared with other code.
      Image img = getBannerImage();
      if (img != null) {
         img.dispose();
      }
      return super.close();
   }

   /**
    * <p>
    * Setter for the field <code>dialogWidth</code>, <code>dialogHeight</code> and <code>minimunWidht</code> plus <code>minimunHeight</code>.
    * </p>
    *
    * @param dialogWidth
    *           a int.
    *
    * @param dialogHeight
    *           a int.
    *
    * @param minimunWidht
    *           a int.
    *
    * @param minimunHeight
    *           a int.
    */
   public void setSize(int dialogWidth, int dialogHeight, int minimunWidht,
         int minimunHeight) {
      // The default size is raised to at least the minimum. For example, setSize(400, 200, 500,
      // 300) gives a 500 x 300 default and a 500 x 300 minimum.
      if (minimunWidht > dialogWidth) {
         this.dialogWidth = minimunWidht;
      } else {
         this.dialogWidth = dialogWidth;
      }
      if (minimunHeight > dialogHeight) {
         this.dialogHeight = minimunHeight;
      } else {
         this.dialogHeight = dialogHeight;
      }

      // The minimums are stored as given. A value of 0 or less keeps configureShell from applying
      // them.
      this.minimumHeight = minimunHeight;
      this.minimumWidth = minimunWidht;
   }

   /*
    * (non-Javadoc)
    *
    * @see org.eclipse.jface.window.Window#create()
    */
   /**
    * {@inheritDoc}
    */
   @Override
   public void create() {
      super.create();

      // Title and message are set after super.create() because the title area exists only from
      // then on.
      setTitle(title);
      setMessage(message, imageCode);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
    * .swt.widgets.Composite)
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected abstract void createButtonsForButtonBar(Composite buttonBar);

   /*
    * (non-Javadoc)
    *
    * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
    */
   /**
    * {@inheritDoc}
    */
   @Override
   protected void buttonPressed(int buttonId) {
      super.buttonPressed(buttonId);
   }

   /**
    * <p>
    * enableButton.
    * </p>
    *
    * @param buttonId
    *           a int.
    * @param enabled
    *           a boolean.
    */
   protected void enableButton(int buttonId, boolean enabled) {
      // The button must already exist. getButton returns null for an id not yet created, which
      // throws NullPointerException here.
      getButton(buttonId).setEnabled(enabled);
      getButton(buttonId).update();
   }

   public static void showError(String title, String errorMessage) {
      // Parented to the active shell of the standard display. With no active shell, the message
      // dialog opens without a parent.
      MessageDialog.openError(WorkbenchPlugin.getStandardDisplay()
            .getActiveShell(), title, errorMessage);
   }

   public static void showInformation(String title, String infoMessage) {
      MessageDialog.openInformation(WorkbenchPlugin.getStandardDisplay()
            .getActiveShell(), title, infoMessage);
   }

   /*
    * Creates a space between one control and the other.
    */
   /**
    * <p>
    * createSpace.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    */
   public static void createSpace(Composite parent) {
      // An empty label acts as a filler cell, so the next control moves to the following grid
      // column.
      Label vfiller = new Label(parent, SWT.LEFT);
      GridData gridData = new GridData();

      gridData = new GridData();
      gridData.horizontalAlignment = GridData.BEGINNING;
      gridData.grabExcessHorizontalSpace = false;

      gridData.verticalAlignment = GridData.CENTER;
      gridData.grabExcessVerticalSpace = false;

      vfiller.setLayoutData(gridData);
   }

   /**
    * <p>
    * createButton.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param label
    *           a {@link java.lang.String} object.
    * @return a {@link org.eclipse.swt.widgets.Button} object.
    */
   public Button createButton(Composite parent, String label) {
      Button button = new Button(parent, SWT.PUSH);
      button.setText(label);
      // Gives the button the standard dialog button size.
      setButtonLayoutData(button);
      return button;
   }

   /**
    * <p>
    * createBrowseButton.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param message
    *           a {@link java.lang.String} object.
    * @param textField
    *           a {@link org.eclipse.swt.widgets.Text} object.
    * @return a {@link org.eclipse.swt.widgets.Button} object.
    */
   protected Button createBrowseButton(Composite parent, String message,
         Text textField) {
      // The ampersand makes B the mnemonic key.
      Button button = createButton(parent, "&Browse ..."); //$NON-NLS-1$
      // The listener keeps the message and text field, and writes the chosen directory back into
      // that field.
      button.addSelectionListener(new BrowseButtonListener(message, textField));
      return button;
   }

   /**
    * <p>
    * createFileBrowseButton.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param message
    *           a {@link java.lang.String} object.
    * @param textField
    *           a {@link org.eclipse.swt.widgets.Text} object.
    * @param filterExtensions
    *           an array of {@link java.lang.String} objects.
    * @return a {@link org.eclipse.swt.widgets.Button} object.
    */
   protected Button createFileBrowseButton(Composite parent, String message,
         Text textField, String[] filterExtensions) {
      Button button = createButton(parent, "&Browse ..."); //$NON-NLS-1$
      button.addSelectionListener(new BrowseFileButtonListener(message,
            textField, filterExtensions));
      setButtonLayoutData(button);
      return button;
   }

   /**
    * <p>
    * createCheckButton.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param label
    *           a {@link java.lang.String} object.
    * @return a {@link org.eclipse.swt.widgets.Button} object.
    */
   public static Button createCheckButton(Composite parent, String label) {
      // Check buttons get no layout data, so callers must set it when the parent uses a
      // GridLayout.
      Button button = new Button(parent, SWT.LEFT | SWT.CHECK);
      button.setText(label);
      return button;
   }

   /**
    * <p>
    * createRadioButton.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param label
    *           a {@link java.lang.String} object.
    * @return a {@link org.eclipse.swt.widgets.Button} object.
    */
   protected static Button createRadioButton(Composite parent, String label) {
      Button button = new Button(parent, SWT.LEFT | SWT.RADIO);
      button.setText(label);
      return button;
   }

   /**
    * <p>
    * createCombo.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param style
    *           a int.
    * @return a {@link org.eclipse.swt.widgets.Combo} object.
    */
   protected static Combo createCombo(Composite parent, int style) {
      Combo combo = new Combo(parent, style);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      // The field starts 200 pixels wide and grows with the row.
      data.widthHint = 200;
      data.grabExcessHorizontalSpace = true;
      combo.setLayoutData(data);
      return combo;
   }

   /**
    * <p>
    * createTextField.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @return a {@link org.eclipse.swt.widgets.Text} object.
    */
   public static Text createTextField(Composite parent) {
      Text text = new Text(parent, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.widthHint = 200;
      data.grabExcessHorizontalSpace = true;
      text.setLayoutData(data);
      return text;
   }
   
   /**
    * <p>
    * createPasswordTextField.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @return a {@link org.eclipse.swt.widgets.Text} object.
    */
   public static Text createPasswordTextField(Composite parent) {
	   // SWT.PASSWORD masks the typed characters.
	   Text text = new Text(parent, SWT.SINGLE | SWT.LEFT | SWT.BORDER | SWT.PASSWORD);
	   GridData data = new GridData(GridData.FILL_HORIZONTAL);
	   data.widthHint = 200;
	   data.grabExcessHorizontalSpace = true;
	   text.setLayoutData(data);
	   return text;
   }

   /**
    * <p>
    * createLabel.
    * </p>
    *
    * @param parent
    *           a {@link org.eclipse.swt.widgets.Composite} object.
    * @param text
    *           a {@link java.lang.String} object.
    * @return a {@link org.eclipse.swt.widgets.Label} object.
    */
   public static Label createLabel(Composite parent, String text) {
      Label label = new Label(parent, SWT.LEFT);
      label.setText(text);
      GridData data = new GridData();
      // The label fills its one cell horizontally, so labels in the same column line up.
      data.horizontalSpan = 1;
      data.horizontalAlignment = GridData.FILL;
      label.setLayoutData(data);
      return label;
   }

   /**
    * <p>
    * BrowseButtonListener class.
    * </p>
    */
   protected class BrowseButtonListener implements SelectionListener {

      /**
       * <p>
       * Constructor for BrowseButtonListener.
       * </p>
       *
       * @param message
       *           a {@link java.lang.String} object.
       * @param field
       *           a {@link org.eclipse.swt.widgets.Text} object.
       */
      public BrowseButtonListener(String message, Text field) {
         this.message = message;
         this.field = field;
      }

      private String message;
      private Text field;

      /*
       * (non-Javadoc)
       *
       * @see
       * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.
       * eclipse.swt.events.SelectionEvent)
       */
      /**
       * {@inheritDoc}
       */
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      /*
       * (non-Javadoc)
       *
       * @see
       * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse
       * .swt.events.SelectionEvent)
       */
      /**
       * {@inheritDoc}
       */
      public void widgetSelected(SelectionEvent e) {
         // Opens on the active shell of the default display, not on this dialog's shell.
         DirectoryDialog dirDialog = new DirectoryDialog(Display.getDefault()
               .getActiveShell(), SWT.OPEN);
         dirDialog.setMessage(message);
         String path = dirDialog.open();
         // open() returns null on cancel, so the field keeps its text unless a directory is
         // chosen.
         if (path != null && path.length() != 0) {
            field.setText(path);
         }

      }

   }

   /**
    * <p>
    * BrowseFileButtonListener class.
    * </p>
    */
   protected class BrowseFileButtonListener implements SelectionListener {

      /**
       * <p>
       * Constructor for BrowseFileButtonListener.
       * </p>
       *
       * @param message
       *           a {@link java.lang.String} object.
       * @param field
       *           a {@link org.eclipse.swt.widgets.Text} object.
       * @param filterExtensions
       *           an array of {@link java.lang.String} objects.
       */
      public BrowseFileButtonListener(String message, Text field,
            String[] filterExtensions) {
         this.message = message;
         this.field = field;
         this.filterExtensions = filterExtensions;
      }

      private String message;
      private Text field;

      /*
       * (non-Javadoc)
       *
       * @see
       * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.
       * eclipse.swt.events.SelectionEvent)
       */
      /**
       * {@inheritDoc}
       */
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      /*
       * (non-Javadoc)
       *
       * @see
       * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse
       * .swt.events.SelectionEvent)
       */
      /**
       * {@inheritDoc}
       */
      public void widgetSelected(SelectionEvent e) {
         FileDialog fileDialog = new FileDialog(Display.getDefault()
               .getActiveShell(), SWT.OPEN);
         fileDialog.setText(message);
         // When no extensions are given, no filter is set.
         if (filterExtensions != null) {
            fileDialog.setFilterExtensions(filterExtensions);
         }

         // The return value is ignored; the chosen name is read back below instead.
         fileDialog.open();

         String filename = fileDialog.getFileName();

         // getFileName is empty on cancel, so the field changes only when a file is picked.
         if (filename != null && filename.length() != 0) {
            String path = fileDialog.getFilterPath();
            // getFileName holds only the file name, so it is joined to the filter path, the chosen
            // directory, with the platform separator.
            field.setText(path + File.separator + filename);
         }
      }

      private String[] filterExtensions;

   }
}
