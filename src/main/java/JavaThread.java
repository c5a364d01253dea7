/**
 * Polling thread that repeatedly calls the provider's OnTimer and then sleeps 10 ms, until the
 * provider's threadAlive flag reads false at the top of a pass. An exception from OnTimer is
 * logged with its stack trace, and the loop goes on. An interrupt during the sleep is only logged,
 * so only threadAlive ends the thread.
 */
class JavaThread extends Thread
{
  MCS_Provider_Impl m_jtpCli;

  public JavaThread(MCS_Provider_Impl jtpCli)
  {
    this.m_jtpCli = jtpCli;
  }

  public void run()
  {
    log.trace(new StringBuffer().append("#####  New thread created  #####").append(Thread.currentThread()).toString(), 1);

    while (true)
    {
      // Checked once per pass, before OnTimer, so a pass already under way completes before the
      // thread exits.
      if (!(this.m_jtpCli.threadAlive))
      {
        log.trace("JavaThread:::!!!!!!!???? Cracking Thread killed", 0);
        return;
      }
      try
      {
        this.m_jtpCli.OnTimer();
      }
      catch (Exception e)
      {
        // Builds a stack-trace text by hand, one "at" line per frame, for the single log call.
        String msg = new StringBuffer().append("\n").append(e.getMessage()).append("\n").toString();
        StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace != null)
        {
          for (int j = 0; j < stackTrace.length; ++j)
          {
            msg = new StringBuffer().append(msg).append("\tat ").append(stackTrace[j]).append("\n").toString();
          }

        }

        log.trace(new StringBuffer().append("JavaThread::run, Exception caught:").append(msg).toString(), 0);
      }

      try
      {
        sleep(10L);
      }
      catch (InterruptedException e)
      {
        // The interrupt is consumed here and the loop carries on.
        log.trace(new StringBuffer().append("\r\nException caught: e = ").append(e).toString(), 0);
      }
    }
  }
}
