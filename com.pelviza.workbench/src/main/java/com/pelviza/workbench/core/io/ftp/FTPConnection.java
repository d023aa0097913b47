package com.pelviza.workbench.core.io.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An FTP session (RFC 959) with the FTP server of a remote device, over Apache Commons Net.
 * Remote paths are absolute; the listings give one full remote path a line; files are sent in
 * binary mode, with passive data connections.
 */
public class FTPConnection {

	/** The user name of an anonymous login. */
	public static final String ANONYMOUS_USER = "anonymous"; //$NON-NLS-1$

	private final FTPClient client = new FTPClient();

	public FTPConnection() {
		client.setControlEncoding("UTF-8"); //$NON-NLS-1$
		// hidden files too; the listings leave out "." and ".."
		client.setListHiddenFiles(true);
	}

	/**
	 * Opens the control connection.
	 *
	 * @param timeout connect, read and data timeout (milliseconds, 0 for none).
	 * @return whether the server greeted with a positive reply; if not, the connection is closed.
	 */
	public boolean connect(String host, int port, int timeout) throws IOException {
		client.setConnectTimeout(timeout);
		client.setDefaultTimeout(timeout);
		client.setDataTimeout(Duration.ofMillis(timeout));
		client.connect(host, port);
		if (FTPReply.isPositiveCompletion(client.getReplyCode()))
			return true;
		client.disconnect();
		return false;
	}

