package shared.MobileVoip.debug;

import JavaVoipCommonCodebaseItf.CJavaVoipCommonCodebaseItf;

import android.util.Log;

/**
 * Writes the application's trace lines to Android's log until the VoIP base is initialised, and
 * to the base's trace from then on.
 */
public class Trace
{
	/**
	 * Created eagerly, so getInstance needs no lock.
	 */
	private static final Trace mInstance = new Trace();

	/**
	 * Volatile, so a switch made on one thread is seen by Write on any other thread.
	 */
	private volatile boolean mVccbInitialized = false;

	public static Trace getInstance()
	{
		return mInstance;
	}

	/** From now on the lines go to the base's trace */
	public void VccbInitialized()
	{
		mVccbInitialized = true;
	}

	public void Write(String sLine)
	{
		if (mVccbInitialized)
		{
			CJavaVoipCommonCodebaseItf.getInstance().Trace(sLine);
		}
		else
		{
			Log.d("MobileVoip", sLine);
		}
	}
}
