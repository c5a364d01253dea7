/**
 * An empty interface with no methods, so implementing it adds nothing.
 */
public interface IDataPacket
{
}
