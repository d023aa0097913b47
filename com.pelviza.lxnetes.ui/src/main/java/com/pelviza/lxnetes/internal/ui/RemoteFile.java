package com.pelviza.lxnetes.internal.ui;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * This class provides a virtual file system tree for the Remote Files View
 * created from parsing the output of a ls command.
 * <p>
 * This tree is returned by a call getChildren(path) on any discovered folder.
 * <p>
 * RemoteFile objects have ParentChild relationships and implement the
 * IAdaptable interface.  They also have a string representation so they
 * can easily be used within table and list viewers.
 * <p>
 * RemoteFile objects also act as action filters for contextual menu actions.
 *
 */
public class RemoteFile implements IAdaptable, IActionFilter {

    /**
     * These static fields are shared by every RemoteFile, and each connect() call overwrites them.
     */
    private static RemoteCommandLauncher launcher;
    private static String target = new String();
    private static int timeOut;
    
    // common
    private String name; // it will be the file name without the features
    private String path; // this one will contain the absolute path of the file
    private String permissions;
    private String owner;
    private String group;
    private String sizeBytes;
    private String link;
    private boolean isDirectory = false;
    private int level;
    
    // folders
    private AdaptableList folders = null;

    // files
    private AdaptableList files = null;
    
    // parent
    private RemoteFile parent;
    
    // Children
    protected RemoteFile[] children = null;

