package com.pelviza.lxnetes.internal;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.workbench.core.io.ftp.FTPConnection;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>This class serves the purpose of file transferring between local and remote file systems.</p>
 * 
 */
public class RemoteTransfer {

	/** The temporary name of the file transfered to the <code>transferDirectory</code> folder*/
	private String tempName = "RMTFile@tmp060330";

	/** 
	 * The host IP address (or host name). If no configuration is given then this field is set 
	 * to the current IP address (defined by the navigator) else the field is set to the value 
	 * of the IP_ADDRESS (or HOST_NAME) parameter in the configuration.</br>
	 * i. e.: "192.168.11.3" 
	 */
	private String IP;
	/** 
	 * The host prompt. If no configuration is given then this field is set to the 
	 * current prompt (defined by the navigator) else the field is set to the value of the
	 * PROMPT parameter in the configuration.</br>
	 * i. e.: "/ #" 
	 */
	private String prompt;

	/** 
	 * Indicates whether NFS (rather than FTP) is used for the remote transfer.
	 */
	private boolean useNFS;
	/** The Remote Command Launcher to launch remote commands */
	private RemoteCommandLauncher launcher;
	/** 
	 * The port number for the telnet connection. If no configuration is given then this 
	 * field is set by the port number from the navigator, else the field is set to the value of 
	 * the TELNET_PORT parameter in the configuration.</br>
	 * i. e.: 23
	 */
	private int telnetPort;
	/** 
	 * The timeout for the telnet connection. If no configuration is given then this 
	 * field is set by the timeout from the navigator, else the field is set to the value of 
	 * the TIMEOUT parameter in the configuration.</br>
	 * i. e.: 3000
	 */
	private int telnetTimeout;

	/** 
	 * Whether login and password are required when connecting to the host; set to the 
	 * value of the REQUIRES_LOG_PASS parameter in the configuration.</br>
	 * i. e.: false
	 */
	private boolean telnetRequiresLogPass;
	/** 
	 * The login for the telnet connection; set to the value of the TELNET_LOGIN parameter 
	 * in the configuration.</br>
	 * i. e.: login
	 */
	private String telnetLogin;
	/** 
	 * The password for the telnet connection; set to the value of the TELNET_PASSWORD 
	 * parameter in the configuration.</br>
	 * i. e.: password
	 */
	private String telnetPass;
	/** 
	 * The transfer directory on the remote (target) file system. If no configuration is given 
	 * then this field is set by the NFS mount point from the navigator, else the field 
	 * is set to the value of the NFS_MOUNT_POINT parameter in the configuration.</br>
	 * i. e.: /tmp
	 */
	private String remoteTransferDir;
	/** 
	 * The transfer directory on the local NFS Exported File System. If no configuration is 
	 * given then this field is set by the NFS Exported Directory from the navigator, else the 
	 * field is set to the value of the NFS_EXPORTED_DIR parameter in the configuration.</br>
	 * i. e.: C:/tmp
	 */
	private String localTransferDir;

	/**  An FTP Connection instance for FTP transfer */
	private FTPConnection ftp;

	/** 
	 * The port number for the FTP connection. If no configuration is given then this 
	 * field is set by the FTP port from the navigator, else the field is set to the value of 
	 * the FTP_PORT parameter in the configuration.</br>
	 * i. e.: 21
	 */
	private int ftpPort;
	/** 
	 * The timeout in seconds for the ftp connection. If no configuration is given then this 
	 * field is set by the FTP timeout from the navigator, else the field is set to the value of 
	 * the FTP_TIMEOUT parameter in the configuration.</br>
	 * i. e.: 3
	 */
	private int ftpTimeout;

	/** 
	 * Whether login and password are required when connecting to the host. If no 
	 * configuration is given then this field is set by the FTP login required from 
	 * the Navigator, else the field is set to the value of the FTP_REQUIRES_LOG_PASS parameter 
	 * in the configuration.</br>
	 * i. e.: false
	 */
	private boolean useFTPLogPass;
	/** 
	 * The login for the FTP connection. If no configuration is given then this 
	 * field is set by the FTP login from the Navigator, else the field is set to the value of 
	 * the FTP_LOGIN parameter in the configuration.</br>
	 * i. e.: login
	 */
	private String ftpLogin;
	/** 
	 * The password for the FTP connection. If no configuration is given then this 
	 * field is set by the FTP password from the Navigator, else the field is set to the value of 
	 * the FTP_PASSWORD parameter in the configuration.</br>
	 * i. e.: password
	 */
	private String ftpPassword;

	/**The connection status */
	private boolean nfsConnect = false;
	/**The connection status */
	private boolean ftpConnect = false;
	
	/** An instance of the configuration */
	private IRemoteConfiguration configuration = null;

	/**
	 * <p>Creates a new RemoteTransfer object for the current file transfer system (either NFS 
	 * or FTP transfer).</p>
	 * 
	 */
	public RemoteTransfer(){
		updateParams(null);
	}

	/**
	 * <p>Creates a new RemoteTransfer object, according to the specified configuration 
	 * <code>config</code></p>
	 * 
	 * @param config The configuration describing file transfer paramters.
	 */
	public RemoteTransfer(IRemoteConfiguration config) {
		updateParams(config);
	}

	/**
	 * Returns whether the NFS firle transfer is being used.
	 * 
	 * @return <code>true</code> if NFS file transer is to be used, <code>false</code> otherwise.
	 */
	public boolean useNFSTransfer() {
		return useNFS;
	}

