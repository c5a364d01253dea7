public class SystemUtil
{
	/** Milliseconds from a monotonic clock. */
	public static long GetTickCount()
	{
		return System.nanoTime() / 1000000;
	}
}
