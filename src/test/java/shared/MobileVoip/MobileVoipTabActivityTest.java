/*
 * Exercises the tab launcher end to end under Robolectric. Launching runs the VoIP base, logs the
 * user on, and builds five tabs and a title bar. Calls then made on the application's UserControl,
 * TabControl and CommunicationControl must show up in the views once the main looper is idled. The
 * tests cover search, the Settings tab marker, toasts, custom and plain alerts, a list dialog, the
 * title bar, tab enabling and visibility, redirections and requests, the options menu, and
 * restoring the current tab.
 */
package shared.MobileVoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zencaller.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import JavaVoipCommonCodebaseItf.UserAccount.IUserAccount;

@RunWith(RobolectricTestRunner.class)
public class MobileVoipTabActivityTest
{
	/** Launcher that records search requests, which Robolectric does not show */
	public static class SearchRecordingTabActivity extends MobileVoipTabActivity
	{
		/**
		 * Set only by the overridden onSearchRequested, so the test can see that the start-search
		 * broadcast reached it.
		 */
		boolean mSearchRequested = false;

		@Override
		public boolean onSearchRequested()
		{
			mSearchRequested = true;
			return true;
		}
	}

	private ActivityController<? extends MobileVoipTabActivity> mController;
	private MobileVoipTabActivity mActivity;
	private MobileApplication mApplication;

	private void launch(Class<? extends MobileVoipTabActivity> activityClass)
	{
		// setup runs create, start and resume. The idle that follows lets logon complete before a
		// test acts.
		mController = Robolectric.buildActivity(activityClass).setup();
		mActivity = mController.get();
		mApplication = (MobileApplication) mActivity.getApplication();
		idle();
	}

