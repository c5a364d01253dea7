public class MySystem
{
	/** The product's home directory from the system property product.home, or null. */
	public static String GetProductHome()
	{
		return System.getProperty("product.home");
	}
}
