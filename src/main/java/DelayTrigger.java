/**
 * Calls publicAccess.changeMade once, from its own thread started in the constructor, after delay
 * milliseconds pass with no newer value written to the volatile lastChanged. Each write pushes the
 * deadline back, and an interrupted sleep just yields and rechecks the time.
 */
public class DelayTrigger implements Runnable
{	public volatile long lastChanged = System.currentTimeMillis();
	public long delay = 3000;
	PublicAccess publicAccess;
	String description;
	EditingPanel root;

	public DelayTrigger(PublicAccess publicAccess, long delay, String description, EditingPanel root)
	{	this.publicAccess = publicAccess;
		this.delay = delay;
		this.description = description;
		this.root = root;
		new Thread(this).start();
	}
	public boolean isExpired()
	{	return (System.currentTimeMillis() - lastChanged > delay);
	}

	public void run()
	{	long currentTime = System.currentTimeMillis();
		while (currentTime < lastChanged + delay)
		{	try { Thread.sleep(lastChanged + delay - currentTime); }
			catch (Exception e) { Thread.yield(); }
			currentTime = System.currentTimeMillis();
		}
		publicAccess.changeMade(publicAccess, description, root);
	}
}
