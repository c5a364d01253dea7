/**
 * The stack's trace output. Level 0 is for errors, warnings and state changes, level 1 for the
 * debug dump; the system property t120.log.level (default 0) sets the highest level printed.
 */
public class log
{
	static int m_level = Integer.getInteger("t120.log.level", 0);

	public static void trace(String msg)
	{
		trace(msg, 0);
	}

	public static void trace(String msg, int level)
	{
		if( level <= m_level )
			System.err.println(msg);
	}
}
