/**
 * Wraps a raw byte array, tracking its capacity in raw_length and a window into it through offset
 * and length. A buffer can be attached from outside, freshly allocated, or detached, which hands
 * the array and its length back through one-element arrays and leaves the packet empty. Destroying
 * the object drops the buffer before the base-class cleanup runs.
 */
public class T120_Data_Packet extends T120_Object
{
    public T120_Data_Packet()
    {}
	byte[] get_packet_buffer()
	{
		return raw_data;
	}
	int get_packet_offset()
	{
		return offset;
	}
	void set_packet_offset(int offset)
	{
		this.offset = offset;
	}
	int get_packet_length()
	{
		return length;
	}
	void set_packet_length(int length)
	{
		this.length = length;
	}
	int get_raw_length()
	{
		return raw_length;
	}
	void set_raw_length(int length)
	{
		raw_length = length;
	}
	void release_buffer()
	{
		if( raw_data == null )
			return;
		raw_data = null;
	}
	
	/**
	 * A null buffer is ignored and leaves any current buffer in place; otherwise the old array is
	 * dropped and replaced.
	 */
	void attach_buffer(byte[] buffer,int length)
	{
		if( buffer == null )
			return;
		if( raw_data != null )
			release_buffer();
		raw_data = buffer;
		raw_length = length;
	}
	/**
	 * Both arrays must have at least one element, since the results are written to index 0.
	 */
	void detach_buffer(byte[][] buffer,int[] length)
	{
		buffer[0] = raw_data;
		length[0] = raw_length;
		raw_data = null;
		raw_length = 0;
	}
	/**
	 * A zero raw_length returns null and leaves the current buffer as it is.
	 */
	byte[] alloc_buffer()
	{
		if( raw_length == 0 )
			return null;
		return alloc_buffer(raw_length);
	}
	/**
	 * Resets raw_length, but offset and length keep their old values and must be set again by the
	 * caller.
	 */
	byte[] alloc_buffer(int length)
	{
		if( length == 0 )
			return null;
		if( raw_data != null )
			release_buffer();
		raw_length = length;
		raw_data = new byte[length];
		DumpMsg("raw_length="+length);
		return raw_data;
	}
	void on_t120_object_destroy()
	{
		release_buffer();
		super.on_t120_object_destroy();
	}
	void DumpMsg(String msg)
	{
		log.trace("["+getClass().getName()+"] "+msg,1);
	}
    byte[] raw_data;
    int offset;
    int length;
    int raw_length;
}
