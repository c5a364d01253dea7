/**
 * One shared String object, built with new, separate from the interned literal.
 */
public class GCC_MCS_LOCK {

	static public final String	 lock = new String("lock");  
		
}
