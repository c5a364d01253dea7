/*
 * Adapts a Swing Timer to ITimer: every 10 ms it fires a TimerListener bound to the provider on
 * the Swing event thread. stop() halts the timer and then drops both references.
 */
import javax.swing.Timer;

class JavaSwingTimer
  implements ITimer
{
  Timer m_timer = null;
  TimerListener tListener = null;

  public JavaSwingTimer(MCS_Provider_Impl impl)
  {
    this.tListener = new TimerListener(impl);
    this.m_timer = new Timer(10, this.tListener);
  }

  public void start()
  {
    this.m_timer.start();
  }

  public void stop()
  {
    this.m_timer.stop();
    this.m_timer = null;
    this.tListener = null;
  }

  /**
   * Swing timers have no thread name, so this does nothing.
   */
  public void setName(String name)
  {
  }

  public boolean isAlive()
  {
    return this.m_timer.isRunning();
  }
}