	/**
	 * Reads the file transfer parameters from the given configuration, or from the current 
	 * plug-in settings if no configuration is given. 
	 * 
	 * @param config The configuration describing file transfer paramters.
	 */
	private void updateParams(IRemoteConfiguration config) {

		configuration = config;
		if (config == null) {
			useNFS = LxnetesPlugin.getDefault().isNFSDefaultFileTransferSys();
			IP = LxnetesPlugin.getDefault().getCurrentIPHost();
			prompt = LxnetesPlugin.getDefault().getCurrentPrompt();
		} else {
			try {
				// IP_SELECTION true means the IP address attribute is used, false means the host
				// name. Both default to an empty string.
				boolean ipSel = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION", true); //$NON-NLS-1$
				if (ipSel) {
					IP = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS", ""); //$NON-NLS-1$
				} else {
					IP = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", ""); //$NON-NLS-1$
				}
				prompt = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROMPT", "/ #"); //$NON-NLS-1$
				useNFS = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_AS_DEFAULT_SYSTEM", true); //$NON-NLS-1$
			} catch (CoreException e) {
				LxnetesPlugin.logError("", e);
			}
		}

		if (useNFS) {
			getNFSParameters(config);
		} else {
			getFTPParameters(config);
		}	
	}
	/**
	 * Reads the NFS transfer parameters from the current plug-in settings. 
	 */
	private void getNFSParameters() {

		telnetPort = LxnetesPlugin.getDefault().getCurrentTelnetPort();
		// The plug-in stores the telnet timeout in seconds and this converts it to milliseconds,
		// e.g. 3 becomes 3000. The configuration value at the TIMEOUT attribute is used as stored,
		// with no conversion.
		telnetTimeout = LxnetesPlugin.getDefault().getCurrentTelnetTimeOut() * 1000;
		remoteTransferDir = LxnetesPlugin.getDefault().getCurrentNFSMountPoint();
		localTransferDir = LxnetesPlugin.getDefault().getCurrentNFSTransferDir();
	}

