/**
 * User data.
 */
public class MCS_User_Data {


   /**
    * length and offset start at zero; data stays null until assigned, and releasebuffer resets it.
    */
   int length;
   int offset;

   byte[] data = null;

   MCS_User_Data()
   {
       length = 0;
       offset = 0;
   }

   void releasebuffer()
   {
       data = null;
   }
}
