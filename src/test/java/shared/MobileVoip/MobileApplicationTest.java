/*
 * Checks application-wide controls without an activity: that the VoIP base starts once and stops
 * once, leaving the user logged off. It also checks that TabControl.ETab.parse rejects an unknown
 * id, and that a pending tab redirection and an alert are each handed out only once.
 */
package shared.MobileVoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.InvalidParameterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JavaVoipCommonCodebaseItf.UserAccount.IUserAccount;

@RunWith(RobolectricTestRunner.class)
public class MobileApplicationTest
{
	private final MobileApplication mApplication = (MobileApplication) RuntimeEnvironment.getApplication();

	@Test
	public void baseStartsOnceAndStopsOnce()
	{
		assertEquals(VCCBControl.EVCCBState.Unstarted, mApplication.mVCCBControl.GetVCCBState());
		assertFalse(mApplication.mVCCBControl.Stop());
		mApplication.Start();
		assertEquals(VCCBControl.EVCCBState.Started, mApplication.mVCCBControl.GetVCCBState());
		// A second Start is refused whatever arguments it is given.
		assertFalse(mApplication.mVCCBControl.Start(null, null, null, null, null, null, null, null, null, null, null, null, null, null));
		assertTrue(mApplication.mVCCBControl.Stop());
		assertEquals(VCCBControl.EVCCBState.Stopped, mApplication.mVCCBControl.GetVCCBState());
		assertEquals(IUserAccount.UserState.LoggedOff, mApplication.mUserControl.GetCurrentUserState());
		assertFalse(mApplication.mVCCBControl.Stop());
	}

	@Test(expected = InvalidParameterException.class)
	public void tabParseThrowsOnAnUnknownId()
	{
		TabControl.ETab.parse(6);
	}

	@Test
	public void redirectionAndAlertAreHandedOutOnce()
	{
		mApplication.mTabControl.TryToSwitchToTab(TabControl.ETab.Settings);
		// The first read consumes the redirection and the second returns null; alert id 1 behaves
		// the same way below.
		assertNotNull(mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.SETTINGS"));
		assertNull(mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.SETTINGS"));
		mApplication.mUserControl.ShowAlert(new UserControl.Alert());
		assertNotNull(mApplication.mUserControl.GetAlert(1));
		assertNull(mApplication.mUserControl.GetAlert(1));
	}
}
