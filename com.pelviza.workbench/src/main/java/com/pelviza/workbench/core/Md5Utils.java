/*
 * MD5 helpers: one computes a file's digest as 32 lowercase hex digits. The others keep a project
 * record at /build/.md5 made of "entry:chain" lines. The compare method finds the first line
 * starting with an entry and checks its chain without regard to case. The replace method builds
 * new contents with that entry updated or appended, writes them to /build/.md5temp, deletes the
 * old record and moves the temp file into its place. Failures are logged and reported as null or
 * false instead of being thrown, except CoreException from the replace method's own workspace
 * calls.
 */
package com.pelviza.workbench.core;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Md5Utils {
	
	public static final String ZIP_MODULES_FILE_ENTRY = "zipModulesFile";

	/**
	 * Calculates MD5SUM of the given file
	 * 
	 * @param source the file
	 * 
	 * @return the MD5 chain
	 */
	public static String getMd5Sum(File source) {
		String output = "";
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			InputStream is;
			is = new FileInputStream(source);
			byte[] buffer = new byte[8192];
			int read = 0;
			try {
				// Reads 8 KB blocks until read returns -1 at end of stream.
				while((read = is.read(buffer)) > 0)
					md.update(buffer, 0, read);
				byte[] md5sum = md.digest();
				// Signum 1 keeps the 128-bit digest positive. toString(16) drops leading zeros, so
				// a digest whose first byte is 0x0a yields only 31 digits.
				BigInteger bigInt = new BigInteger(1, md5sum);
				output = bigInt.toString(16);
			}
			catch(IOException e) {
				WorkbenchPlugin.logError("Error generating MD5 SUM of " + 
						source.toString(), e);
				return null;
			}
			finally {
				try {
					is.close();
				} 
				catch(IOException e) {
					WorkbenchPlugin.logError("Error generating MD5 SUM of " + 
							source.toString(), e);
					// A close failure returns null even when the digest was already computed.
					return null;
				}
			}
		} 
		catch(NoSuchAlgorithmException e) {
			WorkbenchPlugin.logError("Error generating MD5 SUM of " + 
					source.toString(), e);
			return null;
		} 
		catch(IOException e) {
			WorkbenchPlugin.logError("Error generating MD5 SUM of " + 
					source.toString(), e);
			return null;
		}
		// Pads the value back to 32 digits; for example, a 30-digit string gets two zeros in
		// front.
		if (output.length() < 32) {
			int diff = 32 - output.length();
			for (int i = 0; i < diff; i++)
				output = "0"+output;
			return output;
		}
		else {
			return output;
		}
	}
	
	/**
	 * Compares the given MD5 chain of a file to the one on the .md5 file
	 * 
	 * @param project The project containing the .md5 resource
	 * @param md5Chain The MD5 chain of the file
	 * @param fileEntry The ID used to find the chain to compare
	 * 
	 * @return  {@code true} if the MD5 chains are the same, {@code false}
	 * otherwise
	 */
	public static boolean compareFileMd5Chain(IProject project, 
			String md5Chain, String fileEntry) {
		boolean chainsEqual = false;
		IFile md5File = project.getFile("/build/.md5");
		// A missing record counts as a mismatch.
		if (!md5File.exists()) return false;
		try {
			InputStream input = md5File.getContents();
			BufferedReader br = new BufferedReader(new InputStreamReader(input));
			String incomming = ""; //$NON-NLS-1$
			boolean bRead = true;
			while (bRead)
			{
				incomming = br.readLine();
				if (incomming == null)
				{
					br.close();
					bRead = false;
					continue;
				}
				// The match is a plain prefix test, so the first line that begins with the entry
				// text is used, and reading stops there.
				if (incomming.startsWith(fileEntry)) {
					// The second colon-separated token is the stored chain.
					StringTokenizer st = new StringTokenizer(incomming, ":");
					st.nextToken();
					String oldChain = st.nextToken();
					if (oldChain.toLowerCase().equals(md5Chain.toLowerCase())) {
						chainsEqual = true;
					}
					bRead = false;
					br.close();
				}
			}
		} 
		catch(CoreException e) {
			WorkbenchPlugin.logError("Error reading md5 file " + 
					md5File.getLocation().toOSString(), e);
			return false;
		} 
		catch(IOException e) {
			WorkbenchPlugin.logError("Error reading md5 file " + 
					md5File.getLocation().toOSString(), e);
			return false;
		}
		return chainsEqual;
	}
	
	/**
	 * Removes the old MD5 chain and adds the new given chain
	 * 
	 * @param project The project containing the .md5
	 * @param md5Chain The new MD5 chain of the file
	 * @param fileEntry The ID used to find the MD5 chain to remove
	 */
	public static void replaceFileMd5Chain(IProject project, String md5Chain, 
			String fileEntry) throws CoreException {
		IFile md5File = project.getFile("/build/.md5");
		
		IFile md5FileTemp = project.getFile("/build/.md5temp");
		
		// The temp path is cleared first, because create needs a free location.
		if (md5FileTemp.exists())
			md5FileTemp.delete(true, new NullProgressMonitor());
		
		InputStream tempFileContents = getMD5Contents(md5File, md5Chain, fileEntry);
		// If the contents could not be built, the existing record is left as it is.
		if (tempFileContents == null)
			return;
		md5FileTemp.create(tempFileContents, true, new NullProgressMonitor());
		
		if (md5File.exists())
			md5File.delete(true, new NullProgressMonitor());
		
		// The old record is deleted first, so the temp file can be moved onto its path.
		md5FileTemp.move(md5File.getFullPath(), true, new NullProgressMonitor());
	}
	
	/**
	 * Builds the full new record text, encoded in the parent folder's default charset. If no
	 * record exists, the result is just "entry:chain". Otherwise every line starting with the
	 * entry is rewritten, and other lines are copied as they are. For example, "a:111" and "b:222"
	 * with entry b and chain 333 become "a:111" and "b:333".
	 */
	private static InputStream getMD5Contents(IFile md5File, String md5Chain, String fileEntry) {
		String lineSeparator = System.getProperty("line.separator");
		String contents = "";
		
		if (!md5File.exists()) {
			contents = fileEntry + ":" + md5Chain + lineSeparator;
			
			try {
				String charset = md5File.getParent().getDefaultCharset();
				return new ByteArrayInputStream(contents.getBytes(charset));
			} 
			catch(CoreException e) {
				WorkbenchPlugin.logError("Error getting md5 contents of " + 
						md5File.getLocation().toOSString() + " to write new md5 file", e);
				return null;
			} catch (UnsupportedEncodingException e) {
				WorkbenchPlugin.logError("Error getting md5 contents of " + 
						md5File.getLocation().toOSString() + " to write new md5 file", e);
				return null;
			}
		}
		
		// Tracks whether any line was rewritten, so that the chain is appended only when none was.
		boolean entryFound = false;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(md5File.getContents()));
			boolean bRead = true;
			String incomming = ""; //$NON-NLS-1$
			while (bRead) {
				incomming = br.readLine();
				
				if (incomming == null)
				{
					br.close();
					bRead = false;
					continue;
				}
				
				if (!incomming.startsWith(fileEntry)) {
					contents += incomming + lineSeparator;
				} else {
					contents += fileEntry + ":" + md5Chain + lineSeparator;
					entryFound = true;
				}
			}
		} 
		catch(CoreException e) {
			WorkbenchPlugin.logError("Error reading md5 contents of " + 
					md5File.getLocation().toOSString() + " to write new md5 file", e);
			return null;
		} 
		catch(IOException e) {
			WorkbenchPlugin.logError("Error reading md5 contents of " + 
					md5File.getLocation().toOSString() + " to write new md5 file", e);
			return null;
		}
		
		// Add the chain when the file had no entry for it yet
		if (!entryFound)
			contents += fileEntry + ":" + md5Chain + lineSeparator;
		
		try {
			System.err.println("Contents read: " + contents);
			String charset = md5File.getParent().getDefaultCharset();
			return new ByteArrayInputStream(contents.getBytes(charset));
		} 
		catch(CoreException e) {
			WorkbenchPlugin.logError("Error getting md5 contents of " + 
					md5File.getLocation().toOSString() + " to write new md5 file", e);
			return null;
		} catch (UnsupportedEncodingException e) {
			WorkbenchPlugin.logError("Error getting md5 contents of " + 
					md5File.getLocation().toOSString() + " to write new md5 file", e);
			return null;
		}
	}
	
}
