package com.pelviza.lxnetes.utils;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
* Contains common functionality for common file operations.
*/
public class FileUtils {
//Buffer size when reading a file.
public static int BUFFER_SIZE = 10 * 1024;
/**
* Makes a single copy of a file, given a source and target files.
* @param source Source file to make a copy from.
* @param dest Target file to make a copy to.
* @return True if file was successfully copied, false otherwise.
*/
public static boolean makeSingleCopy (File source, File dest){
// A missing source returns before the target is opened, so the target is neither created nor
// truncated.
if(!source.exists()) return false;
BufferedInputStream in = null;
BufferedOutputStream out = null;
byte[] buffer = new byte[BUFFER_SIZE];
int n;
int bytes;
try{
in = new BufferedInputStream(new FileInputStream(source));
out = new BufferedOutputStream(new FileOutputStream(dest));
// Each pass reads one byte to detect end of file, then copies up to a buffer's worth after it. A
// return of -1 on either read ends the copy.
while ((n = in.read()) != -1) {
out.write(n);
bytes = in.read(buffer);
if (bytes < 0) break;
out.write(buffer, 0, bytes);
}
out.flush();
in.close();
out.close();
}catch (FileNotFoundException e) {
LxnetesPlugin.logError("Error copying file " + source.getName(), e);
return false;
}catch (IOException e) {
LxnetesPlugin.logError("Error copying file " + source.getName(), e);
return false;
}finally {
try{
if (in != null) in.close();
}catch (IOException e) {}
try{
if (out != null) out.close();
}catch (IOException e) {}
}
return true;
}
/**
* Reads the requested number of bytes from a given file using the specified offset
* position.
* @param file The file from where to read the information from.
* @param numberOfBytes The number of bytes to read.
* @param offset The position inside the file where the reading will start from.
* @return The requested information in byte array or null if something went wrong.
*/
public static byte[] readBytes(File file, int numberOfBytes, int offset) {
if(!file.exists() || !file.isFile()) return null;
byte[] bytes;
byte[] buffer;
int i;
int numRead = 0;
RandomAccessFile myFile = null;
try{
bytes = new byte[numberOfBytes];
myFile = new RandomAccessFile(file, "r");
myFile.seek(offset);
numRead = myFile.read(bytes, 0, numberOfBytes);
// End of file reached before reading anything.
if (numRead < 0) numRead = 0;
// RandomAccessFile.read may stop short at end of file, so the result is trimmed to the bytes
// actually read. For example, a 100-byte file at offset 90 with 20 requested gives a 10-byte
// array, and an offset past the end gives an empty one.
if (numRead < numberOfBytes){
buffer = new byte[numRead];
for(i = 0; i < numRead; i++) buffer[i] = bytes[i];
myFile.close();
return buffer;
}
myFile.close();
return bytes;
}catch (FileNotFoundException e) {
e.printStackTrace();
return null;
}catch (IOException e) {
e.printStackTrace();
try{
myFile.close();
}catch (IOException e1) {}
return null;
}
}
/**
* Closes the given stream, if any, ignoring a failure to close it.
* @param stream The stream to close, or null.
*/
public static void closeQuietly(Closeable stream) {
if (stream == null) return;
try{
stream.close();
}catch (IOException e) {}
}
}
