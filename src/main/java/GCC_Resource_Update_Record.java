/**
 * Pairs a resource with a short action code; it starts with an empty GCC_Resource and action 0.
 */
public class GCC_Resource_Update_Record
{
    GCC_Resource rsc;
    short action;

    public GCC_Resource_Update_Record ()
	{
		rsc = new GCC_Resource();
		action = 0;
	}
}
