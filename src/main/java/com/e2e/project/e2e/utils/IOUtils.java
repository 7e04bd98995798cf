/*
 * Closes any number of streams in one call, tolerating null entries and close failures.
 */
package com.e2e.project.e2e.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {


	/**
	 * Close the {@link Closeable} with handling the exception
	 *
	 * @param closeables
	 */
	public static void safeClose(Closeable... closeables) {
		for (Closeable close : closeables) {
			safeCloseInternal(close);
		}
	}

	/**
	 * Close one {@link Closeable} with handling the exception
	 *
	 * @param closeable
     */
	private static void safeCloseInternal(Closeable closeable) {

		// Null entries are skipped and a failing close is swallowed, so one bad closeable never
		// stops the rest from being closed.
		if (closeable != null) {
			try{
				closeable.close();
			}catch (IOException e) {
				// Do nothing
			}
		}
	}
}