	/**
	 * Logs in, then sets binary transfers and passive mode.
	 *
	 * @return whether the server accepted the login.
	 */
	public boolean login(String user, String password) throws IOException {
		if (!client.login(user, password))
			return false;
		client.enterLocalPassiveMode();
		return client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/** Logs out and closes the connection; errors on the way are of no use to the caller. */
	public void disconnect() {
		try {
			if (client.isConnected())
				client.logout();
		} catch (IOException e) {
			// closed below all the same
		} finally {
			try {
				client.disconnect();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** @return the server's last reply, all its lines, without the final line end. */
	public String getLastFullServerReply() {
		String reply = client.getReplyString();
		return reply == null ? null : reply.trim();
	}

	/**
	 * @param path a remote file or folder.
	 * @return the full paths of the files in the folder <code>path</code>, or of the file
	 *         <code>path</code> itself, one a line.
	 */
	public String listFiles(String path) throws IOException {
		String dir = isDirectory(path) ? path : parent(path);
		StringBuilder list = new StringBuilder();
		for (FTPFile file : list(path))
			if (file.isFile())
				list.append(join(dir, file.getName())).append('\n');
		return list.toString();
	}

	/**
	 * @param dir a remote folder.
	 * @return for each symbolic link in <code>dir</code> two lines: its full path, then where it
	 *         points to.
	 */
	public String listLinks(String dir) throws IOException {
		StringBuilder list = new StringBuilder();
		for (FTPFile file : list(dir))
			if (file.isSymbolicLink())
				list.append(join(dir, file.getName())).append('\n').append(file.getLink()).append('\n');
		return list.toString();
	}

	/**
	 * @param dir a remote folder.
	 * @return the full paths of the folders in <code>dir</code>, one a line.
	 */
	public String listSubdirectories(String dir) throws IOException {
		StringBuilder list = new StringBuilder();
		for (FTPFile file : list(dir))
			if (file.isDirectory())
				list.append(join(dir, file.getName())).append('\n');
		return list.toString();
	}

	public boolean uploadFile(String remoteFile, String localFile) throws IOException {
		return store(remoteFile, new File(localFile), null, 0);
	}

	/**
	 * Stores a local file as <code>remoteFile</code>.
	 *
	 * @param monitor told the progress (may be null).
	 * @param size the size of the local file, for the progress.
	 */
	public boolean uploadFile(String remoteFile, String localFile, IProgressMonitor monitor, long size) throws IOException {
		begin(monitor, "Uploading " + localFile, 100); //$NON-NLS-1$
		try {
			return store(remoteFile, new File(localFile), monitor, size);
		} finally {
			end(monitor);
		}
	}

	/**
	 * Stores the local folder <code>localPath</code> with all it holds as
	 * <code>remotePath/name</code>, made where missing.
	 *
	 * @param monitor told each file (may be null).
	 */
	public boolean uploadDirectory(String remotePath, String name, String localPath, IProgressMonitor monitor) throws IOException {
		begin(monitor, "Uploading " + localPath, IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			return storeDirectory(join(remotePath, name), new File(localPath), monitor);
		} finally {
			end(monitor);
		}
	}

	/**
	 * Retrieves <code>remoteFile</code> into the local file <code>localFile</code>; a file
	 * not fully retrieved is removed.
	 *
	 * @param monitor told the progress (may be null).
	 */
	public boolean downloadFile(String remoteFile, String localFile, IProgressMonitor monitor) throws IOException {
		long size = 0;
		if (monitor != null) {
			FTPFile[] files = list(remoteFile);
			if (files.length == 1)
				size = files[0].getSize();
		}
		begin(monitor, "Downloading " + remoteFile, 100); //$NON-NLS-1$
		try {
			return retrieve(remoteFile, new File(localFile), monitor, size);
		} finally {
			end(monitor);
		}
	}

	/**
	 * Retrieves the remote folder <code>remotePath/name</code> with all it holds into the local
	 * folder <code>localPath</code>, made where missing. Symbolic links are followed.
	 *
	 * @param monitor told each file (may be null).
	 */
	public boolean downloadDirectory(String remotePath, String name, String localPath, IProgressMonitor monitor) throws IOException {
		begin(monitor, "Downloading " + join(remotePath, name), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			return retrieveDirectory(join(remotePath, name), new File(localPath), monitor);
		} finally {
			end(monitor);
		}
	}

	public boolean deleteFile(String path) throws IOException {
		return client.deleteFile(path);
	}

	/** Removes the remote folder <code>path</code> with all it holds. */
	public boolean deleteDirectory(String path) throws IOException {
		for (FTPFile file : list(path)) {
			String child = join(path, file.getName());
			if (!(file.isDirectory() ? deleteDirectory(child) : client.deleteFile(child)))
				return false;
		}
		return client.removeDirectory(path);
	}

	private boolean store(String remoteFile, File localFile, IProgressMonitor monitor, long size) throws IOException {
		try (InputStream in = new FileInputStream(localFile)) {
			follow(monitor, size);
			return client.storeFile(remoteFile, in);
		} finally {
			follow(null, 0);
		}
	}

	private boolean storeDirectory(String dir, File local, IProgressMonitor monitor) throws IOException {
		File[] children = local.listFiles();
		if (children == null || (!isDirectory(dir) && !client.makeDirectory(dir)))
			return false;
		for (File child : children) {
			if (monitor != null)
				monitor.subTask(child.getPath());
			if (!(child.isDirectory() ? storeDirectory(join(dir, child.getName()), child, monitor)
					: store(join(dir, child.getName()), child, null, 0)))
				return false;
		}
		return true;
	}

	private boolean retrieve(String remoteFile, File localFile, IProgressMonitor monitor, long size) throws IOException {
		boolean done = false;
		try (OutputStream out = new FileOutputStream(localFile)) {
			follow(monitor, size);
			done = client.retrieveFile(remoteFile, out);
		} finally {
			follow(null, 0);
			if (!done)
				localFile.delete();
		}
		return done;
	}

	private boolean retrieveDirectory(String dir, File local, IProgressMonitor monitor) throws IOException {
		if (!local.isDirectory() && !local.mkdirs())
			return false;
		for (FTPFile file : list(dir)) {
			String path = join(dir, file.getName());
			String name = file.getName();
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar)) + 1);
			if (name.isEmpty() || name.equals(".") || name.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			File child = new File(local, name);
			if (monitor != null)
				monitor.subTask(path);
			if (!(file.isDirectory() || (file.isSymbolicLink() && isDirectory(path)) ? retrieveDirectory(path, child, monitor)
					: retrieve(path, child, null, 0)))
				return false;
		}
		return true;
	}

	/** The entries of a remote folder (or the file itself), without "." and "..". */
	private FTPFile[] list(String path) throws IOException {
		return client.listFiles(path, file -> file != null && !file.getName().equals(".") && !file.getName().equals("..")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Tries to enter <code>path</code>, then leaves it again: a server may refuse to remove its working folder. */
	private boolean isDirectory(String path) throws IOException {
		if (!client.changeWorkingDirectory(path))
			return false;
		client.changeWorkingDirectory("/"); //$NON-NLS-1$
		return true;
	}

	/** Reports the bytes of the next transfer to <code>monitor</code>, in percent of size; none when it is null. */
	private void follow(final IProgressMonitor monitor, final long size) {
		if (monitor == null || size <= 0) {
			client.setCopyStreamListener(null);
			return;
		}
		client.setCopyStreamListener(new CopyStreamAdapter() {
			private int percent;

			@Override
			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
				int now = (int) Math.min(100, totalBytesTransferred * 100 / size);
				if (now > percent) {
					monitor.worked(now - percent);
					percent = now;
				}
			}
		});
	}

	private static void begin(IProgressMonitor monitor, String task, int work) {
		if (monitor != null)
			monitor.beginTask(task, work);
	}

	private static void end(IProgressMonitor monitor) {
		if (monitor != null)
			monitor.done();
	}

	private static String join(String dir, String name) {
		// entries may come with their folder; only the last element counts
		name = name.substring(name.lastIndexOf('/') + 1);
		return dir.endsWith("/") ? dir + name : dir + "/" + name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String parent(String path) {
		int slash = path.lastIndexOf('/', path.length() - 2);
		return slash <= 0 ? "/" : path.substring(0, slash); //$NON-NLS-1$
	}
}
