/**
 * Adds nothing to T120_Object; it gives the same reference counting a separate type.
 */
public class T120_Timer_Object extends T120_Object {
}
