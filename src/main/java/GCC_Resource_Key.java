/**
 * Identifies a resource by a string id, a short type, the s_mac byte array and a long timestamp.
 */
public class GCC_Resource_Key
{
	String rsc_id;
	short  rsc_type;
	byte   s_mac[];
	long   timestamp;
}