    /**
     * The tree adapter shows names only, with no images. Its children are the folders alone, so
     * files never appear as tree children through it.
     */
    private IWorkbenchAdapter workbenchAdapter = new IWorkbenchAdapter() {

        /**
         * Returns images for a particular object.
         * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor
         * (java.lang.Object)
         */
        public ImageDescriptor getImageDescriptor(Object object) {
            return null;
        }

        /**
         * Returns a label to be used to display the specified object.
         * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
         */
        public String getLabel(Object o) {
            return name;
        }

        /**
         * Returns a parent to be used to display the specified object.
         * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
         */
        public Object getParent(Object o) {
            return parent;
        }

        /**
         * Returns the children of an object.
         * @see  org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object o) {
            // getFolders creates an empty list on first use, so this never returns null.
            return getFolders().getChildren(o);
        }
    };
    
    /**
     * The default constructor for to use when creating the file structure.
     */
    
    public RemoteFile(){
        // This leaves name, path and level unset, so getFileNameExtension and setParent-derived
        // values are not usable on such an object.
        this.name = null;
        this.isDirectory = false;
    }
    
    /**
     * Builds a RemoteFile with the specified parameters.
     * 
     * @param name Obtains the filename.
     * @param parent Specifies the RemoteFile parent element.
     * @param isDirectory Determines if the file is a folder.
     * @param per File permissions.
     * @param own # of owner.
     * @param group # of group.
     * @param sizeBytes File size.
     * @param link Symbolic link of the file.
     */
    public RemoteFile(String name, RemoteFile parent, boolean isDirectory,
            String per, String own, String group, String sizeBytes, String link) {
        this.name = name;
        // isDirectory must be assigned before setParent, because setParent picks both the parent's
        // folder or file list and the form of the path from it.
        this.isDirectory = isDirectory;
        this.setParent(parent); // sets the path and level and registers this file in its parent
        this.permissions = per;
        this.owner = own;
        this.group = group;
        this.sizeBytes = sizeBytes;
        this.link = link;
    }

    /**
     * Adds a child to this RemoteFile in the appropriate folder or 
    * file list.
    * @param child
    */
    public void addChild(RemoteFile child) {
        // Each call appends with no check for duplicates, so registering the same child twice
        // lists it twice. The lists are created on first use.
        if (child.isDirectory()) {
            if (folders == null)
                folders = new AdaptableList(1);
            folders.add(child);
        }
        else {
            if (files == null)
                files = new AdaptableList(1);
            files.add(child);
        }
    }
    
    /**
     * Only IWorkbenchAdapter is answered locally. A ClassNotFoundException is ignored, and every
     * other type goes to the platform adapter manager.
     */
    public Object getAdapter(Class adapter){
        try {
            if(adapter.equals(Class.forName("org.eclipse.ui.model.IWorkbenchAdapter")))
                return workbenchAdapter;
        } catch (ClassNotFoundException e) {
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    /**
     * Returns the RemoteFiles file name extension.
     */
    public String getFileNameExtension() {
        // This returns the text after the last dot: "a.tar.gz" gives "gz", ".profile" gives
        // "profile", and a name without a dot gives "". A null name throws NullPointerException.
        int dot = name.lastIndexOf('.');
        if (dot < 0)
            return ""; //$NON-NLS-1$
        return name.substring(dot + 1);
    }

    /**
    * Returns: AdaptableList - list of files under this node
     */
    public AdaptableList getFiles() {
        // The list is created on first call, so the result is never null.
        if (files == null)
            files = new AdaptableList(0);
        return files;
    }

    /**
     * Returns: AdaptableList - list of folders under this node
     */
    public AdaptableList getFolders() {
        if (folders == null)
            folders = new AdaptableList(0);
        return folders;
    }

    /**
     * Returns: RemoteFile - this node's parent
     */
    public RemoteFile getParent() {
        return parent;
    }

    /**
     * Returns: boolean - is directory or file
     */
    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * Sets the parent for the RemoteFile.  The other
     * parameters will have been set at this point.
     * @param element
     */
    public void setParent(RemoteFile element) {
        // Setting a parent always calls addChild on that parent, so a file is added to the
        // parent's list each time this runs.
        parent = element;
        if (parent != null){
            parent.addChild(this);
            // A directory's path goes through LxnetesPlugin.completePath. A file's path is the
            // parent's path followed directly by the name, so the parent's path must already end
            // with the separator.
            if(isDirectory)
                path = LxnetesPlugin.completePath(parent.getPath() + name);
            else
                path = parent.getPath() + name;
            level = parent.getLevel() + 1;
        }else{
            // A node without a parent is a root: its path is just its name and its level is 0.
            path = name;
            level = 0;
        }
    }
    
    /**
     * @return Returns the IP address of the remote target that has been
     * set up when connecting to the current device.
     */
    public static String getTarget(){
        // This is empty until connect() has obtained a launcher; after that it holds the IP of the
        // most recent one.
        return target;
    }
    
    /**
     * Returns the number of subfiles and folders of a RemoteFile
    * if this fails it returns a 0
     */
    public int getNumberChildren(){
        // This counts array slots, not loaded entries. lsCommand gives each directory an array of
        // nulls sized by getNumChildren, and searchRemoteFile treats a null first slot as "not
        // loaded yet".
        if (children==null){
            return 0;
        }
        else{
            return children.length;
        }
    }
    
    /**
     * @return Returns the RemoteFile name without including its absolute path.
     */
    public String getName(){
        return this.name;
    }
    
    /**
     * @return Returns the complete path to the RemoteFile, including both previous
     * directories and its absolute path.
     */
    public String getPath(){
        return this.path;
    }
    
    /**
     * @return Returns the size of the file.
     */
    public String getSize(){
        return this.sizeBytes;
    }
    
    /**
     * @return Returns a string describing the RemoteFile units access permissions.
     */
    public String getPermissions(){
        return this.permissions;
    }
    
    /** 
     * @return Returns the # of the owner of the RemoteFile.
     */
    public String getOwner(){
        return this.owner;
    }
    
    /**
     * @return Returns the # of the group of the RemoteFile.
     */
    public String getGroup(){
        return this.group;
    }
    
    /**
     * @return Returns the name of the file that is being linked in the getName() file. 
     * If the file isn't linked, that method will return an empty String.
     */
    public String getLink(){
        return link;
    }
    
    /**
     * @return Returns the RemoteFile children in a RemoteFile array.
     */
    public RemoteFile[] getKids(){
        return children;
    }
    
    /**
     * @return Returns the level of the RemoteFile, in the tree-structure
     * of the target file system.
     */
    public int getLevel(){
        return this.level;
    }
    
    /**
     * Constructs and returns a string representation of this RemoteFile object.
     * @return Returns the RemoteFile string representation.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (this.isDirectory())
            buf.append("Folder("); //$NON-NLS-1$
        else
            buf.append("File("); //$NON-NLS-1$
        buf.append(name).append(")");  //$NON-NLS-1$
        // A file shows only "File(name)". A folder also appends its folder and file lists, which
        // print as null if they were never created.
        if(!this.isDirectory())
            return buf.toString();
        buf.append(" folders: "); //$NON-NLS-1$
        buf.append(folders);
        buf.append(" files: "); //$NON-NLS-1$
        buf.append(files);
        return buf.toString();
    }
    
    /**
     * Starts a telnet connection with the currently selected device.
     * If the connection fails, an exception will be thrown.
     * @return Returns whether the telnet session has been successfully established.
     * 
     * @throws RemoteFileException if the command cannot be launched.
     */
    private static boolean connect() throws RemoteFileException {
         
        // Initialization
        launcher = RemoteCommandLauncher.connectToCurrent();
        // Every call opens a fresh connection through connectToCurrent and replaces the shared
        // launcher, target and timeout.
        if (launcher != null) {
            target = launcher.getIP();
            timeOut = LxnetesPlugin.getDefault().getCurrentTelnetTimeOut();
            launcher.setTimeOut(timeOut);
            if (!launcher.isConnected()) {
                throw new RemoteFileException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                    RemoteFileException.NOT_SUPPORTED, launcher.getErrorMessage(), null));                   
            } 
            // This is reached only after the connection check has passed. A failed connection
            // throws instead of returning false.
            return launcher.isConnected();
        }
        else {
            throw new RemoteFileException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                    RemoteFileException.NOT_SUPPORTED, "The current configuration is not supported", null)); //$NON-NLS-1$
        }
    }

    /**
     * Reads the selected file in the graphical Remote File viewer and returns 
     * the read data. If an error occurs, an exception will be thrown.
     * @param path The absolute path of the file to be read.
     * @return The data of the file in a string.
     * @throws RemoteFileException if an error occurs reading the file.
     */
    public static String readFile(String path) throws RemoteFileException {
    	String answer = ""; //$NON-NLS-1$
    	// Each read opens its own connection and closes it before the result is checked. A null
    	// answer becomes an exception carrying the launcher's error message.
    	if (connect()) {
    		answer = launcher.readRemoteFile(path, LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
    		launcher.disconnect();
    		if (answer == null)
    			throw new RemoteFileException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
	                    RemoteFileException.NOT_SUPPORTED, launcher.getErrorMessage(), null));
    	}		
    	return answer;
    }
    
    /**
     * It returns the children of this element in a RemoteFile array, if it is 
     * a folder.
     * <p> If it is not a folder, this method will return an empty vector.
     * @param path Absolute path of this element on the target.
     * @return Return the children for <code>path</code>, or null.
     * 
     * @throws RemoteFileException if the children cannot be got.
     */
    public RemoteFile[] getChildren(String path) throws RemoteFileException{
        // A plain file gets an empty array rather than null. Connection failures reach the caller
        // as exceptions, because connect() never returns false.
        if(this.isDirectory() && connect()){
            // lsCommand disconnects the launcher itself once it finishes.
            children = lsCommand(this, path);          
            if(children != null){
                for(int i = 0; i < children.length; i++){
                    children[i].parent = this; 
                }
            }
            return children;
        }
        
        this.children = new RemoteFile[0];
        return children;
    }
    
    /**
     * Implementation of what the ls -l function does.
     * 
     * @param rf Parent RemoteFile object.
     * @param path Absolute path of the directory. 
     * @return Returns the RemoteFile represenation of a directory.
     * 
     * @throws RemoteFileException if there is some issue that generates the listing of the files
     *  or the target is not found
     */
    private static RemoteFile[] lsCommand(RemoteFile rf, String path) throws RemoteFileException{
        RemoteFile[] remoteFiles;

        //Delimiters to parse the output
         String FILE_DELIMITER = new String("\n\r"); //$NON-NLS-1$
         // The file delimiter splits on either '\n' or '\r', so blank lines are dropped. Fields
         // are split on single spaces, and runs of spaces count as one separator.
         String FEATURES_DELIMITER = new String(" "); //$NON-NLS-1$
         String LINK = new String("->"); //$NON-NLS-1$   
         int numfile = 0;
         String answer = ""; //$NON-NLS-1$

        try {
        answer = launcher.lsCommand(path, timeOut);
        if (answer == null)
        	throw new RemoteFileException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                    RemoteFileException.NOT_SUPPORTED, launcher.getErrorMessage(), null));
         
        // Parse the output which contains each file, be means of the FILE_DELIMITER
         StringTokenizer tokFiles = new StringTokenizer(answer, FILE_DELIMITER);
         String file;
         
         // Loop over each file of the output
         remoteFiles= new RemoteFile[tokFiles.countTokens()];
         // Every listed line must have at least nine fields, otherwise the field indexes below
         // throw ArrayIndexOutOfBoundsException.
         while(tokFiles.hasMoreTokens()){
             file = tokFiles.nextToken();
             
             // Once we have a single file, parse the file into features
             StringTokenizer tokFile = new StringTokenizer(file, FEATURES_DELIMITER);
             String[] features = new String[tokFile.countTokens()];
             int i = 0;
             while(tokFile.hasMoreTokens()){
                 features[i] = tokFile.nextToken();
                 i++;
             }
             String name;
             String size;
             String link = ""; //$NON-NLS-1$
             // Device entries carry "major, minor" where other entries have a size, which shifts
             // every later column by one. For example, "crw-rw-rw- 1 root root 5, 1 Jan 1 00:00
             // console" gives size "1" from field 5 and name "console" from field 9.
             if (features[4].indexOf(",")>-1){ //$NON-NLS-1$
                 // node file
                 size = features[5];
                 name = restOfLine(file, 9);
                 if (features.length>11 && features[10].equals(LINK))
                     link = features[11];
                 
             }
             else{
                 // other file
                 size = features[4];
                 // For a regular entry such as "-rw-r--r-- 1 root root 1024 Jan 1 00:00 passwd",
                 // the size is field 4 and the name is field 8. A "->" in field 9 marks field 10
                 // as the link target.
                 name = restOfLine(file, 8);
                 int arrow = name.indexOf(" " + LINK + " "); //$NON-NLS-1$ //$NON-NLS-2$
                 if (features[0].startsWith("l") && arrow > -1) //$NON-NLS-1$
                     name = name.substring(0, arrow);
                 if (features.length>10 && features[9].equals(LINK))
                	link = features[10];                  
                 else if (features[0].startsWith("l") && features.length == 15){ //$NON-NLS-1$
                     // For a link line of exactly 15 fields, fields 9 to 14 are rejoined with
                     // single spaces to form the link text, and the last character of field 8 is
                     // dropped from the name.
                     link = ""; //$NON-NLS-1$
                     for (int j = 9 ; j < features.length; j++){
                         link += features[j];
                         if (j<features.length-1)
                             link += " "; //$NON-NLS-1$
                     }
                     name = features[8].substring(0,features[8].length()-1);
                 }
             }

            // The permission string decides whether the entry is a directory. Owner and group are
            // fields 2 and 3. The constructor also registers the new entry with rf.
            remoteFiles[numfile] = new RemoteFile(name,rf,features[0].startsWith("d"),features[0],features[2],features[3],size,link); //$NON-NLS-1$
            // Every directory costs one more remote listing. Its children array holds only nulls,
            // sized for later loading by getChildren.
            if (remoteFiles[numfile].isDirectory())
                remoteFiles[numfile].children = new RemoteFile[getNumChildren(remoteFiles[numfile].path)];
            else
                remoteFiles[numfile].children = new RemoteFile[0];
            numfile++;
        }
        } finally {
        // The disconnect must come after the loop, because getNumChildren reuses the same open
        // launcher.
        launcher.disconnect();
        }
        return remoteFiles;
     }

    /**
     * Implementation of what the 'ls' command will throw in CLI
     * 
     * @param path Path of the object to list.
     * @return Number of children of the specified object.
     */
    private static int getNumChildren(String path)  {
        String FILE_DELIMITER = new String("\n\r"); //$NON-NLS-1$

        String answer = launcher.lsCommand(path, timeOut);
        // A failed listing counts as zero children. Lines are counted with the same delimiters
        // that lsCommand uses, so the two counts agree.
        if (answer == null)
            return 0;
        
        StringTokenizer toc = new StringTokenizer(answer, FILE_DELIMITER);
        return toc.countTokens();

    }

    /**
     * Returns the text of <code>line</code> starting at the given space-separated field.
     */
    private static String restOfLine(String line, int field) {
        int pos = 0;
        for (int f = 0; f < field; f++) {
            while (line.charAt(pos) == ' ') pos++;
            while (line.charAt(pos) != ' ') pos++;
        }
        while (line.charAt(pos) == ' ') pos++;
        return line.substring(pos);
    }

    /**
     * Looks for <code>path</code> into a directory tree of RemoteFiles. The 
     * directory tree is contained in <code>targetFiles</code>.
     * <p>If <code>path</code> does not exist in the tree of directories of 
     * <code>targetFiles</code>,this method will return null.
     * 
     * @param targetFiles Root element where the element will be searched.
     * @param path Absolute path of the searched element.
     * 
     * @return Object if the file is found, null if not found. 
     * @throws RemoteFileException if there is some error in the method
     */
    public static RemoteFile searchRemoteFile(RemoteFile[] targetFiles, String path) throws RemoteFileException{
        RemoteFile search ;
        // Empty segments are discarded, so "/usr//bin/" searches "usr" and then "bin", while "" or
        // "/" returns null.
        StringTokenizer toc = new StringTokenizer(path, "/"); //$NON-NLS-1$
        String[] level = new String[toc.countTokens()];
        for(int i = 0; i < level.length; i++){
            level[i] = toc.nextToken();
        }
        
        if(level.length > 0){
            // Only the first segment is looked up among targetFiles. Each later segment is looked
            // up among the children of the previous match.
            search = searchLocation(level[0],targetFiles);
            for(int i = 1; i < level.length; i++){
                if(search != null){
                    if(search.isDirectory()){
                        if(search.getNumberChildren()>0){
                            targetFiles = search.getKids();
                            // A null first slot means this directory's children were never
                            // fetched, so they are listed over a new connection.
                            if(targetFiles[0] == null){
                            	targetFiles = search.getChildren(search.getPath());
                            }
                            // A missing name yields null, which ends the loop and returns null. A
                            // file, or a directory with no children, in the middle of the path
                            // throws instead.
                            search = searchLocation(level[i],targetFiles);
                        }else{
                            search = null;
                            throw new RemoteFileException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                                    RemoteFileException.NOT_SUPPORTED, "File " + level[i] + " doesn't exist.", null)); //$NON-NLS-1$ //$NON-NLS-2$ 
                            }
                    }else{
                        search = null;
                        throw new RemoteFileException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.ui", //$NON-NLS-1$
                                RemoteFileException.NOT_SUPPORTED, "File " + level[i-1] + " is not a directory.", null)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                else{
                     break;
                }
            }
        }else{
            // empty path: nothing to search
            search = null;
        }         
        return search;
    }

    /**
     * Returns the RemoteFile object specified by fileName.
     * 
     * @param fileName Name of the file to search.
     * @param targetFiles RemoteFile to search into.
     * 
     * @return RemoteFile object if exists, null if not.
     */
    public static RemoteFile searchLocation(String fileName, RemoteFile[] targetFiles) {
        if(targetFiles != null){
            for(int i=0;i<targetFiles.length;i++){
                // The match is exact and case-sensitive, and the first match wins. An entry with a
                // null name throws NullPointerException.
                if((targetFiles[i].getName()).compareTo(fileName)==0){
                    return targetFiles[i];
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Shows an error in a dialog window.
     * 
     * @param error String with the message error.
     */
    private static void showError(String error){
    	MessageDialog.openError(
            Display.getCurrent().getActiveShell(),
            "Remote Explorer", error); //$NON-NLS-1$
    }
    
    /**
     * Tests if the RemoteFile is a folder.
     */
    public boolean testAttribute(Object target, String name, String value) {

        // Only "isDirectory" is handled, and the value must be "true" or "false" in lower case to
        // match Boolean.toString.
        if (name.equals("isDirectory")) { //$NON-NLS-1$
            RemoteFile rtarget = (RemoteFile) target;
            return value.equals(Boolean.toString(rtarget.isDirectory()));
        }
        return false;
    }
}
