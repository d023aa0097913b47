/*
 * Sends an RCI query to a device and reduces the reply to a status string. rciRequest opens a
 * connection to /UE/rci on the host, lets setCredentials add a Basic Authorization header, writes
 * the query as the request body, reads the whole reply and returns a short result string.
 */
package com.pelviza.rci;

import com.pelviza.addp.devices.IpAddress;
import com.pelviza.addp.utils.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class RciHandler {
		
	/**
	 * Returns "" on success and a message otherwise: "ERROR: " plus the body when it holds an
	 * <error element, "HTTP Status: n" for a non-200 code, or "ERROR: " plus the exception when
	 * the try block throws.
	 */
	public static String rciRequest(IpAddress hostIP, String user, byte [] password, String query) throws Exception {
		
		HttpURLConnection connection = null;
	    OutputStreamWriter write = null;
	    BufferedReader read = null;

	    try {
	        URL url = new URL("http://" + hostIP.toString() + "/UE/rci");
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setReadTimeout(1000);
	        // Headers must be set before getOutputStream connects, because HttpURLConnection
	        // rejects request properties once connected.
	        setCredentials(connection, user, password);
	        // Enabling output makes HttpURLConnection send a POST.
	        connection.setDoOutput(true);
	        write = new OutputStreamWriter(connection.getOutputStream());
	        write.write(query);
	        write.flush();
	        StringBuilder results = new StringBuilder();
	        // Lines are appended with no separators, so the collected body loses its line breaks.
	        read = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        String line;
	        while ((line = read.readLine()) != null) {
	            results.append(line);
	        }
	        
	        // The body is checked before the status code. A status of 400 or above makes
	        // getInputStream throw, so such replies end in the catch block instead.
	        if (results.indexOf("<error") >= 0) {
	        	String out = "ERROR: " + results.toString();
	        	System.out.println(out);
	        	return out;
	        }
	        
	        int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
            	String out = "HTTP Status: " + responseCode;
            	System.out.println(out);
            	return out;
            }
            
	        return "";
	    } catch (Exception e) {
	    	e.printStackTrace();
	        return "ERROR: " + e.toString();
	    } finally {
	        if (read != null) {
	            try {
	                read.close();
	            } catch (IOException ignored) {
	            }
	        }
	        if (write != null) {
	            write.close();
	        }
	        if (connection != null) {
	            connection.disconnect();
	        }
	    }
	}
	
	/**
	 * A password is added only when a username is present; otherwise no header is sent. For
	 * example, "root" with password bytes "abc" yields Basic plus base64 of "root:abc".
	 */
	private static void setCredentials(HttpURLConnection conn, String username, byte [] password) {
    	StringBuilder credentials = new StringBuilder();
        // Only attach the username if it is provided
        if (username != null && username.length() > 0) {
			credentials.append(username);
		}
        // Only attach the password if the username is provided
        if (password != null && username != null && username.length() > 0) {
        	credentials.append(":");
        	credentials.append(new String(password));
		}

        if (credentials.length() > 0) {
        	// Set the authorization property using the credentials
        	conn.setRequestProperty("Authorization", "Basic " + Base64.encodeString(credentials.toString(), false));
        }
    }
}
