/*
 * Download error signalling that the target file already exists, carrying a message.
 */
package com.elnoren.download.error;

public class FileAlreadyExistException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String errorMessage) 
    {
         super(errorMessage);
     }

	
}
