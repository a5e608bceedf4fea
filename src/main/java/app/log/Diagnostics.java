package app.log;

import java.io.IOException;

/** Helpers that report or throw messages tagged with the class
  and method they concern. Reports are written to the current
  LogSink, which prints to the console by default. */

public abstract class Diagnostics{

	/**
	 * Every report goes through this one sink, which setSink can replace.
	 */
	private static LogSink sink;

	static{
		// The class starts with a console sink, so reports work before any setSink call.
		setSink(new ConsoleLogSink());
	}

	////////////////////////////////////////////////////////////////////////////////
	/// SUBSECTION 1: Checks and reports
	/// Checks throw an IllegalStateException when the expression is false;
	/// reports write a formatted message to the sink.
	////////////////////////////////////////////////////////////////////////////////

	/** Throws if the expression is false.

	  @param owner Class where the call is occuring
	  @param methodName Method where the call is occuring
	  @param msg Message added to the failure, null for the default
	  "Assertion failed!" message
	  @param expression Condition to check
	  @throws IllegalStateException If the expression is false */

	public static void check(
		String owner, String methodName,
		String msg, boolean expression
	){
		if(!expression){
			failState(owner, methodName,
				msg == null ? "Assertion failed!"
				: "Assertion failed: "+msg
			);
		}
	}

	/** Throws with the message "Assertion failed!" if the
	  expression is false.

	  @param owner Class where the call is occuring
	  @param methodName Method where the call is occuring
	  @param expression Condition to check
	  @throws IllegalStateException If the expression is false */

	public static void checkFlag(
		String owner, String methodName,
		boolean expression
	){
		/* Essentially forwards to check with a null message */

		check(owner, methodName, null, expression);
	}

	/**
	 * Logs only the "owner.method()" prefix, with no message text.
	 */
	public static void report(
		String owner, String methodName
	){
		emit(owner, methodName, null);
	}

	/**
	 * Always prints the stack trace as well as the logged message.
	 */
	public static void reportError(
		String owner, String methodName,
		Exception err
	){
		reportException(owner, methodName, err, true);
	}

	/**
	 * err must not be null. Its toString() goes to the sink, while printStackTrace writes to
	 * standard error, not the sink.
	 */
	public static void reportException(
		String owner, String methodName,
		Exception err, boolean printStackTrace
	){
		emit(owner, methodName, err.toString());
		if(printStackTrace){
			err.printStackTrace();
		}
	}

	/**
	 * All reports reach the sink through this method as one formatted line.
	 */
	public static void emit(
		String owner, String methodName,
		String message
	){
		sink.write(formatMessage(
			owner, methodName, message
		));
	}

	/** Formats a method-specific message for the log.

	  @param owner Class where the call is occurring
	  @param methodName Method where the call is occurring
	  @param message Message to append, or null
	  @return The formatted log message */

	public static String formatMessage(
		String owner, String methodName, String message
	){
		// For example, ("Foo", "bar", "x") gives "Foo.bar(): x", and a null message gives just
		// "Foo.bar()".
		String prefix = owner+"."+methodName+"()";
		return message != null ? (prefix+": "+message) : prefix;
	}

	/**
	 * Nothing is checked here, so a null sink makes every later report throw NullPointerException.
	 */
	public static void setSink(LogSink sink){
		Diagnostics.sink = sink;
	}

	////////////////////////////////////////////////////////////////////////////////
	/// SUBSECTION 2: Failures
	////////////////////////////////////////////////////////////////////////////////

	/** Throws an IllegalArgumentException with the formatted message. */

	public static final void failArgument(
		String owner, String methodName, String message
	){
		throw new IllegalArgumentException(formatMessage(
			owner, methodName, message
		));
	}

	/** Throws an IOException with the formatted message. */

	public static final void failIo(
		String owner, String methodName, String message
	)throws IOException{
		throw new IOException(formatMessage(
			owner, methodName, message
		));
	}

	/** Throws an IllegalStateException with the formatted message. */

	public static final void failState(
		String owner, String methodName, String message
	){
		throw new IllegalStateException(formatMessage(
			owner, methodName, message
		));
	}

	/** For stub methods. Throws an IllegalStateException with the message "Unimplemented!". */

	public static final void failUnimplemented(
		String owner, String methodName
	){
		// Throws the same exception type as failState, with a fixed message.
		failWithMessage(owner, methodName, "Unimplemented!");
	}

	/** Throws an IllegalStateException with the formatted message. */

	public static final void failWithMessage(
		String owner, String methodName, String message
	){
		throw new IllegalStateException(formatMessage(
			owner, methodName, message
		));
	}
}
