/*
 * Declares one callback that takes a message string to log.
 */
package pl.alririx.hangman2.util;

public interface ExceptionLogger {
	public void log(String message);
}
