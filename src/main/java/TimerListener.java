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
		    String exception = "\n"+e2.getMessage()+"\n";
		    StackTraceElement[] eleAry2 = e2.getStackTrace();
		    if( eleAry2 != null )
		    {
		      for( int index = 0; index < eleAry2.length; index++ )
			      exception = exception+"\tat "+eleAry2[index]+"\n";
		    }
		    log.trace("JavaTpTimer::run, Exception caught:"+exception,0);
		}
	}
}
