/*
 * Builds the launcher's tabs from the tab_names array: the call tab hosts InCallActivity, and
 * every other tab shows its own name as plain text. The label views and an enabled-tab array are
 * kept so that tab switches can be gated. The array starts as TabControl's tab state and is
 * replaced whenever enableTabs runs, from UIStateChanged or restoreTabState. Unless forced,
 * setCurrentTab switches only to enabled tabs, and the settings screen is mapped onto the settings
 * tab.
 */
package shared.MobileVoip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zencaller.R;

/**
 * The launcher: the title bar above five tabs, in the order of TabControl.ETab.
 */
public class MobileVoipTabActivity extends MobileApplicationTabActivity
{
	/** The tab label views, by tab index */
	private TextView[] mTabLabels;

	/** The enabled tabs, by tab index */
	private boolean[] mEnabledTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		buildTabs();
	}

	@Override
	protected void buildTabs()
	{
		final String[] tabNames = getResources().getStringArray(R.array.tab_names);
		TabHost tabHost = getTabHost();
		mTabLabels = new TextView[tabNames.length];
		// The field refers to TabControl's array rather than a copy, so a new array stored by
		// SetTabsState reaches this field only through enableTabs.
		mEnabledTabs = mApplication.mTabControl.GetTabState().EnabledTabs;
		// ETab.parse throws for any index above 5, so tab_names may hold at most six names.
		for (int iTab = 0; iTab < tabNames.length; iTab++)
		{
			mTabLabels[iTab] = new TextView(this);
			mTabLabels[iTab].setText(tabNames[iTab]);
			// The tab's tag is its ETab name; for example, index 2 becomes "MV_Call".
			TabHost.TabSpec spec = tabHost.newTabSpec(TabControl.ETab.parse(iTab).name()).setIndicator(mTabLabels[iTab]);
			if (iTab == TabControl.ETab.MV_Call.getId())
			{
				spec.setContent(new Intent(this, InCallActivity.class));
			}
			else
			{
				final String sName = tabNames[iTab];
				spec.setContent(new TabHost.TabContentFactory()
				{
					@Override
					public View createTabContent(String tag)
					{
						TextView content = new TextView(MobileVoipTabActivity.this);
						content.setText(sName);
						return content;
					}
				});
			}
			tabHost.addTab(spec);
		}
	}

	/** Shows the tab; a disabled tab only when forced */
	@Override
	protected void setCurrentTab(TabControl.ETab tab, boolean force)
	{
		// Settings (id 5) has no tab of its own. For example, setCurrentTab(Settings, false) shows
		// index 4 only when mEnabledTabs[4] is true.
		int iIndex = (tab == TabControl.ETab.Settings) ? TabControl.ETab.MV_Settings.getId() : tab.getId();
		if (force || mEnabledTabs[iIndex])
		{
			getTabHost().setCurrentTab(iIndex);
		}
	}

	@Override
	protected void enableTabs(boolean[] enabledTabs)
	{
		mEnabledTabs = enabledTabs;
		// The loop runs once per label, so the given array needs an entry for each tab.
		for (int iTab = 0; iTab < mTabLabels.length; iTab++)
		{
			mTabLabels[iTab].setEnabled(enabledTabs[iTab]);
		}
	}

	@Override
	protected void restoreTabState(int index, TabControl.TabState tabState)
	{
		enableTabs(tabState.EnabledTabs);
		// Unlike setCurrentTab, restoring selects the index without checking whether that tab is
		// enabled.
		getTabHost().setCurrentTab(index);
	}

	@Override
	public void UIStateChanged()
	{
		enableTabs(mApplication.mTabControl.GetTabState().EnabledTabs);
	}

	@Override
	protected void setTabsVisibility(boolean tabsVisible)
	{
		getTabWidget().setVisibility(tabsVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onHideScreen(boolean hidden)
	{
		findViewById(android.R.id.tabcontent).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	/** Marks the settings tab's label with the hint */
	@Override
	protected void onHintSettingsTabs(EHint hint)
	{
		int iSettings = TabControl.ETab.MV_Settings.getId();
		String sName = getResources().getStringArray(R.array.tab_names)[iSettings];
		// hint_marks is indexed by the EHint ordinal, so it needs one mark per constant in
		// declaration order. The label is rebuilt from the plain name each time, so marks do not
		// pile up.
		String sMark = getResources().getStringArray(R.array.hint_marks)[hint.ordinal()];
		mTabLabels[iSettings].setText(sName + sMark);
	}
}
