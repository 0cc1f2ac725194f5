package shared.MobileVoip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zencaller.R;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * State of the tab screen: tabs, redirections, title bar, visibility and saved screen states.
 * Each change is broadcast to the screen.
 */
public class TabControl
{
	/**
	 * The MV_ ids are the tab indexes of the launcher; Settings is the settings screen, shown in
	 * the settings tab.
	 */
	public enum ETab
	{
		/**
		 * Ids 0 to 4 are the launcher's tab indexes; Settings (5) is no tab.
		 */
		MV_Contacts(0),
		MV_History(1),
		MV_Call(2),
		MV_SMS(3),
		MV_Settings(4),
		Settings(5);
		
		private final int id;
	    
	    ETab(int id) { this.id = id; }
	    public int getId() { return id; }

	    /**
	     * Throws InvalidParameterException for any id outside 0 to 5.
	     */
	    public static ETab parse(int id) {
	    	ETab eResult = null; // Default
	        switch (id) {
	            case 0: eResult = MV_Contacts; break;
	            case 1: eResult = MV_History; break;
	            case 2: eResult = MV_Call; break;
	            case 3: eResult = MV_SMS; break;
	            case 4: eResult = MV_Settings; break;
	            case 5: eResult = Settings; break;
	            default:throw new InvalidParameterException();
	        }
	        return eResult;
	    }
	}

	public enum ETitleBarIcon
	{
		None,
		Logo
	}

	public enum BarElementState
	{
		Inactive,
		Active
	}

	/** Handles a click on a title bar element; true makes the element active */
	public interface TitleBarHandler
	{
		boolean onClicked();
	}

	/** A request to switch to a tab, kept under the tab's redirection action */
	public static class Redirection
	{
	}

	public static class TitleBarTitle
	{
		public String TitleText;
	}

	public static class TitleBarElement
	{
		public ETitleBarIcon Icon = ETitleBarIcon.None;
		public BarElementState State = BarElementState.Inactive;
		public TitleBarHandler Handler;
	}

	/** Extra element: an icon, or its text when the icon is None */
	public static class TitleBarExtra extends TitleBarElement
	{
		public String ExtraText;
	}

	public static class TitleBarCredit
	{
		public String FormattedCredit;
		public boolean BalanceTooLow;
		public TitleBarHandler Handler;
	}

	/** The title bar; Credit is shown when there is no Extra */
	public static class TitleBar
	{
		public TitleBarTitle Title;
		public TitleBarElement Main;
		public TitleBarExtra Extra;
		public TitleBarCredit Credit;
	}

	/** The enabled tabs, by tab index */
	public static class TabState
	{
		public boolean[] EnabledTabs;
	}

	private final Context mContext;
	private final HashMap<String, Redirection> mRedirections = new HashMap<String, Redirection>();
	private final HashMap<Class<?>, Bundle> mBundles = new HashMap<Class<?>, Bundle>();
	private TitleBar mTitleBar = new TitleBar();
	private final TabState mTabState = new TabState();
	private boolean mScreenOff = false;
	private boolean mShowTabs = true;

	public TabControl(Context context)
	{
		mContext = context;
		mTitleBar.Main = new TitleBarElement();
		mTitleBar.Main.Icon = ETitleBarIcon.Logo;
		// Five entries, for ids 0 to 4; Settings has none.
		mTabState.EnabledTabs = new boolean[ETab.MV_Settings.getId() + 1];
		Arrays.fill(mTabState.EnabledTabs, true);
	}

	/** Keeps a redirection to the tab and asks the screen to follow it */
	public synchronized void TryToSwitchToTab(ETab eTab)
	{
		// One redirection per action: requests for a tab made before the screen takes one collapse
		// into one.
		mRedirections.put(redirectionAction(eTab), new Redirection());
		// The broadcast names no tab; the screen asks GetRedirection for each action.
		mContext.sendBroadcast(new Intent("com.zencaller.REDIRECTION"));
	}

