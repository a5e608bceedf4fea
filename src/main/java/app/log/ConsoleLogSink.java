/*
 * A LogSink that prints each text line to standard output.
 */
package app.log;

public class ConsoleLogSink extends LogSink{
	@Override
	public void write(String text){ System.out.println(text); }
}
