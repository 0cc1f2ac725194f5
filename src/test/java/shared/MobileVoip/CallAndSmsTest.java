/*
 * Drives the tab launcher under Robolectric with tel:, sms:/smsto:, call-button and contacts-row
 * intents. Each test checks that the intent becomes a requested call or SMS on the application's
 * CommunicationControl and switches to the matching tab. A link that arrives during logon waits
 * behind a progress dialog and is released once the main looper is idled. Cancelling that dialog,
 * or a failed logon, drops the link with a toast. Further tests cover the current-call broadcast,
 * SMS part counting and the parse errors of the id enums.
 */
package shared.MobileVoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import JavaVoipCommonCodebaseItf.UserAccount.IUserAccount;

@RunWith(RobolectricTestRunner.class)
public class CallAndSmsTest
{
	/** A contacts provider serving one data row */
	public static class ContactsRowProvider extends ContentProvider
	{
		/**
		 * Static, so a test can swap the row before a query, and it must restore the row
		 * afterwards. The columns are DATA2 and DATA3, and the tests expect the second value to
		 * become the call number.
		 */
		static Object[] sRow = { "MobileVoip", "3255501" };

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { "DATA2", "DATA3" });
			cursor.addRow(sRow);
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	private ActivityController<MobileVoipTabActivity> mController;
	private MobileVoipTabActivity mActivity;
	private CommunicationControl mCommunicationControl;

	/** Creates the launcher with the intent; the user is logging on until the looper turns */
	private void launch(Intent intent)
	{
		mController = Robolectric.buildActivity(MobileVoipTabActivity.class, intent).create();
		mActivity = mController.get();
		// The control is read from the application object, which is where the launcher leaves its
		// call and SMS requests.
		mCommunicationControl = ((MobileApplication) mActivity.getApplication()).mCommunicationControl;
	}

