/**
 * Minimal timer contract: start, stop, naming and a liveness check.
 */
interface ITimer
{
    public void start();

    public void stop();

    public void setName(String name);

    public boolean isAlive();
}
