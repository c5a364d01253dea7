/**
 * ITimer backed by a JavaThread: start launches the polling thread, and stop interrupts it and
 * drops the reference. The loop itself ends only when the provider's threadAlive turns false.
 */
class JavaTpTimer
  implements ITimer
{
  JavaThread m_thread = null;

  public JavaTpTimer(MCS_Provider_Impl impl)
  {
    this.m_thread = new JavaThread(impl);
  }

  public void start()
  {
    this.m_thread.start();
  }

  public void stop()
  {
    this.m_thread.interrupt();
    this.m_thread = null;
  }

  public void setName(String name)
  {
    this.m_thread.setName(name);
  }

  public boolean isAlive()
  {
    return this.m_thread.isAlive();
  }
}