	private static void idle()
	{
		// Runs the queued main-looper tasks. At cold start nothing is requested before this runs,
		// so the tests idle after every step before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent link(String sAction, String sUri)
	{
		return new Intent(sAction, Uri.parse(sUri));
	}

	@Test
	public void telLinkWhileLoggedOnAsksForTheCallAndOpensTheCallTab()
	{
		launch(null);
		idle();
		// A CALL_PRIVILEGED tel: link must both record the number and bring up the MV_Call tab.
		mController.newIntent(link("android.intent.action.CALL_PRIVILEGED", "tel:3255501"));
		idle();
		assertEquals("3255501", mCommunicationControl.GetRequestCallPhoneNumber());
		assertEquals("MV_Call", mActivity.getTabHost().getCurrentTabTag());
	}

	@Test
	public void telLinkAtColdStartIsPostponedUntilLoggedOn()
	{
		launch(link(Intent.ACTION_DIAL, "tel:3255501"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The progress dialog shows that the call is waiting for logon. CheckRequestCall stays
		// false until the looper runs.
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		assertFalse(mCommunicationControl.CheckRequestCall());
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("3255501", mCommunicationControl.GetRequestCallPhoneNumber());
	}

	@Test
	public void cancellingThePostponedCallDropsItWithAToast()
	{
		launch(link(Intent.ACTION_VIEW, "tel:3255501"));
		// Cancelling before idling means logon never releases the postponed call, and the toast
		// text is the only trace left.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals("The call is cancelled.", ShadowToast.getTextOfLatestToast());
		assertFalse(mCommunicationControl.CheckRequestCall());
	}

	@Test
	public void telLinkAfterAFailedLogonIsRefusedWithAToast()
	{
		launch(null);
		idle();
		((MobileApplication) mActivity.getApplication()).mUserControl.UserStateChanged(IUserAccount.UserState.LoggedOnFailed);
		// After a failed logon the link must show no progress dialog (assertNull) and must leave
		// nothing requested.
		mController.newIntent(link(Intent.ACTION_DIAL, "tel:3255501"));
		idle();
		assertEquals("The call is cancelled.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(mCommunicationControl.CheckRequestCall());
	}

	@Test
	public void callButtonOpensTheDialerTab()
	{
		launch(null);
		idle();
		// ACTION_CALL_BUTTON carries no data, so only the tab switch is checked.
		mController.newIntent(new Intent(Intent.ACTION_CALL_BUTTON));
		idle();
		assertEquals("MV_Call", mActivity.getTabHost().getCurrentTabTag());
	}

	@Test
	public void smsLinkIsRequestedWithNumberAndTextAndOpensTheSettingsTab()
	{
		launch(null);
		idle();
		// The sms_body extra supplies the message. SMS requests are expected to open MV_Settings.
		mController.newIntent(link(Intent.ACTION_SENDTO, "smsto:3255501").putExtra("sms_body", "Hello"));
		idle();
		CommunicationControl.RequestedSMS sms = mCommunicationControl.GetRequestedSMS();
		assertEquals("3255501", sms.phoneNumber);
		assertEquals("Hello", sms.message);
		assertEquals("MV_Settings", mActivity.getTabHost().getCurrentTabTag());
	}

	@Test
	public void smsLinkAtColdStartIsPostponedUntilLoggedOn()
	{
		// Uses the sms: scheme, while the earlier test uses smsto:, so both schemes are exercised.
		launch(link(Intent.ACTION_SENDTO, "sms:3255501"));
		assertFalse(mCommunicationControl.CheckSMSRequested());
		idle();
		assertEquals("3255501", mCommunicationControl.GetRequestedSMS().phoneNumber);
	}

	@Test
	public void contactRowStartsACallToItsNumber()
	{
		Robolectric.setupContentProvider(ContactsRowProvider.class, "test.contacts");
		launch(null);
		idle();
		mController.newIntent(link(Intent.ACTION_VIEW, "content://test.contacts/data/1"));
		idle();
		assertEquals("3255501", mCommunicationControl.GetRequestCallPhoneNumber());
	}

	@Test
	public void contactRowWithoutANumberStartsNoCall()
	{
		Robolectric.setupContentProvider(ContactsRowProvider.class, "test.contacts");
		launch(null);
		idle();
		// Built, not literal, as a database hands them out
		for (String sNumber : new String[] { new String("-1"), null })
		{
			// On each pass a "-1" or null number must leave no call requested and keep the
			// contacts tab current.
			ContactsRowProvider.sRow = new Object[] { new String("-1"), sNumber };
			mController.newIntent(link(Intent.ACTION_VIEW, "content://test.contacts/data/1"));
			idle();
			assertFalse(mCommunicationControl.CheckRequestCall());
			assertEquals("MV_Contacts", mActivity.getTabHost().getCurrentTabTag());
		}
		// Restores the shared static row so that later tests query the default number again.
		ContactsRowProvider.sRow = new Object[] { "MobileVoip", "3255501" };
	}

	@Test
	public void currentCallIsKeptAndBroadcastWhenItStartsAndEnds()
	{
		launch(null);
		// No idle is needed here: the call state is checked right after StartCall and StopCall.
		// The sent broadcasts are then read from the shadow application's record.
		mCommunicationControl.StartCall("3255501", null);
		assertTrue(mCommunicationControl.IsACallInProgress());
		mCommunicationControl.StopCall();
		assertFalse(mCommunicationControl.IsACallInProgress());
		List<Integer> states = new ArrayList<Integer>();
		for (Intent intent : shadowOf(mActivity.getApplication()).getBroadcastIntents())
		{
			if (intent.getAction().equals(CommunicationControl.BROADCASTID_CURRENT_CALLSTATE))
			{
				assertEquals("3255501", intent.getStringExtra(CommunicationControl.VALUE_CURRENT_PHONENUMBER));
				assertEquals(CommunicationControl.ECallType.VoIPOut.getId(), intent.getIntExtra(CommunicationControl.VALUE_CURRENT_CALLTYPE, -1));
				states.add(intent.getIntExtra(CommunicationControl.VALUE_CURRENT_CALLSTATE, -1));
			}
		}
		// Exactly two broadcasts are expected, Dialing and then Ended, each with the number and
		// the VoIPOut call type.
		assertEquals(java.util.Arrays.asList(CommunicationControl.ECallState.Dialing.getId(), CommunicationControl.ECallState.Ended.getId()), states);
	}

	@Test
	public void smsInfoCountsOnePartThenPartsOf153()
	{
		// Built with a null argument, so SmsInfo must work without it.
		AppCommunicationControl communicationControl = new AppCommunicationControl(null);
		CommunicationControl.SmsInfo info = new CommunicationControl.SmsInfo();
		communicationControl.SmsInfo("Hello", 5, info);
		assertEquals(1, info.CurrentPartCount);
		assertEquals(160, info.MaxCharacterCount);
		String sText = new String(new char[307]).replace('\0', 'a');
		// 307 characters exceed the single 160-character part, so parts of 153 are counted:
		// ceil(307 / 153) = 3 parts, and 3 × 153 = 459 virtual characters.
		communicationControl.SmsInfo(sText, 307, info);
		assertEquals(307, info.CurrentCharacterCount);
		assertEquals(3, info.CurrentPartCount);
		assertEquals(459, info.VirtualCharacterCountForCurrentPartCount);
	}

	@Test
	public void idEnumsThrowOnAnUnknownId()
	{
		try
		{
			// Inside each try, the AssertionError naming the enum fires only if parse returns
			// instead of throwing InvalidParameterException.
			CommunicationControl.ECallType.parse(4);
			throw new AssertionError("ECallType");
		}
		catch (InvalidParameterException e)
		{
		}
		try
		{
			CommunicationControl.ECallState.parse(5);
			throw new AssertionError("ECallState");
		}
		catch (InvalidParameterException e)
		{
		}
		try
		{
			CommunicationControl.EP2PState.parse(6);
			throw new AssertionError("EP2PState");
		}
		catch (InvalidParameterException e)
		{
		}
	}
}
