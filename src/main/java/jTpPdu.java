/*
	tppdu结构
	|tppdu头										|
	|type+(version+优先级）+数据长度高位+数据长度低位|
	|接下来是数据									|
*/	
/////////////////////////////////////////////////////////////////////
//////////	TP SVC tppdu上层数据的buffer,提供可在上层进行编码的功能
/////////////////////////////////////////////////////////////////////
public class jTpPdu extends JMemoryBuffer implements TPMacro {                        
/**
 * Placed in the high nibble of the second header byte.
 */
public static final int TP_VERSION    = 4;

public int m_nPriority  = 0;     //Priority
public int m_nPduType       = 0;                                         
public int m_data_length = 0;
	
public jTpPdu() {   
		m_data_length = 0;     
		m_nPduType = 0;           
}      
public void SetPriority(int nPri) {  m_nPriority=nPri; }

public int GetPriority() { return m_nPriority; }

public int GetPduType() { return m_nPduType; }

public void SetPduType(int nType) { m_nPduType=nType; }

/**
 * Four header bytes: type, version and priority, then a 16-bit total length.
 */
public static int GetHeaderLength() {
	return 4;
}

/**
 * Reserves room for the header, so alloc(100) asks the base buffer for 104 bytes and records 100
 * as the data length.
 */
public int alloc( int length )
{
	m_data_length = length;
	return super.alloc( length+GetHeaderLength() );
}	

/**
 * Points past the header to the payload, while GetSerialOffset returns the start of the header.
 */
public int offset()
{
	return super.offset()+GetHeaderLength();
}

public int size()
{
	return m_data_length;
}

public void size( int len )
{
	m_data_length = len;
}

public int GetSerialOffset()
{
	return super.offset();
}
public int GetSerialLength()
{
	return m_data_length+GetHeaderLength();
}

/*
	编码
*/
public boolean Encode( CByteStream stream )
{
	// Needs both an allocated size and a nonzero base offset before writing anything.
	if( m_size == 0 || super.m_offset == 0 )
	{
		DumpMsg( "The buffer is null while encoding the tppdu." );
		return false;
	}
	// The header is written in place at the front of the PDU's own buffer, then the stream is
	// reset.
	stream.Set( value(), super.offset() );
	stream.writeByte((byte)m_nPduType);
	// Only the low two bits of priority are kept, so priority 2 becomes 0x42.
	stream.writeByte((byte)((TP_VERSION<<4)|(m_nPriority&0x0003)));
	// The length includes the header and is truncated to 16 bits.
	stream.writeShort((short)(GetSerialLength()));
    stream.Reset();
	return true;
}


/*
	解析
*/
public boolean Decode( CByteStream stream )
{
	//tppdu头
	m_nPduType = stream.readByte();
	// Keeps the low nibble and drops the version; values 4 to 15 become 3, so a byte of 0x47 gives
	// 7, which is clamped to 3.
	m_nPriority = (stream.readByte()&0x0f);
	if(m_nPriority>=4 || m_nPriority<0)
	{
		DumpMsg( "Received TP PDU-Priority is out of range : "+m_nPriority+", PDU-TYPE = "+m_nPduType );
		m_nPriority = 3; 
	}
	
	short total_length = stream.readShort();
	m_data_length = 0;
	// A total of 0 to 3 is smaller than the header and is rejected; a negative short such as -1 is
	// read back as 65535, giving 65531 data bytes.
	if( total_length >= GetHeaderLength() )
	{
		m_data_length = total_length-GetHeaderLength();	
	}
	else if( total_length >= 0 )
	{
		m_data_length = 0;
		DumpMsg( "Received TP pdu head in invalid : data_length = "+total_length );
		return false;				
	}
	else
		// length field is unsigned 16-bit on the wire
		m_data_length = 0x10000+total_length-GetHeaderLength();
	
	// The buffer is sized for the decoded payload, and decoding fails when allocation returns
	// nothing.
	return alloc( m_data_length ) > 0;
}
public void DumpMsg(String msg)
{
	log.trace("[jTpPdu] "+msg,0);
}
}
