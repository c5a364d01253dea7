/**
 * Pairs a name string with an int handle value, and has no behaviour of its own.
 */
public class NameHandle {

  String handle_name;
  int handle_value;
  
}
