/*
 * Fetches a ping URL on a background thread, retrying until the response reports a content length
 * or the timeout runs out. It takes the time from connect until that length is known as the round
 * trip time, and reads the body into content_str. It then requests the logging URL with the RTT
 * appended. Callers build it with its settings, call Start(), and later read getContent() and
 * getRTT(). Only content_str is guarded by the instance lock; RTT is written and read without it.
 */
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class JPingThread extends Thread
{
  private String serverIP = null;
  private String content_str = null;
  private String url = null;
  private String loging_url = null;
  private String hhURL = null;
  private String hhlocationid = null;
  /**
   * Budget for both the retry loop and the body read, compared against differences of
   * SystemUtil.GetTickCount() values.
   */
  private long timeout = 0;
  /**
   * Starts as the value passed to the constructor and keeps it if no content length is ever
   * received; a measured value is at least 1.
   */
  private int RTT = 0;

  /**
   * Returns null until run has read the whole body; synchronized to pair with the synchronized
   * write in run.
   */
  String getContent()
  {
    synchronized (this)
    {
      return this.content_str;
    }
  }

  int getRTT()
  {
    return this.RTT;
  }

  public JPingThread(String serverIP, String hhURL, String hhlocationid, String url, String loging_url, long timeout, int rtt)
  {
    this.serverIP = serverIP;
    this.url = url;
    this.loging_url = loging_url;
    this.timeout = timeout;
    this.RTT = rtt;
    this.hhURL = hhURL;
    this.hhlocationid = hhlocationid;
  }

  /**
   * Calls start() only when the thread is not running, and returns 0 in every case.
   */
  public int Start()
  {
    if (!(isAlive()))
    {
      setName("JPingThread");
      DumpMsg("START NEW THREAD!!!!!!!!!");
      start();
    }
    return 0;
  }

  /**
   * Only sets the interrupt flag; run reacts to it in the 50 ms retry sleep, where it leaves the
   * retry loop.
   */
  public void Stop()
  {
    if (isAlive())
    {
      interrupt();
    }
  }

  public void run()
  {
    DumpMsg(new StringBuffer().append("=============JPingThread started============serverIP=").append(this.serverIP).toString());
    URLConnection connection = null;

    // One start time bounds both loops, so a slow retry phase leaves less time for reading the
    // body.
    long startTime = SystemUtil.GetTickCount();
    int contentLength = -1;
    long connectTime;
    try
    {
      // A content length of -1 means the server gave none yet, so the connection is dropped and
      // retried after 50 ms until a length arrives or the budget is spent.
      while ((contentLength == -1) && (SystemUtil.GetTickCount() - startTime < this.timeout))
      {
        DumpMsg(new StringBuffer().append("Ping url : ").append(this.url).toString());
        connection = new URL(this.url).openConnection();
        connection.setAllowUserInteraction(false);
        connection.setDoOutput(false);
        connection.setDoInput(true);
        connection.setDefaultUseCaches(false);
        connection.setUseCaches(false);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Content-Type", "application/octet-stream");

        connection.setRequestProperty("WBX-Redirection-Address", this.hhURL);
        // The location id and redirection option headers are added only when a location id exists.
        if (this.hhlocationid != null)
        {
          if (this.hhlocationid != null)
            connection.setRequestProperty("WBX-Location-ID", this.hhlocationid);
          
          connection.setRequestProperty("WBX-Redirection-Option", "0");

        }

        connection.connect();
        // The RTT covers the span from after connect() until getContentLength() returns, which for
        // HTTP waits for the response headers.
        connectTime = SystemUtil.GetTickCount();
        contentLength = connection.getContentLength();
        if (contentLength == -1)
        {
          if (connection instanceof HttpURLConnection)
            ((HttpURLConnection)connection).disconnect();
          try
          {
            sleep(50L);
          }
          catch (InterruptedException e)
          {
            break;
          }

        }
        else
        {
          // Example: connectTime 1000 and a tick of 1042 give RTT 42; if both ticks are equal the
          // result 0 is raised to 1.
          this.RTT = ((int)(SystemUtil.GetTickCount() - connectTime));
          if (this.RTT == 0)
            this.RTT = 1;
          
        }
      }
      // Only logs; the contentLength check below decides whether to stop.
      if (SystemUtil.GetTickCount() - startTime > this.timeout)
        DumpMsg(new StringBuffer().append("Timeout during getting content length. serverIP=").append(this.serverIP).toString());
      

      // Also reached when an interrupt ended the retry loop before any length was seen.
      if (contentLength < 0)
      {
        DumpMsg(new StringBuffer().append("Did not get return from the ping server. serverIP=").append(this.serverIP).toString());
        return;
      }

      // Holds 256 bytes beyond contentLength, but only the first contentLength bytes are filled
      // and turned into the string.
      byte[] buffer = new byte[contentLength + 256];
      if (buffer == null)
      {
        DumpMsg(new StringBuffer().append("Can not alloc memory, ping_data_len=").append(contentLength).append(" serverIP=").append(this.serverIP).toString());
        return;
      }
      for (int j = 0; j < contentLength + 256; ++j)
        buffer[j] = 0;

      DataInputStream stream = new DataInputStream(connection.getInputStream());
      int received = 0;
      // read may return fewer bytes than asked, so reads accumulate at the running offset; for
      // example, a length of 100 read as 60 then 40 ends with received 100.
      while ((received < contentLength) && (SystemUtil.GetTickCount() - startTime < this.timeout))
      {
        int read = stream.read(buffer, received, contentLength - received);
        if (read == -1)
          break;
        
        received += read;
      }

      stream.close();
      stream = null;
      // A short body leaves content_str unchanged and skips the logging request.
      if (received < contentLength)
      {
        DumpMsg(new StringBuffer().append("Did not retrive the whole content from the ping server.  serverIP=").append(this.serverIP).append(" ping_data_len=").append(contentLength).append(" received_data_len=").append(received)

          .toString());
        return;
      }

      synchronized (this)
      {
        // Decoded with the platform default charset.
        this.content_str = new String(buffer, 0, contentLength);
      }
      DumpMsg(new StringBuffer().append("Ping connecting result : ").append(this.content_str).append(" RTT=").append(this.RTT).append(" serverIP=").append(this.serverIP).toString());

      // report the measured round trip time to the logging URL
      this.loging_url = new StringBuffer().append(this.loging_url).append("value=").append(this.RTT).append("&").toString();
      // The field itself is overwritten, so the base URL must already end in a query separator; a
      // base ending in "?" with RTT 42 becomes "...?value=42&".
      DumpMsg(new StringBuffer().append("Ping loging_url:").append(this.loging_url).toString());

      connection = new URL(this.loging_url).openConnection();
      connection.setAllowUserInteraction(false);
      connection.setDoOutput(false);
      connection.setDoInput(true);
      connection.setDefaultUseCaches(false);
      connection.setUseCaches(false);
      connection.setRequestProperty("Cache-Control", "no-cache");
      connection.setRequestProperty("Pragma", "no-cache");
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      // Unlike the ping request, the redirection headers here are sent only when hhURL is
      // non-null.
      if (this.hhURL != null)
      {
        connection.setRequestProperty("WBX-Redirection-Address", this.hhURL);
        if (this.hhlocationid != null)
          connection.setRequestProperty("WBX-Location-ID", this.hhlocationid);
        

        connection.setRequestProperty("WBX-Redirection-Option", "0");
      }


      connection.connect();
      // The logging response body is never read; a positive length is only logged as success.
      if (connection.getContentLength() > 0)
        DumpMsg(new StringBuffer().append("Ping loging OK:serverIP=").append(this.serverIP).toString());
      
    }
    catch (Exception e)
    {
      // Any failure, such as a malformed URL or an I/O error, ends the run and leaves content_str
      // as it was.
      DumpMsg(new StringBuffer().append("Ping connecting exception : ").append(e).append(" serverIP=").append(this.serverIP).toString());
    }
    finally
    {
      // Disconnects whichever connection was opened last, the ping or the logging one.
      if (connection instanceof HttpURLConnection)
        ((HttpURLConnection)connection).disconnect();
    }
  }

  private void DumpMsg(String message)
  {
    log.trace(new StringBuffer().append("[").append(getClass().getName()).append("] ").append(message).toString(), 0 );
  }
}
