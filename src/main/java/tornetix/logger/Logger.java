package tornetix.logger;

import java.io.PrintStream;

/**
 * Writes log lines and stack traces to the stream it is given, for example System.out.
 */
public class Logger
{
	private final PrintStream out_;

	public Logger(PrintStream out)
		{ out_ = out; }

	public void log(String message)
		{ out_.println(message); }

	public void printStackTrace(Throwable t)
		{ t.printStackTrace(out_); }
}
