/*
 * Destination for formatted log lines; each subclass decides where write sends the text.
 */
package app.log;

public abstract class LogSink{
	public abstract void write(String text);
}