	public void TryToSwitchToDailer()
	{
		TryToSwitchToTab(ETab.MV_Call);
	}

	/** Hands the redirection of the action out once; null when there is none */
	public synchronized Redirection GetRedirection(String sAction)
	{
		// remove hands each redirection out once.
		return mRedirections.remove(sAction);
	}

	private static String redirectionAction(ETab eTab)
	{
		switch (eTab)
		{
			case MV_Call: return "com.zencaller.REDIRECT.CALL";
			case MV_History: return "com.zencaller.REDIRECT.HISTORY";
			case MV_Contacts: return "com.zencaller.REDIRECT.CONTACTS";
			case MV_SMS: return "com.zencaller.REDIRECT.SMS";
			// MV_Settings and Settings share the settings action.
			default: return "com.zencaller.REDIRECT.SETTINGS";
		}
	}

	public TitleBar GetTitleBar()
	{
		return mTitleBar;
	}

	public void SetTitleBar(TitleBar titleBar)
	{
		mTitleBar = titleBar;
		mContext.sendBroadcast(new Intent("com.zencaller.TITLEBAR_UPDATE"));
	}

	public void SetMainState(BarElementState eState)
	{
		// Main is set by the constructor; a title bar passed to SetTitleBar without Main makes
		// this throw.
		mTitleBar.Main.State = eState;
		SetTitleBar(mTitleBar);
	}

	public void SetExtraState(BarElementState eState)
	{
		// Extra stays null until a title bar with an Extra is set; until then this throws.
		mTitleBar.Extra.State = eState;
		SetTitleBar(mTitleBar);
	}

	/** The drawable of a title bar icon in a state; 0 for None */
	public int GetTitleBarResource(ETitleBarIcon eIcon, BarElementState eState)
	{
		if (eIcon == ETitleBarIcon.None)
		{
			return 0;
		}
		// Logo is the only icon besides None.
		return (eState == BarElementState.Active) ? R.drawable.logo_active : R.drawable.logo_inactive;
	}

	public void SaveBundle(Class<?> owner, Bundle bundle)
	{
		// One bundle per class; a later save replaces it. Bundles are kept in memory only.
		mBundles.put(owner, bundle);
	}

	public Bundle GetBundle(Class<?> owner)
	{
		return mBundles.get(owner);
	}

	public boolean isScreenOff()
	{
		return mScreenOff;
	}

	public void SetScreenOff(boolean bScreenOff)
	{
		mScreenOff = bScreenOff;
		mContext.sendBroadcast(new Intent("com.zencaller.HIDE_SCREEN"));
	}

	public boolean ShowTabs()
	{
		return mShowTabs;
	}

	public void SetShowTabs(boolean bShowTabs)
	{
		mShowTabs = bShowTabs;
		mContext.sendBroadcast(new Intent("com.zencaller.TABS_VISIBLE"));
	}

	public TabState GetTabState()
	{
		return mTabState;
	}

	/** Stores the enabled tabs and asks the screen to show them and the current tab (-1: keep) */
	public void SetTabsState(int iCurrentTab, boolean[] enabledTabs)
	{
		// The array is kept, not copied, and the launcher holds it too; later changes by the
		// caller show there.
		mTabState.EnabledTabs = enabledTabs;
		Intent iIntent = new Intent("finarae.MobileVoip.Value.TABS_STATE");
		iIntent.putExtra("finarae.MobileVoip.Value.CURRENT_TAB", iCurrentTab);
		iIntent.putExtra("finarae.MobileVoip.Value.TABS_STATE", enabledTabs);
		mContext.sendBroadcast(iIntent);
	}

	public int GetNumpadMenuId()
	{
		return R.menu.numpad;
	}

	public int GetSettingsMenuOptionId()
	{
		return R.id.MenuSettings;
	}

	public int GetExitMenuOptionId()
	{
		return R.id.MenuExit;
	}
}
