/*
 * Keeps a shared static Vector of reusable jTpPdu objects, filled with 32 on first use. Each
 * request scans for the first available PDU and takes a reference on it. When every PDU is busy,
 * 16 new ones are appended and the first of them is returned. The sized variant also allocates the
 * payload and gives the PDU back if the allocation comes up short.
 */
import java.util.Vector;

public class jTpPduPool {
static Vector m_pool = null;
///////////////////////////////////////////////////////////
//// 从缓存池中取得TPPDU
///////////////////////////////////////////////////////////
synchronized static jTpPdu GetTpPdu() {
	if( m_pool == null ) 
	{
		m_pool = new Vector();
		int i = 0;
		while( i < 32 )
		{
			jTpPdu pdu = new jTpPdu();
			m_pool.addElement( pdu );
			i++;
		}
	}
	int size = m_pool.size();
	int i    = 0;
	while( i < size )
	{
		jTpPdu pdu = (jTpPdu)m_pool.elementAt(i);
		if( pdu.available() )
		{
			pdu.addRef();
			return pdu;
		}
		i++;
	}
	// The pool grows by 16 in total: this PDU, which is taken, plus 15 free spares.
	jTpPdu pdu = new jTpPdu();
	m_pool.addElement( pdu );
	pdu.addRef();
	i    = 0;
	while( i < 15 )
	{
		jTpPdu spare = new jTpPdu();
		m_pool.addElement( spare );
		i++;
	}
	log.trace("Created sixteen new pdus into the TpPdu pool", 1);
	return pdu;
}

///////////////////////////////////////////////////////////
//// 从缓存池中取得TPPDU
///////////////////////////////////////////////////////////
static jTpPdu GetTpPdu( int data_length ) {
	// Only this outer method is unsynchronized; the pool lookup itself runs under the class lock.
	jTpPdu pdu = GetTpPdu();
	if( pdu != null )
	{
		// A short allocation releases the reference taken above, and null is returned.
		if( pdu.alloc( data_length ) >= data_length )
			return pdu;
		pdu.release();
		pdu = null;
	}
	
	return pdu;
}
}
