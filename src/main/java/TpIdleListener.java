public interface TpIdleListener
{
	/** No data has come in on the connection for idle_time milliseconds. */
	public void OnTpIdle(int idle_time);
}
