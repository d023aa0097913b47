/*
 * Reads a text file line by line into an in-memory list, writes that list back to the same file,
 * and finds the first line containing a given substring. Each operation first checks that the file
 * exists as a regular file and otherwise returns false or null. Searching and storing work on
 * whatever was loaded earlier, so loaProperties is normally called first.
 */
package com.pelviza.workbench;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Utility class providing properties reader/writer utilities.
 *
 */
public class PropertyFile {

	//-------------------------------------------------------------------------
	// Constants.
	//-------------------------------------------------------------------------

	private static final long serialVersionUID = -64782307405921591L;

	//-------------------------------------------------------------------------
	// Variables.
	//-------------------------------------------------------------------------

	private File file;

	/**
	 * Lines in file order, without line terminators; each load appends to them, so loading twice
	 * keeps every line twice.
	 */
	private ArrayList<String> lines;

	//-------------------------------------------------------------------------
	// Consctuctors.
	//-------------------------------------------------------------------------

	/**
	 * Constructor receiving a File to load.
	 * 
	 * @param file
	 */
	public PropertyFile(File file) {
		this.file = file;
		lines = new ArrayList<String>();
	}

	/**
	 * Constructor receiving a String as a File location to load.
	 * 
	 * @param location
	 */
	public PropertyFile(String location) {
		this(new File(location));
	}

	//-------------------------------------------------------------------------
	// Public methods.
	//-------------------------------------------------------------------------

	/**
	 * Loads the properties file located at location provided.
	 * 
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public boolean loaProperties() throws FileNotFoundException, IOException {
		if (file != null && file.isFile()) {
			// FileReader decodes with the platform default charset.
			return read(new FileReader(file));
		}
		return false;
	}

	//-------------------------------------------------------------------------
	// Private methods.
	//-------------------------------------------------------------------------

	private boolean read(Reader r) throws IOException {
		String line = null;
		BufferedReader in = null;
		try {
			in = new BufferedReader(r);
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
			return true;
		} finally {
			try {
				// A failure while closing is ignored, so a completed read still returns true.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean store() throws FileNotFoundException {
		// A missing file is never created here; store just returns false.
		if (file != null && file.isFile()) {
			PrintWriter out = null;
			try {
				// FileOutputStream truncates the existing file before the lines are rewritten, and
				// println ends each one with the platform line separator.
				out = new PrintWriter(new FileOutputStream(file), true);
				for (int i = 0; i < lines.size(); i++)
					out.println(lines.get(i));
				return true;
			} finally {
				if (out != null)
					out.close();
			}
		}
		return false;
	}

	public String lookForLineWith(String content) {
		if (file != null && file.isFile()) { 
			if(lines == null || lines.size() == 0)
				return null;

			for (String line : lines) {
				// The match is case-sensitive and the first matching line wins, so for lines "a=1"
				// and "ab=2" the content "a" returns "a=1".
				if (line.contains(content))
					return line;
			}
		} else
			return null;
		return null;
	}
}
