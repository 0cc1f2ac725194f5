package shared.MobileVoip;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity of the application's screens that are not the tab screen.
 */
public abstract class MobileApplicationActivity extends Activity
{
	/** The owning application */
	protected MobileApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fails unless the application object is a MobileApplication.
		mApplication = (MobileApplication)getApplication();
	}
}
