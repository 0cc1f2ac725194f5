/* Stand-in for the VoIP base, which this project does not have: the lock shared by app and base. */
package JavaVoipCommonCodebaseItf;

import java.util.concurrent.locks.ReentrantLock;

public class CLock
{
	private static final CLock mInstance = new CLock();
	private final ReentrantLock mLock = new ReentrantLock();

	public static CLock getInstance()
	{
		return mInstance;
	}

	public void myLock()
	{
		mLock.lock();
	}

	public void myUnlock()
	{
		mLock.unlock();
	}
}