	/**
	 * Reads the NFS transfer parameters from the given configuration, or from the current 
	 * plug-in settings if no configuration is given.
	 * 
	 * @param config The configuration describing file transfer paramters.
	 */
	private void getNFSParameters(IRemoteConfiguration config) {

		if(config ==null)
			getNFSParameters();
		else{
			try {
				telnetPort = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PORT", 23);
				telnetTimeout = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TIMEOUT", 3);
				telnetRequiresLogPass = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.REQUIRES_LOG_PASS", false);
				telnetLogin = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_LOGIN", "");
				telnetPass = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PASSWORD", "");
				remoteTransferDir = LxnetesPlugin.completePath
							(config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_MOUNT_POINT", "/"));
				localTransferDir = LxnetesPlugin.completePath
							(config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_EXPORTED_DIR", ""));
			} catch (CoreException e) {
				LxnetesPlugin.logError("", e);
			}
		}
	}

	/**
	 * Reads the FTP transfer parameters from the current plug-in settings. 
	 */
	private void getFTPParameters() {

		ftpPort = LxnetesPlugin.getDefault().getCurrentFTPPort();
		ftpTimeout = LxnetesPlugin.getDefault().getCurrentFTPTimeOut();
		useFTPLogPass = LxnetesPlugin.getDefault().currentFTPRequiresLogPass();
		ftpLogin = LxnetesPlugin.getDefault().getCurrentFTPLogin();
		ftpPassword = LxnetesPlugin.getDefault().getCurrentFTPPassword();
	}

	/**
	 * Reads the FTP transfer parameters from the given configuration, or from the current 
	 * plug-in settings if no configuration is given.
	 * 
	 * @param config The configuration describing file transfer paramters.
	 */
	private void getFTPParameters(IRemoteConfiguration config) {

		if(config == null)
			getFTPParameters();
		else {
			try {
				ftpPort = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PORT", 21);
				ftpTimeout = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_TIMEOUT", 3);
				useFTPLogPass = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_REQUIRES_LOG_PASS", false);
				ftpLogin = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_LOGIN", FTPConnection.ANONYMOUS_USER);
				ftpPassword = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PASSWORD", "");
			} catch (CoreException e) {
				LxnetesPlugin.logError("", e);
			}
		}
	}

	/**
	 * Connects to the remote host. If the default file transfer system is the NFS, this method 
	 * establishes a telnet connection. If the default file transfer system is the FTP, this 
	 * method creates a RFC 959 connection, no remote shell is considered in this case.</br>
	 * 
	 * @return <code>true</code> in case of successful connection, 
	 * 		   <code>false</code> otherwise.
	 * @throws RemoteTransferException if connection with the remote host cannot be established.
	 */
	public boolean connect() throws RemoteTransferException {

		// Parameters are re-read on every connect, so changes to the configuration or plug-in
		// settings take effect on the next connection.
		updateParams(configuration);
		if (useNFS) {
			// NFS connection
			if (!nfsConnect) {
				nfsConnect = createNFSConnection();
				return nfsConnect;
			}
		} else {
			// FTP connection
			if (!ftpConnect) {
				try {
					ftpConnect = createFTPConnection();
					return ftpConnect;
				} catch (UnknownHostException e) {
					throw new RemoteTransferException(e.getMessage(), e);
				} catch (IOException e) {
					throw new RemoteTransferException(e.getMessage(), e);
				}
			}
		}
		// Reached when the selected mode is already connected. The caller then gets false even
		// though the existing connection is still usable.
		return false;
	}

	/**
	 * Terminates the connection with the remote host.
	 * 
	 * @return the connection state after disconnecting, <code>false</code> once the 
	 * 		   connection was terminated.
	 */  
	public boolean disconnect() throws RemoteTransferException
	{   
		if (useNFS) {
			if(nfsConnect) {
				nfsConnect = disconnectNFS();
				return nfsConnect;
			}
		} else {
			if(ftpConnect) {
				ftpConnect = disconnectFTP();
				return ftpConnect;
			}
		}
		return false;
	}

	/**
	 * Creates a NFS/TELNET connection.
	 * 
	 * @return <code>true</code> if the connection was successfully created,
	 * 		   <code>false</code> otherwise.
	 */
	private boolean createNFSConnection() throws RemoteTransferException {

		if (configuration == null) {
			// Without a configuration, the plug-in's current connection settings are used instead
			// of the fields read in updateParams.
			launcher = RemoteCommandLauncher.connectToCurrent();
			if (launcher == null)
				throw new RemoteTransferException("Remote Transfer Error: no current remote configuration");
		} else {
			launcher = RemoteCommandLauncher.connect(IP, telnetPort, telnetRequiresLogPass, telnetLogin, telnetPass, prompt, telnetTimeout);
		}
		if(!launcher.isConnected()){
			// Failure is reported by exception, so this method returns only true to its caller.
			throw new RemoteTransferException(launcher.getErrorMessage());
		}
		return launcher.isConnected();
	}

	/**
	 * Creates an FTP connection.
	 * 
	 * @return <code>true</code> if the connection was successfully created,
	 * 		   <code>false</code> otherwise.
	 * @throws UnknownHostException if the IP address of the host could not be determined.
	 * @throws IOException if an I/O error occurs while the socket is created.
	 * @throws RemoteTransferException if remote command execution failed.
	 */
	private boolean createFTPConnection() throws UnknownHostException, IOException, RemoteTransferException {
		
		boolean login = false;
		ftp = new FTPConnection();

		// ftpTimeout is held in seconds, so 3 becomes 3000 ms here. If connect fails, login stays
		// false and no exception is thrown.
		if(ftp.connect(IP, ftpPort, ftpTimeout*1000)) {
			if(useFTPLogPass)
				 login = ftp.login(ftpLogin, ftpPassword);
			else
				 login = ftp.login(FTPConnection.ANONYMOUS_USER, "");

			// The exception is thrown only when the server gave a reply. A rejected login with no
			// reply just returns false.
			if (!login) {
				String reply = ftp.getLastFullServerReply();
				if (reply != null && reply.length() > 0)
					throw new RemoteTransferException("Remote Transfer Exception: FTP transfer (" + IP + "). " + reply);
			}
		}
		return login;
	}

	/**
	 * Terminates the NFS/Telnet connection.   
	 * 
	 * @return the connection state after disconnecting, <code>false</code> once the 
	 * 		   connection was terminated.
	 * @throws RemoteTransferException if remote command execution failed.
	 */
	private boolean disconnectNFS() throws RemoteTransferException {

		launcher.disconnect();
		// A launcher still connected after disconnect raises an exception, so a normal return is
		// always false.
		if(launcher.isConnected())
			throw new RemoteTransferException(launcher.getErrorMessage());
		return launcher.isConnected();
	}

	/**
	 * Terminates the FTP connection.   
	 * 
	 * @return always <code>false</code>, the connection state after disconnecting.
	 */
	private boolean disconnectFTP()
	{       
		ftp.disconnect();
		return false;
	}

	/** 
	 * Verifies the existence of the given local path and whether or not it is a file.
	 * 
	 * @param localPath An URI to a local file system resource in the form of a a string, 
	 * 		  i. e. "C:\images\img.gif".
	 * @return <code>true</code> if the <code>localPath</code> represents a local file, 
	 * 		   <code>false</code> otherwise.  
	 */
	public boolean localFileExists(String localPath) {

		File file = new File(localPath);
		if (file.exists() && file.isFile())
			return true;
		return false;
	}

	/** 
	 * Verifies the existence of the given local path and whether or not it is a directory.
	 * 
	 * @param localPath An URI to a local file system resource in the form of a a string, 
	 * 		  i. e. "C:\images\img.gif"
	 * @return <code>true</code> if the <code>localPath</code> represents a local directory, 
	 * 		   <code>false</code> otherwise.  
	 */
	public boolean localDirExists(String localPath) {

		File file = new File(localPath);
		if (file.exists() && file.isDirectory())
			return true;
		return false;
	}

	/**
	 * Verifies the existence of the given local resource path.
	 * 
	 * @param localPath An URI to a local file/directory system resource in the form of a 
	 * 		  a string, i. e. "C:\images\" or "C:\images\img.gif", respectively.
	 * @return <code>true</code> if the local resource <code>localPath</code> exists, 
	 * 		   <code>false</code> otherwise.   
	 */
	public boolean localResourceExists(String localPath) {

		if (localFileExists(localPath)) {
			return true;
		}
		if (localDirExists(localPath)) {
			return true;
		}
		return false;
	}

	/**
	 * Verifies the existence of the given remote resource path.
	 * 
	 * @param remotePath An URI to a remote file system directory path in the form of a 
	 * 		  string, i. e. "/bin/".
	 * @param name File name in the <code>remotePath</code>, i. e. "image.gif".
	 * @return <code>true</code> if the remote resource <code>remotePath</code> 
	 * 		   exists, <code>false</code> otherwise.   
	 * @throws RemoteTransferException if remote command execution failed.
	 */
	public boolean remoteResourceExists(String remotePath, String name) throws RemoteTransferException {

		// The file, directory and link checks are tried in that order. Each is a separate remote
		// query and stops at the first hit.
		if (remoteFileExists(remotePath, name)) {
			return true;
		}
		if (remoteDirExists(remotePath, name)) {
			return true;
		}
		if (getRemoteLink(remotePath, name) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Verifies the existence of a remote resource path and whether it is a file.
	 * 
	 * @param remotePath An URI to a remote file system directory path in the form of a 
	 * 		  string, i. e. "/bin/".
	 * @param name File name in the <code>remotePath</code>, i. e. "image.gif".
	 * @return <code>true</code> if the remote file <code>remotePath + name</code> 
	 * 		   exists and is of type file, <code>false</code> otherwise.   
	 * @throws RemoteTransferException if remote command execution failed.
	 */
	public boolean remoteFileExists(String remotePath, String name) throws RemoteTransferException {

		// The root path is treated as an existing file, before completePath is applied and without
		// asking the server.
		if ((remotePath + name).equals("/")) {
			return true;
		}

		remotePath = LxnetesPlugin.completePath(remotePath);
		if (useNFS && nfsConnect)
			// NFS connection
			return launcher.checkRemoteFileExists(remotePath, name);
		else if (!useNFS && ftpConnect){
			// FTP connection
			String list;
			try {
				list = ftp.listFiles(remotePath + name);
				if(list != null && list.length() > 0){
					String[] files = list.split("\\n");
					for (int i=0; i < files.length; i++)
					{
						// Only an exact match on the full path counts, so the listing must return
						// full paths in the same form as remotePath + name.
						if (files[i].equals(remotePath + name))
							return true;
					}
				}
				else
					return false;
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Error: while verifying remote file " + remotePath + " (" + IP + ")", e);
			}
		}

		return false;
	}

	/**
	 * Retrieves information about the already existing link file located in a remote path.
	 * 
	 * @param remotePath An URI to a remote file system directory path in the form of a 
	 * 		  string, i. e. "/bin/".
	 * @param name File name in the <code>remotePath</code>, i. e. "image.gif".
	 * @return The path of a remote file to which the link <code>remotePath + name</code> 
	 * 		   refers; <code>null</code> otherwise.   
	 * @throws RemoteTransferException if any error occurs while verifying the link existence.
	 */
	public String getRemoteLink(String remotePath, String name) throws RemoteTransferException {

		// The root is never reported as a link.
		if ((remotePath + name).equals("/")) {
			return null;
		}

		remotePath = LxnetesPlugin.completePath(remotePath);
		if (useNFS && nfsConnect)
			// NFS connection
			return launcher.checkRemoteLinkExists(remotePath, name);
		else if (!useNFS && ftpConnect){
			// FTP connection
			String list;
			try {
				list = ftp.listLinks(remotePath);
				if(list != null && list.length() > 0) {
					// Lines come in pairs: link path followed by its destination
					String[] links = list.split("\\n");
					// Lines are read two at a time: an even index is the link path and the next
					// line is its destination.
					for (int i=0; i<links.length; i+=2) {
						if (links[i].equals(remotePath + name))
							return links[i+1];
					}
				}else
					return null;
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Error: while verifying remote file " + remotePath + " (" + IP + ")", e);
			}
		}
		return null;
	}

	/**
	 * Verifies the existence of an remote resource path and whether or not it is a directory.
	 * 
	 * @param remotePath An URI to a remote file system directory path in the form of a 
	 * 		  string, i. e. "/bin/".
	 * @param name Directory name in the <code>remotePath</code>, i. e. "images".
	 * @return <code>true</code> if the remote resource <code>remotePath + name</code> 
	 * 		   exists and is a directory, <code>false</code> otherwise.   
	 * @throws RemoteTransferException if remote command execution failed.
	 */
	public boolean remoteDirExists(String remotePath, String name) throws RemoteTransferException {

		remotePath = LxnetesPlugin.completePath(remotePath);
		// Special case for root directory 
 		if ((remotePath + name).equals("/")) 
 			return true; 
 
		if (useNFS && nfsConnect)
			// NFS connection
			return launcher.checkRemoteDirExists(remotePath, name);
		else if (!useNFS && ftpConnect){
			// FTP connection
			String list;
			try {
				list = ftp.listSubdirectories(remotePath);
				if(list != null && list.length() > 0){
					String[] dirs = list.split("\\n");
					for (int i=0; i < dirs.length; i++)
						if (dirs[i].equals(remotePath + name))
							return true;
				}else
					return false;
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Error: while verifying remote file " + remotePath + " (" + IP + ")", e);
			}
		}
		return false;
	}

	/** 
	 * Transfers a local file/directory <code>localPath</code> to a remote path in the default 
	 * file transfer system. 
	 * 
	 * @param localPath URI of a file to be transferred to the remote host. The <code>name</code>
	 * 				   	parameter is not passed as argument here, so if it is a directory 
	 * 				   	then its content may be recursively copied. 
	 * @param remotePath URI of a remote file system directory path in the form of a string, 
	 * 		  i. e. "/bin/".
	 * @param name File name in the <code>remotePath</code>, i. e. "image.gif".
	 * @param force Whether the transfer should be performed if the destination file already exists.
	 * @param monitor A progress monitor to monitor the advance of an FTP transfer operation. May 
	 *  			  only be NULL when a NFS transfer occurs.
	 * @return <code>true</code> if the file transfer from <code>localPath</code> to 
	 * 		   <code>remotePath</code> was successfully performed, <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while transfering the file to the remote host.
	 */
	public boolean copyToRemoteDirectory(String localPath, String remotePath, String name, boolean force, IProgressMonitor monitor) throws RemoteTransferException {

		boolean uploaded = false;
		if(!localResourceExists(localPath))
			throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Local path " + localPath + " does not exist.");

		File rmtFile = new File(remotePath);
		// The target must already exist as a remote directory. It is split into parent and last
		// element, and a missing parent becomes "/".
		if(!remoteDirExists(rmtFile.getParent() == null ? "/" : rmtFile.getParent(), rmtFile.getName()))
			throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Remote path " + remotePath + " does not exist.");

		File file = new File(localPath);
		// The install timeout in seconds: one second for every 10 kB on top of the launcher's own
		// timeout, so 50,000,000 bytes give 5000 s more and a small file the launcher's timeout.
		// The result is used only by the NFS path.
		int timeout = (int)(file.length()/10000);

		if (useNFS && nfsConnect) {
			// NFS connection
			if (copyToLocalTransferDir(localPath)) {
				uploaded = copyToRemoteSelectedDir(remotePath, name, force, launcher.getTimeOut() + timeout);

				// Once the file has been copied to the remote machine, 
				// this file is deleted in the NFS exported directory
				deleteLocalFile(localTransferDir, tempName);
			}
		} else if (!useNFS && ftpConnect) {
			// FTP connection
			try {
				// A file is uploaded with its size for progress reporting and a directory
				// recursively. If the local path is neither, uploaded stays false.
				if(localFileExists(localPath))
					uploaded = ftp.uploadFile(LxnetesPlugin.completePath(remotePath) + name, localPath, monitor, new File(localPath).length());
				else	
					if(localDirExists(localPath))
						uploaded = ftp.uploadDirectory(remotePath, name, localPath, monitor);
				// A failed upload with an empty or missing server reply returns false without an
				// exception.
				if (!uploaded) {
					String reply = ftp.getLastFullServerReply();
					if (reply != null && reply.length()>0)
						throw new RemoteTransferException("Remote Transfer Exception: FTP transfer (" + IP + "). " + reply);
				}
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Error: FTP transfer from local path " + localPath + " to remote path (" + IP + ") " + remotePath, e);
			}
		}
		return uploaded;
	}

	/** 
	 * Transfers a single local file <code>localPath</code> to the NFS transfer directory, or 
	 * to <code>remotePath + name</code> when FTP is the default file transfer system. 
	 * 
	 * @param localPath URI of a local file in the form of a string, i. e. "C:\bin\img.gif".
	 * @param remotePath URI of a remote file system directory path in the form of a string, 
	 * 		  i. e. "/bin/".
	 * @param name File name in the <code>remotePath</code>, i. e. "image.gif".
	 * @return <code>true</code> if the single file transfer from <code>localPath</code> to 
	 * 		   <code>remotePath</code> was successfully performed, <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while transfering the file to the remote host.
	 */
	public boolean copyToTransferDir(String localPath, String remotePath, String name) throws RemoteTransferException {

		boolean uploaded = false;
		File f = new File(localPath);
		// A bare name (no parent) is mapped to "/" before the check.
		if(!localDirExists(f.getParent() == null ? "/" : f.getParent()))
			throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Local path " + new File(localPath).getParent() + " does not exist.");

		f = new File(remotePath);		
		// As in copyToRemoteDirectory, the remote path here must already exist as a directory.
		if(!remoteDirExists(f.getParent() == null ? "/" : f.getParent(), f.getName()))
			throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Remote path " + remotePath + " does not exist.");

		if (useNFS && nfsConnect) {
			// NFS connection
			if(!localDirExists(localTransferDir))
				throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Local path " + localTransferDir + " does not exist.");

			Process p = null;
			try {
				// cp runs without a shell, so the arguments are not split or expanded. The file
				// lands in localTransferDir under its own name, not under tempName. Only exit
				// status 0 counts as success.
				p = Runtime.getRuntime().exec(new String[] {"cp", localPath, localTransferDir});
				int exit = p.waitFor();
				uploaded = (exit == 0);
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Exception", e);
			} catch (InterruptedException e) {
				throw new RemoteTransferException("Remote Transfer Exceptio", e);
			}
		} else if (!useNFS && ftpConnect) {
			// FTP connection
			try {
				uploaded = ftp.uploadFile(LxnetesPlugin.completePath(remotePath) + name, localPath);
				if (!uploaded) {
					String reply = ftp.getLastFullServerReply();
					if (reply != null && reply.length()>0)
						throw new RemoteTransferException("Remote Transfer Exception: FTP transfer (" + IP + "). " + reply);
				}
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Error: FTP transfer from local path " + localPath + " to remote path (" + IP + ") " + remotePath, e);
			}
		}
		return uploaded;
	}

	/** 
	 * Download a single file or a recursive directory located in the <code>remotePath</code> 
	 * to a <code>localPath</code> of the local file system. 
	 * 
	 * @param remotePath URI of a remote file system path in the form of a string, i. e. "/bin".
	 * @param localPath URI of a local file system directory path in the form of a string, 
	 * 		  i. e. "C:/bin".
	 * @param timeout The timeout used in NFS transfers.
	 * @return <code>true</code> if the recursive directory transfer from <code>remotePath</code> 
	 * 		   to <code>localPath</code> was successfully performed, <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while transfering the file from the remote host.
	 */
	public boolean copyToLocalDirectory(String remotePath, String localPath, int timeout, IProgressMonitor monitor) throws RemoteTransferException {

		boolean downloaded = false;
		File f = new File(localPath);
		if(!localDirExists(f.getParent() == null ? "/" : f.getParent()))
			throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Local path " + new File(localPath).getParent() + " does not exist.");

		f = new File(remotePath);		
		// The remote source may be a file, a directory or a link.
		if(!remoteResourceExists(f.getParent() == null ? "/" : f.getParent(), f.getName()))
			throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Remote path " + remotePath + " does not exist.");

		if (useNFS && nfsConnect) {
			// NFS connection
			if(!localDirExists(localTransferDir))
				throw new RemoteTransferException("Remote Transfer Error (" + IP + "). Local path " + localTransferDir + " does not exist.");

			// The remote copy is staged in the transfer directory under tempName, copied to
			// localPath, and then deleted remotely. That deletion happens only when the staging
			// succeeded or threw nothing.
			if(copyToRemoteTransferDir(remotePath, timeout)) {			
				downloaded = copyToLocalSelectedDir(localPath);
				deleteRemoteFile(remoteTransferDir, tempName);
			}
		} else {
			// FTP connection
			try {
				String link = getRemoteLink(f.getParent() == null ? "/" : f.getParent(), f.getName());
				String parent = f.getParent() == null ? "/" : f.getParent();
				String name = f.getName();

				if(link != null) {
					File l = new File(link);
					name = l.getName();
					// A link target given without a directory, or relative to ".", is resolved
					// against the link's own parent.
					if(l.getParent() != null && !l.getParent().equals("."))
						parent = l.getParent();
				} 
				// The existence checks use the resolved link target, but the download itself is
				// requested with the original path.
				if(remoteFileExists(parent, name))
					downloaded = ftp.downloadFile(remotePath, localPath, monitor);
				else
					if(remoteDirExists(parent, name))
						downloaded = ftp.downloadDirectory(f.getParent() == null ? "/" : f.getParent(), f.getName(), localPath, monitor);
				if (!downloaded && link == null){
					String reply = ftp.getLastFullServerReply();
					if (reply != null && reply.length()>0)
						throw new RemoteTransferException("Remote Transfer Exception: FTP transfer (" + IP + "). " + reply);
				}else
					if (!downloaded)
						throw new RemoteTransferException("Remote Transfer Exception: FTP transfer (" + IP + "). Remote link destination " + link + " does not exist.");
				
			} catch (IOException e) {
				throw new RemoteTransferException("Remote Transfer Error: FTP transfer from remote path (" + IP + ") " + remotePath + " to local path " + localPath, e);
			}
		}

		return downloaded;
	}

	/** 
	 * Transfers a given file URI to the local transfer directory. 
	 * 
	 * @param filePath An URI to a local file system resource in the form of 
	 * 		  a a string, i. e. "C:\bin\img.gif".
	 * @return <code>true</code> if the file <code>filePath</code> was successfully transferred,
	 * 		   <code>false</code> otherwise.
	 * @throws RemoteTransferException if the local file does not exist or no local transfer 
	 * 		   directory is set.
	 */
	private boolean copyToLocalTransferDir(String filePath) throws RemoteTransferException {

		File srcFile = new File(filePath);
		if (srcFile.exists() && localTransferDir!=null){
			File dstFile = new File(localTransferDir + tempName);
			// tempName is a field, so the name picked here is also the one later read by
			// copyToRemoteSelectedDir, deleteLocalFile and copyToLocalSelectedDir. The steps of
			// one transfer must all see the same value, and so does the copy made here.
			tempName = getUniqueTempName(dstFile);
			dstFile = new File(localTransferDir + tempName);
			if (!dstFile.exists()) {    
				if (srcFile.isFile())
					return copyLocalFile(srcFile, dstFile);
				if (srcFile.isDirectory())
					return copyLocalDirectory(srcFile, dstFile);
			}
			// Reached when the destination already exists, or when the source is neither a regular
			// file nor a directory. Both give false rather than an exception.
			return false;
		}else {
			if (!srcFile.exists())
				throw new RemoteTransferException("Remote Transfer Error: local file " + filePath + " does not exist");
		}
		throw new RemoteTransferException("Remote Transfer Error: NFS transfer error while transferring local file " + filePath);
	}

	/** 
	 * Copies a local file to a different local file location. 
	 * 
	 * @param srcFile The local file to be copied.
	 * @param dest The destination where the file is going to be copied to.
	 * @return <code>true</code> if the file was successfully copied, 
	 * 		   <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while copying the file.
	 */
	private boolean copyLocalFile(File srcFile, File dest) throws RemoteTransferException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// Streams are closed on every path. transferFrom is called once for the
			// whole source size.
			dest.createNewFile();
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dest);

			FileChannel src = in.getChannel();
			FileChannel dst = out.getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			return true;
		} catch (IOException e) {
			LxnetesPlugin.logError("Error reading file: " + dest.getAbsolutePath(), e);
			throw new RemoteTransferException(e);
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	/** 
	 * Recursive copy of a directory <code>srcDir</code> to <code>dest</code> directory. 
	 * 
	 * @param srcDir The directory to be copied.
	 * @param dest The directory where the directory is going to be copied to.
	 * @return <code>true</code> if the directory was successfully copied, 
	 * 		   <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while copying the files.
	 */
	private boolean copyLocalDirectory(File srcDir, File dest) throws RemoteTransferException {

		ArrayList<File> filesToCopy = new ArrayList<File>();
		// Cutting this prefix leaves each entry's path relative to srcDir, starting with a
		// separator. For example, srcDir "/a/b" and "/a/b/c/d.txt" give "/c/d.txt", so the
		// destination becomes dest + "//c/d.txt".
		int rootStringLength = srcDir.getAbsolutePath().length();
		filesToCopy.add(srcDir);
		while (filesToCopy.size() > 0) {
			// Entries are taken from the front of the list, so the tree is walked breadth first
			// and each directory is created before its children are queued.
			File fSrc = filesToCopy.remove(0);
			if (fSrc.isDirectory()) {
				// Directory, copy recursively
				String relativeDir = fSrc.getAbsolutePath().substring(rootStringLength);
				File fDest = new File(dest.getAbsolutePath() + "/" + relativeDir);
				fDest.mkdirs();
				File[] childFiles = fSrc.listFiles();
				for (int i = 0; i < childFiles.length; i++) filesToCopy.add(childFiles[i]);
			} else {
				// File, copy it
				String relativePath = fSrc.getAbsolutePath().substring(rootStringLength);
				File fDest = new File(dest.getAbsolutePath() + "/" + relativePath);
				// Files already present at the destination are skipped, not overwritten. The
				// method returns true regardless.
				if(!fDest.exists())
					copyLocalFile(fSrc, fDest);
			}
		}
		return true;
	}

	/**  
	 * Transfers the temporary file/directory from the remote transfer directory to the 
	 * selected path in the remote system. 
	 * 
	 * @param remotePath URI of the remote directory to which the file should be transferred.
	 * @param finalName The final name of the file in <code>remotePath</code>.
	 * @param force <code>true</code> if the transfer should be done if the final destination 
	 * 			    already exists, <code>false</code> if it should not be possible to 
	 * 			    overwrite the file
	 * @param timeout The timeout used in the transfer.
	 * @return <code>true</code> if the file transfer to <code>remotePath + finalName</code> was
	 * 		   successfully performed, <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while transfering the file to the remote host.
	 */
	protected boolean copyToRemoteSelectedDir(String remotePath, String finalName, boolean force, int timeout) throws RemoteTransferException {

		String srcPath = remoteTransferDir+tempName;
		// The staged copy is written through localTransferDir and looked up here under
		// remoteTransferDir. These are the exported and the mounted side of the same NFS
		// directory, so the two paths must name the same storage.
		if (remoteTransferDir!=null && remoteResourceExists(remoteTransferDir, tempName)) {
			// With force false and an existing destination, the staged local copy is removed and an
			// exception is thrown before anything is written under remotePath.
			if(!force && remoteResourceExists(remotePath, finalName)) {
				deleteLocalFile(localTransferDir, tempName);
				throw new RemoteTransferException("Remote Transfer Error (" + IP + "): remote file " + remotePath + finalName + " already exists.");
			}

			if (remoteFileExists(remoteTransferDir, tempName)){
				// Regular files are installed with mode "755". Directories and links take the
				// remoteCopy path below and keep no explicit mode.
				if(!launcher.remoteInstallation(srcPath, remotePath, finalName, "755", timeout))
					throw new RemoteTransferException(launcher.getErrorMessage());
			}
			// The link check comes after the file check and may run as well, so a link that also
			// tests as a file can be both installed and copied.
			if(remoteDirExists(remoteTransferDir, tempName) || (getRemoteLink(remoteTransferDir, tempName) != null)){
				// Directory operation
				if(!launcher.remoteCopy(srcPath, remotePath, finalName))
					throw new RemoteTransferException(launcher.getErrorMessage());
			}
			return true;
		} else {
			if (remoteTransferDir!=null)
				throw new RemoteTransferException("Remote Transfer Error: NFS transfer to remote path (" + IP + ") " + remotePath + finalName + ".");
		}
		return false;
	}

	/** 
	 * Transfers a single file located in the remote path to a remote transfer directory. 
	 * 
	 * @param remotePath A selected remote path, i. e. "/bin/img.gif".
	 * @param timeout The timeout used in the transfer.
	 * @return <code>true</code> if the file transfer form <code>remotePath</code> was
	 * 		   successfully performed, <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while transfering the file to the remote host.
	 */
	protected boolean copyToRemoteTransferDir(String remotePath, int timeout) throws RemoteTransferException {

		if (remoteTransferDir!=null) {
			File rf = new File(remotePath);
			// The transfer directory and tempName are also used as the remote staging target, so
			// the file or directory appears at the path copyToLocalSelectedDir reads from.
			if (remoteFileExists(rf.getParent(), rf.getName())){
				if(!launcher.remoteInstallation(remotePath, remoteTransferDir, tempName, "755", timeout))
					throw new RemoteTransferException(launcher.getErrorMessage());
			}
			if(remoteDirExists(rf.getParent(), rf.getName()) || (getRemoteLink(rf.getParent(), rf.getName()) != null))
				// Directory operation
				if(!launcher.remoteCopy(remotePath, remoteTransferDir, tempName))
					throw new RemoteTransferException(launcher.getErrorMessage());

			// Returns true even if the source matched none of the file, directory or link checks.
			return true;
		}
		return false;
	}

	/** 
	 * Copies the temporary file/directory from the NFS transfer directory to the final local path.
	 * Only called when a NFS operation. 
	 * 
	 * @param finalPath the final local path where the file should be transferred, i. e. "C:/images/img.gif".
	 * @return <code>true</code> if the file transfer performed directly to <code>finalPath</code> 
	 * 		   succeeded, <code>false</code> otherwise.
	 * @throws RemoteTransferException if any error occurs while transfering the file to the local host
	 */
	protected boolean copyToLocalSelectedDir(String finalPath) throws RemoteTransferException {

		File srcFile = new File(localTransferDir+tempName);		
		if (srcFile.exists()){
			File dstFile = new File(finalPath);
			// An existing local destination is never overwritten.
			if (dstFile.exists())
				throw new RemoteTransferException("Remote Transfer Error: local file " + finalPath + " already exists.");

			if (srcFile.isFile())
				return copyLocalFile(srcFile, dstFile);
			if (srcFile.isDirectory())
				return copyLocalDirectory(srcFile, dstFile);
		} else {
			throw new RemoteTransferException("Remote Transfer Error: NFS transfer error while transferring to local path " + finalPath);
		}

		// Reached when the staged entry is neither a file nor a directory.
		return false;			
	}

	/** 
	 * Deletes a file URI from a local file system. 
	 * 
	 * @param localPath An URI to a local file system resource in the form of 
	 * 		  a string, i. e. "c:\lx".
	 * @param fileName The file name to be deleted in <code>localPath</code>, i. e. "img.gif".
	 * @return <code>true</code> if the file <code>localPath + fileName</code> was 
	 * 		   successfully removed, <code>false</code> otherwise.
	 */
	public boolean deleteLocalFile(String localPath, String fileName){
		
		// Recursion goes depth first: children are deleted before their directory. Only the result
		// of the final delete is returned, and child failures are not reported.
		String completePath = LxnetesPlugin.completePath(localPath) + fileName;

		File file = new File(completePath);
		if (file.exists() && file.isFile()) {		
			return file.delete();
		} else if (file.exists() && file.isDirectory()) {		
			File[] files = file.listFiles();
	        for (int i = 0; i < files.length; i++) {
	        	deleteLocalFile(files[i].getParent(), files[i].getName());
	        }
	        return file.delete();
		}
		
		// A path that does not exist counts as already deleted.
		return true;
	}

	/** 
	 * Deletes a single file or directory located in the remote file system. 
	 * 
	 * @param remotePath An URI to a remote file system directory path in the form of 
	 * 		  a string, i. e. "/bin/".
	 * @param fileName File name in the <code>remotePath</code>, i. e. "lx.gif".
	 * @return <code>true</code> if the file <code>remotePath + fileName</code> was 
	 * 		   satisfactorily deleted, <code>false</code> otherwise.
	 * @throws RemoteTransferException when error while deleting remote path.
	 */
	public boolean deleteRemoteFile(String remotePath, String fileName) throws RemoteTransferException {
		
		String completeName = LxnetesPlugin.completePath(remotePath) + fileName;

		// Returns false when the resource is missing or when the active mode is not connected.
		if (remoteResourceExists(remotePath, fileName)) {
			if (useNFS && nfsConnect) {
				// NFS connection
				if(!launcher.deleteRemoteFileDir(completeName))
					throw new RemoteTransferException(launcher.getErrorMessage());
				// Failure of the remote delete raises an exception, so true here means the command
				// succeeded.
				return true;
			} else if (!useNFS && ftpConnect) {
				// FTP connection
				try {
					boolean deleted = false;
					if (remoteDirExists(remotePath, fileName))
						deleted = ftp.deleteDirectory(completeName);
					else
						deleted = ftp.deleteFile(completeName);
					// A failed FTP delete with an empty server reply still returns true.
					if (!deleted) {
						String reply = ftp.getLastFullServerReply();
						if (reply != null && reply.length()>0)
							throw new RemoteTransferException("Remote Transfer Exception: FTP transfer (" + IP + "). " + reply);
					}
					return true;
				} catch (IOException e) {
					throw new RemoteTransferException("Remote Transfer Error: FTP error while deleting remote file " + completeName + " from " + IP, e);
				}
			}
		}
		return false;
	}

	/** 
	 * Returns the unique temporary name for a temp file to be transferred to the NFS transfer 
	 * directory (if NFS file transfer is considered as default).
	 *  
	 * @param tempFile the temporary file name.
	 * @return The unique temporary fileName
	 */
	private String getUniqueTempName(File tempFile){
		// Candidates are looked for in the folder of the starting file, and only the last path
		// element is returned, so the caller puts it under the transfer directory itself. If the
		// starting file does not exist, its own name comes back unchanged.
		String name = tempFile.getName();
		int renameSuffix = 0;
		while(tempFile.exists()){		
			renameSuffix++;
			// Candidates are the shared tempName plus "-" and a counter from 1, e.g. tempName-1,
			// then tempName-2. Because tempName is reassigned with the result, a suffix taken
			// once is kept as the base for later transfers of this instance.
			name = tempName + "-" + renameSuffix;
			tempFile = new File(tempFile.getParentFile(), name);
		}
		return tempFile.getName();
	}
}
