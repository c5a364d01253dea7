/**
 * Base object with a manual reference count and a string key. Once release_reference brings the
 * count to exactly zero, on_t120_object_destroy runs, and subclasses override it to free their own
 * resources.
 */
public class T120_Object
{
    public T120_Object()
    {
    	obj_key = new String();
    }
    
	void add_reference()
	{ 
		ref_cnt++; 
	}
	int  get_reference()
	{
		return ref_cnt; 
	}

	void release_reference()
	{
		// Only the step from 1 to 0 triggers destruction; a further release goes negative and does
		// nothing.
		if (-- ref_cnt == 0) 
			on_t120_object_destroy();
	}
	void on_t120_object_destroy()
	{
		if( obj_key != null )
			obj_key = null;
    }
    
	public void set_obj_key( String obj_key )
	{
	    // A null key is ignored, so the key set earlier is kept.
	    if( obj_key != null )
	        this.obj_key = obj_key;
	}
    
	public String get_obj_key()
	{
	    return obj_key;
	}    
    public void DumpMsg(Class callerName, String msg)
	{
		log.trace("["+callerName.getName()+" " + Thread.currentThread().getName() + "] "+msg,1);
	}
	int ref_cnt = 0;
    int magic = 18207;
    String obj_key = null;
}
