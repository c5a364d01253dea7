/*
 * Forwards each AWT action event to MCS_Provider_Impl.OnTimer. Any Exception it throws is caught
 * and logged with its full stack trace, so nothing reaches the event source.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimerListener implements ActionListener {
	MCS_Provider_Impl m_jtpCli;
	
	public TimerListener(MCS_Provider_Impl jtpCli) {
	    m_jtpCli = jtpCli;
	}

	public void actionPerformed(ActionEvent e) {
		try
		{
		    m_jtpCli.OnTimer();
		}catch(Exception e2)
		{	
		    // Builds the log text from the message, then one "at" line for each stack frame.
		    String exception = "\n"+e2.getMessage()+"\n";
		    StackTraceElement[] stackTrace = e2.getStackTrace();
		    if( stackTrace != null )
		    {
		      for( int index = 0; index < stackTrace.length; index++ )
			      exception = exception+"\tat "+stackTrace[index]+"\n";
		    }
		    log.trace("JavaTpTimer::run, Exception caught:"+exception,0);
		}
	}
}
