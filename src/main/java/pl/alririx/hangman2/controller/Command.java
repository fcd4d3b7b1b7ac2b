/*
 * Defines a runnable action plus a listener that receives completed commands.
 */
package pl.alririx.hangman2.controller;

public interface Command {
	public static interface CommandListener {
		void onCompleted(Command command);
	}

	void execute();
}
