/*
 * Takes the package manager's launch intent for this app and adjusts it from system properties. It
 * then builds the chosen activity through Robolectric's full setup and idles the main looper.
 * Finally it prints a text report of the VoIP base and user state, the tabs present and selected,
 * and every visible text. The report also covers the Bluetooth button, any showing dialog, the
 * latest toast, the requested and current call, and whether the activity is finishing.
 */
package shared.MobileVoip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would and prints what its screen shows. Run with
 * mvn -q test -Dtest=LaunchApp, optionally with -Dlaunch.action, -Dlaunch.data,
 * -Dlaunch.extra.NAME=VALUE (string extras) and -Dlaunch.activity (a class of the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
	@Test
	public void launch() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String sActivity = System.getProperty("launch.activity");
		if (sActivity != null)
		{
			// A name without a dot is taken as a class in shared.MobileVoip; the component keeps
			// the app's own package.
			intent.setClassName(intent.getComponent().getPackageName(), sActivity.contains(".") ? sActivity : "shared.MobileVoip." + sActivity);
		}
		if (System.getProperty("launch.action") != null)
		{
			intent.setAction(System.getProperty("launch.action"));
			// A custom action is no longer a launcher start, so the launcher category is removed.
			intent.removeCategory(Intent.CATEGORY_LAUNCHER);
		}
		if (System.getProperty("launch.data") != null)
		{
			intent.setData(Uri.parse(System.getProperty("launch.data")));
		}
		// Each property named launch.extra.X becomes a string extra X; for example,
		// -Dlaunch.extra.sms_body=Hi puts sms_body=Hi.
		for (String sName : System.getProperties().stringPropertyNames())
		{
			if (sName.startsWith("launch.extra."))
			{
				intent.putExtra(sName.substring("launch.extra.".length()), System.getProperty(sName));
			}
		}
		System.out.println("Intent: " + intent);
		// The class is loaded from the component, so the activity chosen by property is the one
		// built. asSubclass throws ClassCastException if the class is not an Activity.
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// Idling runs the queued main-thread work so that the report shows the state after it.
		shadowOf(Looper.getMainLooper()).idle();

		MobileApplication application = (MobileApplication) activity.getApplication();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("VoIP base: " + application.mVCCBControl.GetVCCBState() + ", user " + application.mUserControl.GetCurrentUserState());
		if (activity instanceof TabActivity)
		{
			TabActivity tabActivity = (TabActivity) activity;
			StringBuilder tabs = new StringBuilder();
			for (TabControl.ETab eTab : TabControl.ETab.values())
			{
				// A tab is listed only if the host has a spec tagged with that ETab name, so the
				// line shows which of the enum's tabs exist.
				if (shadowOf(tabActivity.getTabHost()).getSpecByTag(eTab.name()) != null)
				{
					tabs.append(' ').append(eTab.name());
				}
			}
			System.out.println("Tabs:" + tabs + "; current " + tabActivity.getTabHost().getCurrentTabTag());
		}
		printViews(activity.getWindow().getDecorView(), "");
		if (activity instanceof BlueToothControlActivity)
		{
			System.out.println("Bluetooth button: " + ((BlueToothControlActivity) activity).getButtonState());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			printViews(dialog.getWindow().getDecorView(), "  ");
		}
		System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Requested call: " + application.mCommunicationControl.GetRequestCallPhoneNumber() + "; current call " + application.mCommunicationControl.GetCallState());
		System.out.println("Finished: " + activity.isFinishing());
	}

	/** Prints each shown text of the view tree */
	private static void printViews(View view, String sIndent)
	{
		// A view that is not VISIBLE is skipped together with all its children. The indent is
		// never deepened; it only sets dialog lines apart.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			System.out.println(sIndent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printViews(((ViewGroup) view).getChildAt(i), sIndent);
			}
		}
	}
}