	private void launch()
	{
		launch(MobileVoipTabActivity.class);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String currentTab()
	{
		return mActivity.getTabHost().getCurrentTabTag();
	}

	private TextView tabLabel(TabControl.ETab eTab)
	{
		// The label is found through the spec registered under the enum's name, which is also the
		// tag that currentTab returns.
		return (TextView) shadowOf(shadowOf(mActivity.getTabHost()).getSpecByTag(eTab.name())).getIndicatorAsView();
	}

	private TextView text(int iId)
	{
		return (TextView) mActivity.findViewById(iId);
	}

	@Test
	public void startRunsTheBaseLogsOnAndShowsFiveTabsAndTheTitleBar()
	{
		launch();
		assertEquals(VCCBControl.EVCCBState.Started, mApplication.mVCCBControl.GetVCCBState());
		List<Integer> states = new ArrayList<Integer>();
		for (Intent intent : shadowOf(mApplication).getBroadcastIntents())
		{
			if (intent.getAction().equals("com.zencaller.Value.VCCB_STATE"))
			{
				states.add(intent.getIntExtra("com.zencaller.Value.CURRENT_STATE", -1));
			}
		}
		// The list must be exactly [1, 2], Starting then Started, with no other VCCB_STATE
		// broadcast.
		assertEquals(java.util.Arrays.asList(1, 2), states);
		// Starting is expected to leave exactly two events of type Application in the event
		// database.
		Cursor cursor = EventDbs.instance.getReadableDatabase().rawQuery("SELECT text FROM events WHERE type = ?", new String[] { "Application" });
		assertEquals(2, cursor.getCount());
		cursor.close();
		assertEquals(IUserAccount.UserState.LoggedOn, mApplication.mUserControl.GetCurrentUserState());
		// Every id from 0 up to MV_Settings's id must parse back to an ETab that has a label.
		for (int iTab = 0; iTab <= TabControl.ETab.MV_Settings.getId(); iTab++)
		{
			assertNotNull(tabLabel(TabControl.ETab.parse(iTab)));
		}
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.TitleBar).getVisibility());
		assertEquals("MobileVoip", text(R.id.TitleBarTitleText).getText().toString());
	}

	@Test
	public void searchIntentStoresTheQueryAndStartSearchOpensSearch()
	{
		launch(SearchRecordingTabActivity.class);
		mController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "anna"));
		assertEquals("anna", mApplication.mPhoneDataControl.GetSearchQuery());
		mActivity.sendBroadcast(new Intent("com.zencaller.START_SEARCH"));
		idle();
		assertTrue(((SearchRecordingTabActivity) mActivity).mSearchRequested);
	}

	@Test
	public void userStateMarksTheSettingsTab()
	{
		launch();
		assertEquals("Settings", tabLabel(TabControl.ETab.MV_Settings).getText().toString());
		mApplication.mUserControl.UserStateChanged(IUserAccount.UserState.LoggedOnFailed);
		idle();
		// A failed logon appends " (!)" to the Settings label.
		assertEquals("Settings (!)", tabLabel(TabControl.ETab.MV_Settings).getText().toString());
	}

	@Test
	public void popupToastIsShown()
	{
		launch();
		mApplication.mUserControl.PopupToast("Credit added", Toast.LENGTH_SHORT);
		idle();
		assertEquals("Credit added", ShadowToast.getTextOfLatestToast());
	}

	private UserControl.Alert alert(final List<String> clicks)
	{
		// Only the positive button is given, and the custom dialog is expected to hide the
		// negative one.
		UserControl.Alert alert = new UserControl.Alert();
		alert.Title = "Low credit";
		alert.Message = "Top up?";
		alert.PositiveButton = new UserControl.AlertButton();
		alert.PositiveButton.Title = "Yes";
		alert.PositiveButton.Listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clicks.add("Yes");
			}
		};
		return alert;
	}

	@Test
	public void alertShowsTheCustomDialogWhenAllowedAndRunsItsButton()
	{
		launch();
		List<String> clicks = new ArrayList<String>();
		mApplication.mUserControl.ShowAlert(alert(clicks));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Top up?", ((TextView) dialog.findViewById(R.id.CustomDialog_Message)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.CustomDialog_NegativeButton).getVisibility());
		dialog.findViewById(R.id.CustomDialog_PositiveButton).performClick();
		assertEquals(1, clicks.size());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alertShowsAPlainDialogWhenTheCustomDialogIsNotAllowed()
	{
		launch();
		// Replacing the application's PermissionControl with one built from no permissions makes
		// ShowAlert fall back to a plain AlertDialog titled from Alert.Title.
		mApplication.mPermissionControl = new PermissionControl(new String[0]);
		List<String> clicks = new ArrayList<String>();
		mApplication.mUserControl.ShowAlert(alert(clicks));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Low credit", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, clicks.size());
	}

	@Test
	public void listViewDialogRunsTheListenerAndCloses()
	{
		launch();
		final List<Integer> clicks = new ArrayList<Integer>();
		UserControl.Alert_ListView alert = new UserControl.Alert_ListView();
		alert.Title = "Numbers";
		alert.Adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, new String[] { "111", "222" });
		alert.Listner = new android.widget.AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int iPosition, long lId)
			{
				clicks.add(iPosition);
			}
		};
		mApplication.mUserControl.ShowAlert_ListView(alert);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Numbers", ((TextView) dialog.findViewById(R.id.CustomDialog_Title)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.CustomDialog_Listview);
		// Clicking position 1 must pass 1 to the listener and close the dialog.
		list.performItemClick(null, 1, 1);
		assertEquals(java.util.Arrays.asList(1), clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void titleBarShowsTitleMainHandlerExtraTextAndLowCredit()
	{
		launch();
		final List<String> clicks = new ArrayList<String>();
		TabControl.TitleBar titleBar = new TabControl.TitleBar();
		titleBar.Title = new TabControl.TitleBarTitle();
		titleBar.Title.TitleText = "Contacts";
		titleBar.Main = new TabControl.TitleBarElement();
		titleBar.Main.Icon = TabControl.ETitleBarIcon.Logo;
		titleBar.Main.Handler = new TabControl.TitleBarHandler()
		{
			@Override
			public boolean onClicked()
			{
				clicks.add("main");
				return true;
			}
		};
		titleBar.Extra = new TabControl.TitleBarExtra();
		titleBar.Extra.ExtraText = "Edit";
		mApplication.mTabControl.SetTitleBar(titleBar);
		idle();
		assertEquals("Contacts", text(R.id.TitleBarTitleText).getText().toString());
		assertEquals("Edit", text(R.id.TitleBarExtraText).getText().toString());
		// ExtraText is set but no extra icon is given, so the icon view is expected to be GONE.
		assertEquals(View.GONE, mActivity.findViewById(R.id.TitleBarExtraIcon).getVisibility());
		mActivity.findViewById(R.id.TitleBarMainIcon).performClick();
		assertEquals(1, clicks.size());
		// After the click, which the handler answers with true, the main element's state is
		// expected to be Active.
		assertEquals(TabControl.BarElementState.Active, mApplication.mTabControl.GetTitleBar().Main.State);

		// The same TitleBar object is reused: with Extra removed and Credit added, the extra text
		// slot shows the credit. It is red because BalanceTooLow is set.
		titleBar.Extra = null;
		titleBar.Credit = new TabControl.TitleBarCredit();
		titleBar.Credit.FormattedCredit = "0.05";
		titleBar.Credit.BalanceTooLow = true;
		mApplication.mTabControl.SetTitleBar(titleBar);
		idle();
		assertEquals("0.05", text(R.id.TitleBarExtraText).getText().toString());
		assertEquals(Color.RED, text(R.id.TitleBarExtraText).getCurrentTextColor());
	}

	@Test
	public void tabsFollowStateVisibilityHiddenScreenAndUiState()
	{
		launch();
		// Index 1 is MV_History, so only History is disabled. The first argument selects MV_SMS as
		// the current tab.
		boolean[] enabled = { true, false, true, true, true };
		mApplication.mTabControl.SetTabsState(TabControl.ETab.MV_SMS.getId(), enabled);
		idle();
		assertEquals("MV_SMS", currentTab());
		assertFalse(tabLabel(TabControl.ETab.MV_History).isEnabled());
		// Asking for the disabled History tab leaves MV_SMS current.
		mApplication.mTabControl.SetTabsState(TabControl.ETab.MV_History.getId(), enabled);
		idle();
		assertEquals("MV_SMS", currentTab());

		// The shared EnabledTabs array is edited in place, and the UI_STATE broadcast is sent so
		// that History is enabled once the looper runs.
		mApplication.mTabControl.GetTabState().EnabledTabs[1] = true;
		mActivity.sendBroadcast(new Intent("com.zencaller.BroadCastId.UI_STATE"));
		// With tabs hidden the widget is expected to be GONE, while screen-off makes the tab
		// content INVISIBLE.
		mApplication.mTabControl.SetShowTabs(false);
		mApplication.mTabControl.SetScreenOff(true);
		idle();
		assertTrue(tabLabel(TabControl.ETab.MV_History).isEnabled());
		assertEquals(View.GONE, mActivity.getTabWidget().getVisibility());
		assertEquals(View.INVISIBLE, mActivity.findViewById(android.R.id.tabcontent).getVisibility());
	}

	@Test
	public void redirectionsAndRequestsSwitchTabs()
	{
		launch();
		// History is disabled by this state, yet TryToSwitchToTab must still open it.
		mApplication.mTabControl.SetTabsState(-1, new boolean[] { true, false, true, true, true });
		mApplication.mTabControl.TryToSwitchToTab(TabControl.ETab.MV_History);
		idle();
		assertEquals("MV_History", currentTab());
		mApplication.mCommunicationControl.StartAnyTypeCall("123");
		idle();
		assertEquals("MV_Call", currentTab());
		// An SMS request broadcast naming the contacts tab group as its parent is expected to open
		// MV_Contacts. An SMS requested through CommunicationControl opens MV_Settings.
		mActivity.sendBroadcast(new Intent(CommunicationControl.BROADCAST_SMS_REQUESTED).putExtra("ParentTabActivity", "x.TabGroupContactsActivity"));
		idle();
		assertEquals("MV_Contacts", currentTab());
		mApplication.mCommunicationControl.RequestSMS(new CommunicationControl.RequestedSMS());
		idle();
		assertEquals("MV_Settings", currentTab());
	}

	@Test
	public void menuSettingsOpensTheSettingsTabAndExitFinishes()
	{
		launch();
		shadowOf(mActivity).clickMenuItem(R.id.MenuSettings);
		idle();
		assertEquals("MV_Settings", currentTab());
		shadowOf(mActivity).clickMenuItem(R.id.MenuExit);
		idle();
		// Exit stops the VoIP base as well as finishing the activity.
		assertEquals(VCCBControl.EVCCBState.Stopped, mApplication.mVCCBControl.GetVCCBState());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void currentTabIsRestoredOnStart()
	{
		launch();
		mActivity.getTabHost().setCurrentTab(TabControl.ETab.MV_SMS.getId());
		mController.pause().stop();
		// The tab is changed while the activity is stopped, and restart must bring back MV_SMS,
		// the tab that was current at stop.
		mActivity.getTabHost().setCurrentTab(0);
		mController.restart();
		assertEquals("MV_SMS", currentTab());
	}
}
