package shared.MobileVoip;

import java.util.Locale;

import shared.MobileVoip.debug.Trace;

/**
 * Debug traces of the application, written through the trace singleton.
 */
public class Debug
{
	/** Traces entering the calling method */
	public static void EnterFunction()
	{
		Trace.getInstance().Write("Enter " + callerName());
	}

	/** Traces leaving the calling method */
	public static void ExitFunction()
	{
		Trace.getInstance().Write("Exit " + callerName());
	}

	/** Traces the caller's class and the formatted text */
	public static void Trace(Object oCaller, String sFormat, Object... args)
	{
		// Locale.US keeps numbers in the text the same on every device.
		Trace.getInstance().Write(oCaller.getClass().getName() + ": " + String.format(Locale.US, sFormat, args));
	}

	/** Class and method of the method that called EnterFunction or ExitFunction */
	private static String callerName()
	{
		// Frame 0 is callerName, 1 is EnterFunction or ExitFunction, 2 their caller; calling this
		// from elsewhere would name the wrong method.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName();
	}
}
