/*
 * Download error for lack of memory, carrying only a message.
 */
package com.elnoren.download.error;

public class NoMemoryException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public NoMemoryException(String errorMessage) 
    {
         super(errorMessage);
     }
}
