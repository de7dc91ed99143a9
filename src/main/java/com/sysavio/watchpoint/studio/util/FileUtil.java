/*
 * Deletes a folder's contents and copies files or folder trees, returning success as a boolean;
 * copy failures are logged rather than thrown. copyFileOrFolder recurses over directories and
 * hands each regular file to copyFile, which moves bytes channel to channel in bounded chunks and
 * passes both streams to closeStream from a finally block.
 */
package com.sysavio.watchpoint.studio.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

public final class FileUtil {
	
	private static final Logger logger = Logger.getLogger(FileUtil.class);
	// Largest number of bytes transferred per transferTo call
	private static final long COPY_BUF_MAX_SIZE = 67076096L;

	private FileUtil() {
		
	}
	
	/**
	 * Delete all files in a folder
	 * @param folder to delete contents in
	 * @param deleteSubFolders whether to also delete sub-folders
	 * @return whether all files were deleted 
	 */
	public static boolean deleteFolderContents(File folder, boolean deleteSubFolders) {
		// A non-directory, including a missing path, yields false without deleting anything.
		if(!folder.isDirectory()) {
			return false;
		}
		
		File[] children = folder.listFiles();
		
		boolean result = true;
		// A null listing is treated as an empty folder, so the result stays true.
		if(children != null) {
			for(int i = 0; i < children.length; i++) {
				if(children[i].isDirectory() && deleteSubFolders) {
					// The non-short-circuit & keeps trying every child after an earlier failure.
					// The folder is emptied before its own delete because File.delete removes only
					// empty directories. With deleteSubFolders false, directories fall to the else
					// branch, where delete succeeds only if they are already empty.
					result = result & 
						deleteFolderContents(children[i], deleteSubFolders) & 
						children[i].delete();
				} else {
					result &= children[i].delete();
				}
			}
		}
		
		return result;
		
	}
	
	public static boolean copyFileOrFolder(File source, File target, boolean copySubDirs) {
		boolean allCopied = true;
		if(source.isDirectory()) {
			if(target.exists() && !target.isDirectory()) {
				String message = "The target location is an existing file, failed to copy folder: " + 
								  source.getAbsolutePath() + " to: " + target.getAbsolutePath();
				logger.warn(message);
				return false;
			} else if(!target.exists()) {
				if(!target.mkdirs()) {
					String message = "Failed to create folder: " + target.getAbsolutePath() + 
									 " when attempting to copy folder: " + source.getAbsolutePath();
					logger.warn(message);
					return false;
				}
			}
			File[] children = source.listFiles();
			if(children != null) {
				for(File sourceFile : children) {
					// The first failing child aborts the whole copy with false, and whatever was
					// already copied stays in place.
					if(sourceFile.isDirectory() && !copySubDirs) {
						continue;
					}
					File targetFile = new File(target, sourceFile.getName());
					if(!copyFileOrFolder(sourceFile, targetFile, copySubDirs)) {
						return false;
					}
				}
			}
		} else {
			// Existing files are never overwritten.
			if(target.exists()) {
				String message = "The target location already exists, failed to copy file: " + 
									source.getAbsolutePath() + " to: " + target.getAbsolutePath();
				logger.warn(message);
				return false;
			}
			
			try {
				copyFile(source, target);
			} catch(IOException ioEx) {
				String message = "Failed when copying file from: " + source.getAbsolutePath() 
									+ " to: " + target.getAbsolutePath();
				logger.warn(message, ioEx);
				allCopied = false;
			}
		}
		
		return allCopied;
	}
	
	/**
	 * Copies a file using file channels.
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	private static void copyFile(File source, File target) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		
		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);
			
			inChannel = inStream.getChannel();
			outChannel = outStream.getChannel();
			
			long posn = 0;
			long fileSize = inChannel.size();
			// transferTo may move fewer bytes than requested. Each call asks for at most
			// COPY_BUF_MAX_SIZE bytes from posn, and posn advances by the returned count until it
			// reaches the size read before the loop.
			while(posn < fileSize) {
				posn += inChannel.transferTo(posn, COPY_BUF_MAX_SIZE,
						                         outChannel);
			}
		} finally {
			// Closing each stream also closes its channel. Either stream may still be null if
			// opening failed.
			closeStream(inStream, source.getAbsolutePath());
			closeStream(outStream, target.getAbsolutePath());
		} 
	}
	
	/**
	 * Close failures are logged and swallowed, so a failing close neither replaces an earlier
	 * exception nor skips the second close.
	 */
	private static void closeStream(Closeable stream, String fileName) {
		try {
			if(stream != null) {
				stream.close();
			}
		} catch(IOException ioEx) {
			logger.warn("Failed to close the file stream for file: " + fileName + ", ignoring error.", ioEx);
		}
	}
}
