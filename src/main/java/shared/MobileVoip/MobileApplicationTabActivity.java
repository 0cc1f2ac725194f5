/*
 * Base tab screen that turns incoming platform intents into calls, SMS, searches and tab switches,
 * and reacts to application broadcasts by redrawing its title bar, showing toasts and dialogs, and
 * switching or enabling tabs. onCreate starts the application, registers the broadcast handlers
 * added in onSetupReceivers and then checks the launching intent; onNewIntent repeats the intent
 * checks for each later intent. A call or SMS requested while the user is not logged on is held in
 * a single slot behind a progress dialog. It is sent when a CURRENT_USER_STATE broadcast reports
 * LoggedOn, or dropped if the user cancels the dialog. Several reads of shared application state
 * are wrapped in CLock myLock/myUnlock pairs, and onStart and onResume do their work only while
 * checkVCCBState reports a state other than Stopping or Stopped.
 */
package shared.MobileVoip;

import JavaVoipCommonCodebaseItf.CLock;
import JavaVoipCommonCodebaseItf.UserAccount.IUserAccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zencaller.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Base tab activity of the application.
 * <p>
 * Handles the incoming call, SMS, search and contact intents, the title bar, popup toasts and
 * alert dialogs, and keeps calls and SMS postponed until the user is logged on.
 */

abstract public class MobileApplicationTabActivity extends TabActivity
{
	/**
	 * The value is kept in mCurrentHint and chosen from the current user state by
	 * updateSettingsHint; subclasses learn of changes through onHintSettingsTabs.
	 */
	public enum EHint
	{
		/** No Hint is displayed */
		none,
		
		/** User must do some action (for example: the user is not logged on) */
		userActionNeeded,
		
		/** An application process busy (for example: trying to logon) */
		processBusy
	}
	
	/** The owning application */
	protected MobileApplication mApplication;
	
	/** Receiver dispatching the subscribed broadcasts */
	protected MobileApplicationBroadcastReceiver mBroadcastReceiver;
	
	/** TRUE, if the mBroadcastReceivers registered with receivers */
	private boolean mReceiversRegistered;
	
	/** Dummy listener to be used in titlebar setup when no handler is available */ 
	private View.OnClickListener mDummyClickListener;
	
	/** TitleBar layout */
	private RelativeLayout mTitleBarLayout;

	/** TitleBar Main icon */
	private ImageView mTitleBarMainIcon;

	/** TitleBar Extra text */
	private TextView mTitleBarExtraText;

	/** TitleBar Extra icon */
	private ImageView mTitleBarExtraIcon;

	/** TitleBar Title(center string) text */
	private TextView mTitleBarTitleText;

	/** HorizontalScrollView holding the title text */
	private HorizontalScrollView mTitleBarTitleScrollView;
	
	/** A hint that is displayed to the user in the settings tab */
	private EHint mCurrentHint = EHint.none;
	
	/** Current Main listener */
	private View.OnClickListener mCurrentMainListener = null;
	
	/** Current Extra listener */
	private View.OnClickListener mCurrentExtraListener = null;
	
	/** Progress dialog shown while a call or SMS is postponed */
	private ProgressDialog progressBarVerification;
	
	/** Postponed Call */
	private String mPostponedCall = null;
	
	/** Postponed SMS */
	private CommunicationControl.RequestedSMS postponedSMS = null;
	
	
	/**
	 * Runs before onCreate, so mApplication is still null here; only objects that need no
	 * application state are built.
	 */
	public MobileApplicationTabActivity()
	{
		// The receiver is created once per activity and is registered and unregistered several
		// times over the lifecycle, with mReceiversRegistered tracking which state it is in.
		mBroadcastReceiver = new MobileApplicationBroadcastReceiver(this);
		mCurrentHint = EHint.none;
		mReceiversRegistered = false;
		// A no-op listener is installed on title bar views that have no handler, so a handler set
		// by an earlier title bar update no longer fires after the bar changes.
		mDummyClickListener = new View.OnClickListener() 
		{
			public void onClick(View v)
			{	
			}
		};		
		mCurrentMainListener = null;
		mCurrentExtraListener = null;		
		mPostponedCall = null;
	}

	/**
	 * Stores the hint and calls the onHintSettingsTabs hook only when the value differs from the
	 * stored one, so repeated user-state updates with the same result do not redraw the hint;
	 * returns whether it changed.
	 */
	private boolean checkHint(EHint hint)
	{
		boolean hintChanged = false;
		if (mCurrentHint != hint)
		{
			mCurrentHint = hint;
			onHintSettingsTabs(mCurrentHint);
			hintChanged = true;
		}
		return hintChanged;
	}

	public abstract void UIStateChanged();

	/**
	 * A postponed call is waiting exactly when mPostponedCall is non-null;
	 * continuePostponedAnyTypeCall and the dialog's cancel handler both reset it to null.
	 */
	private boolean isPostponendCallWaiting()
	{
		return (mPostponedCall != null);
	}

	private boolean isPostponedSMSWaiting()
	{
		return (postponedSMS != null);
	}

	private void startAnyTypeCall(String phoneNumber)
	{
		mApplication.mCommunicationControl.StartAnyTypeCall(phoneNumber);
	}

	private void sendSMS(CommunicationControl.RequestedSMS sms)
	{
		mApplication.mCommunicationControl.RequestSMS(sms);
	}

	/**
	 * The progress dialog is shown before the SMS is stored; a second postponed SMS replaces the
	 * first because there is only one slot.
	 */
	private void postponeSMS(CommunicationControl.RequestedSMS sms)
	{
		showProgress
		(
				getResources().getString(R.string.MobileApplicationTabActivity_PostPoneSMSTitle),
				String.format(getResources().getString(R.string.MobileApplicationTabActivity_PostPoneSMSMessage), getResources().getString(R.string.hello), sms.phoneNumber)
		);
		postponedSMS = sms;
	}

	/**
	 * As with SMS, only one call can wait: a new number overwrites any earlier postponed number,
	 * and the shared progress dialog's message is replaced.
	 */
	private void startPostponedAnyTypeCall(String phoneNumber)
	{
		Debug.Trace(this, "startPostponedAnyTypeCall - phoneNumber='%s'", phoneNumber);
		showProgress
		(
				getResources().getString(R.string.MobileApplicationTabActivity_PostPoneCallTitle),
				String.format(getResources().getString(R.string.MobileApplicationTabActivity_PostPoneCallMessage), getResources().getString(R.string.hello), phoneNumber)
		);
		mPostponedCall = phoneNumber;
	}
	
	/**
	 * Called from the CURRENT_USER_STATE handler once the user is LoggedOn; the dialog is cleared
	 * before the call starts, and the slot is emptied afterwards.
	 */
	private void continuePostponedAnyTypeCall()
	{
		clearProgress();
		startAnyTypeCall(mPostponedCall);
		mPostponedCall = null;
	}
	
	private void continuePostponedSMS()
	{
		clearProgress();
		sendSMS(postponedSMS);
		postponedSMS = null;
	}
	
	/**
	 * Dismisses only if the dialog is still showing and always drops the reference, so the next
	 * showProgress builds a fresh dialog.
	 */
	private void clearProgress()
	{
        if (progressBarVerification != null)
        {
            if (progressBarVerification.isShowing())
            {
            	progressBarVerification.dismiss();
            }
            progressBarVerification = null;
        }
	}
	
	/**
	 * One dialog serves both a postponed call and a postponed SMS: it is created only when none
	 * exists, and later calls reuse it and just replace its message.
	 */
	private void showProgress(String title, String info)
	{
        if (progressBarVerification == null)
        {
        	// The two true flags make the dialog indeterminate and cancelable, so the back key
        	// reaches the cancel listener below.
        	progressBarVerification = ProgressDialog.show(
        			MobileApplicationTabActivity.this,
    				title, info,
    				true, true,
                    new DialogInterface.OnCancelListener() 
                    {
    					@Override
    					public void onCancel(DialogInterface dialog)
    					{
    						// The toast is picked from what is pending: both items, only the SMS,
    						// or otherwise the call message (this last branch also covers the case
    						// where nothing is pending).
    						if((postponedSMS != null) && (mPostponedCall != null))
    						{
    							mApplication.mUserControl.PopupToast(getResources().getString(R.string.MobileApplicationTabActivity_OnCancelMessageSMSAndCall), Toast.LENGTH_LONG);
    						}
    						else if((postponedSMS != null) && (mPostponedCall == null))
    						{
    							mApplication.mUserControl.PopupToast(getResources().getString(R.string.MobileApplicationTabActivity_OnCancelMessageSMS), Toast.LENGTH_LONG);
    						}
    						else
    						{
    							mApplication.mUserControl.PopupToast(getResources().getString(R.string.MobileApplicationTabActivity_OnCancelMessageCall), Toast.LENGTH_LONG);
    						}
    						// Cancelling drops both pending items and the dialog reference, so a
    						// later LoggedOn broadcast sends nothing.
    						postponedSMS = null;
    						mPostponedCall = null;
    						progressBarVerification = null;
    					}
                    });
        	
        }
    	// Re-shows a reused dialog that is no longer showing, then updates the text so it always
    	// describes the latest postponed item.
    	if(!progressBarVerification.isShowing())
    	{
    		progressBarVerification.show();
    	}
      	progressBarVerification.setMessage(info);		
	}

	/**
	 * Dialog currently shown for an alert or list view broadcast.
	 */
	private AlertDialog mAlertDialog;

	
	
	
	/** Builds the tabs. */
	abstract protected void buildTabs();

	/** Update the visibility of the tabs */
	protected void setTabsVisibility(boolean tabsVisible)
	{
	};
	
	/** Set current tab */
	abstract protected void setCurrentTab(TabControl.ETab tab, boolean force);
	
	/**
	 * Receives the boolean array from a TABS_STATE broadcast, which may be null when the intent
	 * carries no such extra.
	 */
	abstract protected void enableTabs(boolean[] enabledTabs);
	
	/** Called when the screen is hidden or shown */
	protected void onHideScreen(boolean hidden)
	{
	};

	/**
	 * Hook called when the hint for the settings tab changes, depending on the
	 * logged on state of the user account.
	 * 
	 * @param hint
	 */
	protected void onHintSettingsTabs(EHint hint)
	{
	};

	/**
	 * Order matters: the application is started before the receivers are set up, and receivers are
	 * registered before the launching intent is checked, so a later LoggedOn broadcast can resume
	 * a call or SMS postponed by that check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Debug.Trace(this,"onCreated - savedInstanceState=%s", savedInstanceState);
		super.onCreate(savedInstanceState);
		mApplication = (MobileApplication)getApplication();
		mApplication.Start();
		onSetupReceivers(mBroadcastReceiver);
		mBroadcastReceiver.RegisterReceivers();
		mReceiversRegistered = true;
		// Unlike onNewIntent, the launching intent is not checked for a search request here.
		checkStartCallIntent(getIntent());
		checkSMSIntent(getIntent());
		checkAccountIntent(getIntent());
	}
	
	/**
	 * Handles a VIEW intent whose data URI points at a contact row: the first row of the query is
	 * read and its DATA3 column is used as the number to call.
	 */
	private void checkAccountIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if ((action.contentEquals(Intent.ACTION_VIEW)) && (intent.getData() != null))
				{
					Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
					if (cursor != null)
					{
						if (cursor.moveToNext())
						{
							String number = cursor.getString(cursor.getColumnIndex("DATA3"));
							String core = cursor.getString(cursor.getColumnIndex("DATA2"));
							// The row is accepted when DATA3 is non-null and not "-1", and DATA2
							// is either not "-1" or equal to the app name string.
							if(number != null && !number.equals("-1") && (!"-1".equals(core) || getResources().getString(R.string.app_name).equals(core)))
							{
								Debug.Trace(this, "CallIntent with number%s", number);					
								startIntendedAnyTypeCall(number);
							}
						}
					}
				}			
			}		
		}		
	}

	/**
	 * Restores the tab saved by onStop for this concrete class, but only while the application
	 * state allows the screen to run.
	 */
	@Override
	protected void onStart()
	{
		Debug.Trace(this, "onStart");
		super.onStart();

		if(checkVCCBState())
		{
			Bundle xstate = mApplication.mTabControl.GetBundle(this.getClass());
			if (xstate != null)
			{
				restoreVisibleState(xstate);
			}
		}		
	}

	@Override
	protected void onRestart()
	{
		Debug.Trace(this, "onRestart");
		super.onRestart();
	}
		
	/**
	 * Each time the screen comes to the front, receivers are re-registered if needed and the
	 * screen-off state, title bar, settings hint, pending redirections and tab visibility are
	 * brought in line with the application.
	 */
	@Override
    protected void onResume()
	{
		Debug.Trace(this, "onResume");		
		super.onResume();
		
		
		if(checkVCCBState())
		{
			if (!mReceiversRegistered)
			{
				mBroadcastReceiver.RegisterReceivers();
				mReceiversRegistered = true;
			}
			onHideScreen(mApplication.mTabControl.isScreenOff());
			onUpdateTitleBar();
			updateSettingsHint();
			checkRedirection();
	
			updateTabsVisibility();
		}		
	}
	
	private void updateTabsVisibility()
	{
		if (mApplication.mTabControl.ShowTabs())
		{
			setTabsVisibility(true);
		}
		else
		{
			setTabsVisibility(false);
		}		
	}
	

	@Override
    protected void onPause()
	{
		Debug.Trace(this, "onPause");		
		super.onPause();
	}

	/**
	 * The current tab is saved into TabControl keyed by the concrete class, so each subclass gets
	 * back its own tab in onStart.
	 */
	@Override
    protected void onStop()
	{
		Debug.Trace(this, "onStop");		
		super.onStop();
		Bundle xstate = new Bundle();
		saveVisibleState(xstate);
		mApplication.mTabControl.SaveBundle(this.getClass(), xstate);		
		
	}

	/**
	 * Unregisters only if still registered, since checkVCCBState may already have unregistered the
	 * receivers before finishing.
	 */
	@Override
	protected void onDestroy()
	{
		Debug.Trace(this,"onDestroy");
		super.onDestroy();
		if (mReceiversRegistered)
		{
			mBroadcastReceiver.UnregisterReceivers();
			mReceiversRegistered = false;
		}
	}
	
	protected void saveVisibleState(Bundle xstate)
	{
		xstate.putInt("currentTab", this.getTabHost().getCurrentTab());
	}

	/**
	 * Falls back to tab index 2 when the bundle holds no "currentTab" entry.
	 */
	protected void restoreVisibleState(Bundle xstate)
	{
		int tabIndex = xstate.getInt("currentTab", 2);
		restoreTabState(tabIndex);
	}
	
	/**
	 * Maps each broadcast action to a handler; subclasses may override to add their own, and every
	 * handler here calls back into this activity.
	 */
	protected void onSetupReceivers(BroadcastSubscription br)
	{
		br.Add
		(
				"com.zencaller.START_SEARCH",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{					
					@Override
					public void receive(Intent intent)
					{
						MobileApplicationTabActivity.this.onSearchRequested();
					}
				}
		);
		br.Add
		(
				"com.zencaller.TABS_VISIBLE",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						
						updateTabsVisibility();
					}
				}
		);
		br.Add
		(
				"finarae.MobileVoip.Value.TABS_STATE",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						// A missing extra gives -1, which leaves the current tab unchanged while
						// the enabled state of the tabs is still applied.
						int iCurrent = intent.getIntExtra("finarae.MobileVoip.Value.CURRENT_TAB", -1);
						Debug.Trace(this, "VALUE_CURRENT_TAB=%d", iCurrent);
						if (iCurrent > -1)
						{
							TabControl.ETab current = TabControl.ETab.parse(iCurrent);
							MobileApplicationTabActivity.this.setCurrentTab(current, false);
						}
									
						boolean[] enableds = intent.getBooleanArrayExtra("finarae.MobileVoip.Value.TABS_STATE");
						Debug.Trace(this, "BROADCASTID_TABS_STATE=%s", enableds);
						MobileApplicationTabActivity.this.enableTabs(enableds);
					}
				}
		);
		br.Add
		(
				"com.zencaller.BroadCastId.CURRENT_USER_STATE",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						// A missing extra gives 0, which is passed to UserState.parse like any
						// other value.
						int result = intent.getIntExtra("com.zencaller.Value.CURRENT_USER_STATE", 0);
						IUserAccount.UserState userState = IUserAccount.UserState.parse(result);
						if (userState == IUserAccount.UserState.LoggedOn)
						{
							// On LoggedOn a waiting call is started first, then a waiting SMS;
							// both can run for the same broadcast.
							if (MobileApplicationTabActivity.this.isPostponendCallWaiting())
							{
								Debug.Trace(this, "receive - Starting postponed call after user logged on");
								MobileApplicationTabActivity.this.continuePostponedAnyTypeCall();
							}
							if (MobileApplicationTabActivity.this.isPostponedSMSWaiting())
							{
								Debug.Trace(this, "receive - Starting postponed SMS after user logged on");
								MobileApplicationTabActivity.this.continuePostponedSMS();
							}
						}
						// The settings hint is updated for every user state, not only LoggedOn.
						MobileApplicationTabActivity.this.updateSettingsHint();
					}
				}
		);
		
		br.Add
		(
				"finarea.MobileApplication.Value.POPUP_TOAST",			
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						String sText = intent.getStringExtra("finarea.MobileApplication.Value.POPUP_TOAST_TEXT");
						int iDuration = intent.getIntExtra("finarea.MobileApplication.Value.POPUP_TOAST_DURATION", 0);
						Debug.Trace(this, "RECEIVING BROADCASTID_POPUP_TOAST sText{%s} iDuration{%d}", sText, iDuration);
						// The toast is shown once now and re-shown on each one-second tick to keep
						// it on screen longer than LENGTH_SHORT.
						final Toast toast = Toast.makeText(MobileApplicationTabActivity.this, sText, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// The timer runs for the requested duration minus 2000 ms; for example, a
						// duration of 5000 gives a 3000 ms timer whose ticks and finish each call
						// show again.
						CountDownTimer timer = new CountDownTimer(iDuration - 2000, 1000) 
						{
						     public void onTick(long millisUntilFinished)
						     {
						         toast.show();
						     }

						     public void onFinish()
						     {
						         toast.show();
						     }
						};
						timer.start();
					}
				}
		);
		
		
		br.Add
		(
				"finarea.MobileApplication.Value.ALERTDIALOG",			
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						// The alert is looked up and the builder created under the lock; the UI
						// work that follows runs after the lock is released, using the retrieved
						// alert object.
						int alertId = intent.getIntExtra("finarea.MobileApplication.Value.ALERTDIALOG_ID", 0);
						AlertDialog.Builder adb = null;
						UserControl.Alert alert;
						CLock.getInstance().myLock();
						try
						{
							alert = MobileApplicationTabActivity.this.mApplication.mUserControl.GetAlert(alertId);
							if (alert != null)
							{
								adb = new AlertDialog.Builder(MobileApplicationTabActivity.this);
							}
						}							
						finally
						{
							CLock.getInstance().myUnlock();
						}
						if (adb != null)
						{
							// With the custom-dialog permission the alert is drawn from
							// R.layout.alertdialog; otherwise a standard dialog is built from the
							// same title, message and buttons.
							if(MobileApplicationTabActivity.this.mApplication.mPermissionControl.isAllowed(PermissionControl.Permission.show_customdialog))
							{
						        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						        View layout = inflater.inflate(R.layout.alertdialog, null);
	
						        TextView cdTitle = (TextView) layout.findViewById(R.id.CustomDialog_Title);
						        cdTitle.setText(alert.Title);
	
						        TextView cdMessage = (TextView) layout.findViewById(R.id.CustomDialog_Message);
						        cdMessage.setText(alert.Message);
						        
						        Button cdPositiveButton = (Button) layout.findViewById(R.id.CustomDialog_PositiveButton);
						        Button cdNegativeButton = (Button) layout.findViewById(R.id.CustomDialog_NegativeButton);
						        // Each button is made visible and wired only when the alert
						        // defines it; clicking calls the alert's listener (if any) with
						        // the shown dialog and 0, then dismisses the dialog.
						        if (alert.PositiveButton != null)
						        {
							        cdPositiveButton.setText(alert.PositiveButton.Title);
							        cdPositiveButton.setOnClickListener(new View.OnClickListener()
							        {
										@Override
										public void onClick(View v)
										{
											if (alert.PositiveButton.Listener != null)
											{
												alert.PositiveButton.Listener.onClick(mAlertDialog, 0);
											}
									        mAlertDialog.dismiss();
										}							        	
							        });
							        cdPositiveButton.setVisibility(View.VISIBLE);
						        }
						        if (alert.NegativeButton != null)
						        {
							        cdNegativeButton.setText(alert.NegativeButton.Title);
						        	cdNegativeButton.setOnClickListener(new View.OnClickListener()
							        {
										@Override
										public void onClick(View v)
										{
											if (alert.NegativeButton.Listener != null)
											{
												alert.NegativeButton.Listener.onClick(mAlertDialog, 0);
											}
									        mAlertDialog.dismiss();
										}							        	
							        });
							        cdNegativeButton.setVisibility(View.VISIBLE);
						        }
						        
						        try
						        {
	
						        	// The two-argument AlertDialog.Builder constructor does not
						        	// exist on older platform levels, so NoSuchMethodError falls
						        	// back to the unthemed builder.
						        	adb = new AlertDialog.Builder(MobileApplicationTabActivity.this, R.style.Theme_CustomDialog);
						        }
						        catch (NoSuchMethodError e)
						        {
	
						        	adb = new AlertDialog.Builder(MobileApplicationTabActivity.this);
						        }
	
						        // mAlertDialog is assigned before show so the button handlers
						        // above can reach the dialog they belong to.
						        mAlertDialog = adb.setView(layout).create();
						        mAlertDialog.show();
							}
							else
							{
								adb.setTitle(alert.Title);
								adb.setMessage(alert.Message);
								if (alert.NegativeButton != null)
								{
									adb.setNegativeButton(alert.NegativeButton.Title, alert.NegativeButton.Listener);
								}
								if (alert.PositiveButton != null)
								{
									adb.setPositiveButton(alert.PositiveButton.Title, alert.PositiveButton.Listener);
								}
								adb.show();
							}
						}
					}
				}
		);
		br.Add
		(
				"finarea.MobileApplication.Value.LISTVIEWDIALOG",			
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						// Reads the same ALERTDIALOG_ID extra as the alert handler but looks it up
						// among list view alerts.
						int alertId = intent.getIntExtra("finarea.MobileApplication.Value.ALERTDIALOG_ID", 0);
						AlertDialog.Builder adb = null;
						UserControl.Alert_ListView alert;
						CLock.getInstance().myLock();
						try
						{
							alert = MobileApplicationTabActivity.this.mApplication.mUserControl.GetAlert_ListView(alertId);
							if (alert != null)
							{
								adb = new AlertDialog.Builder(MobileApplicationTabActivity.this);
							}
						}							
						finally
						{
							CLock.getInstance().myUnlock();
						}
						if (adb != null)
						{
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.alertdialog_listview, null);

						    TextView cdTitle = (TextView) layout.findViewById(R.id.CustomDialog_Title);
						    cdTitle.setText(alert.Title);

						    ListView cdListView = (ListView)layout.findViewById(R.id.CustomDialog_Listview);
						    cdListView.setAdapter(alert.Adapter);
						    
						    // A tap forwards all four arguments to the alert's own item listener
						    // and then dismisses the dialog.
						    cdListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						    {
						    	@Override
						    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						    	{
						    		alert.Listner.onItemClick(arg0, arg1, arg2, arg3);
									mAlertDialog.dismiss();
						    	}
							});
							
						    try
						    {
						    	adb = new AlertDialog.Builder(MobileApplicationTabActivity.this, R.style.Theme_CustomDialog);
						    }
						    catch (NoSuchMethodError e)
						    {
						    	adb = new AlertDialog.Builder(MobileApplicationTabActivity.this);
						    }
						    mAlertDialog = adb.setView(layout).create();
						    mAlertDialog.show();
						}
					}
				}
		);
		br.Add
		(
				"com.zencaller.TITLEBAR_UPDATE",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						MobileApplicationTabActivity.this.onUpdateTitleBar();
					}
				}
		);
		br.Add
		(
				"com.zencaller.HIDE_SCREEN",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						MobileApplicationTabActivity.this.onHideScreen(mApplication.mTabControl.isScreenOff());						
					}
				}
		);
		br.Add
		(
				"com.zencaller.Value.VCCB_STATE",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						// The result is ignored; the call matters for its side effect of
						// unregistering receivers and finishing when the state is Stopping or
						// Stopped.
						MobileApplicationTabActivity.this.checkVCCBState();
					}
				}
		);
		br.Add("com.zencaller.BroadcastId.CALL_REQUESTED",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_Call, false);						
					}
				});
		 br.Add("com.zencaller.BroadcastId.SMS_REQUESTED",
		         new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						Bundle extras = intent.getExtras();
						// The parent name is matched by substring in a fixed order, so the first
						// of Contacts, Numpad, History or SMS found in it selects the tab.
						if (extras != null && extras.containsKey("ParentTabActivity"))
						{
							String parentTabName = extras.getString("ParentTabActivity");
							if (parentTabName.contains("TabGroupContactsActivity"))
							{
								MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_Contacts, false);
							}
							else if (parentTabName.contains("TabGroupNumpadActivity"))
							{
								MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_Call, false);
							}
							else if (parentTabName.contains("TabGroupHistoryActivity"))
							{
								MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_History, false);
							}
							else if (parentTabName.contains("TabGroupSMSActivity"))
							{
								MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_SMS, false);
							}
							else
							{
								// Otherwise the Settings tab.
								MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_Settings, false);
							}						
						}
						else
						{
							// Without a parent tab name fall back to the Settings tab.
							MobileApplicationTabActivity.this.setCurrentTab(TabControl.ETab.MV_Settings, false);
						}
					}
				});
		br.Add
		(
				"com.zencaller.REDIRECTION",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						MobileApplicationTabActivity.this.checkRedirection();
					}
				}
		);
		br.Add
		(
				"com.zencaller.BroadCastId.UI_STATE",
				new MobileApplicationBroadcastReceiver.IntentReceiver()
				{
					@Override
					public void receive(Intent intent)
					{
						MobileApplicationTabActivity.this.UIStateChanged();
					}
				}
				
		);
	}

	/**
	 * Handles SENDTO intents: the URI is URL-decoded and the scheme prefix stripped, so
	 * "smsto:%2B3212" becomes "smsto:+3212" and then the destination "+3212".
	 */
	private void checkSMSIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (action.contentEquals(Intent.ACTION_SENDTO))
				{
		    		String sData;
		    		try
		    		{
		    			sData = URLDecoder.decode(intent.getData().toString(), "UTF-8");
		    		} 
		    		catch (UnsupportedEncodingException e)
		    		{
		    			Debug.Trace(this, "checkStartCallIntent - Caught: %s", e);
		    			return;
		    		}
	    			Debug.Trace(this, "sData=%s", sData);
	    			if (sData != null)
	    			{
	    				if (sData.startsWith("sms"))
	    				{
	    					String destination;
	    					// "smsto:" starts with "sms" but not with "sms:", so it reaches the
	    					// second branch and loses six characters; any other text starting with
	    					// "sms" is kept whole.
	    					if(sData.startsWith("sms:"))
	    					{
	    						destination = sData.substring(4);
	    					}
	    					else if(sData.startsWith("smsto:"))
	    					{
	    						destination = sData.substring(6);
	    					}
	    					else
	    					{
	    						destination = sData;
	    					}
	    					CommunicationControl.RequestedSMS sms = new CommunicationControl.RequestedSMS();
	    					sms.phoneNumber = destination;
	    					// The destination doubles as the display name, and the body comes from
	    					// the "sms_body" extra, which may be null.
	    					sms.fullName = destination;
	    					sms.message = intent.getStringExtra("sms_body");
							// Sent at once when logged on, otherwise held behind the progress
							// dialog until the next LoggedOn broadcast.
							if (mApplication.mUserControl.GetCurrentUserState() == IUserAccount.UserState.LoggedOn)
							{
								sendSMS(sms);
							}
							else
							{
								postponeSMS(sms);
							}
	    				}
	    			}
				}
			}
		}
	}

	/**
	 * Only search intents with a non-null query reach PhoneDataControl; the query is stored, and
	 * showing results is left to whoever reads it.
	 */
	private void checkSearchIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (action.contentEquals(Intent.ACTION_SEARCH))
				{
					String query = intent.getStringExtra(SearchManager.QUERY);
					if (query != null)
					{
						mApplication.mPhoneDataControl.SetSearchQuery(query);						
					}
				}				
			}
		}
	}

	/**
	 * Each pass asks TabControl for a pending redirection for each of the five tabs in turn and
	 * forces a switch for each one found.
	 */
	private void checkRedirection()
	{
		TabControl.Redirection redirection;
		do
		{
			redirection = mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.CALL");
			if (redirection != null)
			{
				this.setCurrentTab(TabControl.ETab.MV_Call, true);
			}
			
			redirection = mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.HISTORY");
			if (redirection != null)
			{
				this.setCurrentTab(TabControl.ETab.MV_History, true);
			}
			
			redirection = mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.CONTACTS");
			if (redirection != null)
			{
				this.setCurrentTab(TabControl.ETab.MV_Contacts, true);
			}
			
			redirection = mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.SETTINGS");
			if (redirection != null)
			{
				this.setCurrentTab(TabControl.ETab.MV_Settings, true);
			}
	
			redirection = mApplication.mTabControl.GetRedirection("com.zencaller.REDIRECT.SMS");
			if (redirection != null)
			{
				this.setCurrentTab(TabControl.ETab.MV_SMS, true);
			}
		}
		while (redirection != null);
	}
	
	/**
	 * CALL_PRIVILEGED, DIAL and VIEW intents with the tel scheme start a call; for example, data
	 * "tel:%2B3212" decodes to "tel:+3212" and calls "+3212". CALL_BUTTON only asks TabControl to
	 * switch to the dialer.
	 */
	private void checkStartCallIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			String schema = intent.getScheme();
			if (
				(action != null) && 
				((action.contentEquals("android.intent.action.CALL_PRIVILEGED")) || (action.contentEquals(Intent.ACTION_DIAL)) || (action.contentEquals(Intent.ACTION_VIEW))) 
				)
			{		
				if ((schema != null) && schema.contentEquals("tel"))
				{
		    		String sData;
		    		try
		    		{
		    			sData = URLDecoder.decode(intent.getData().toString(), "UTF-8");
		    		} 
		    		catch (UnsupportedEncodingException e)
		    		{
		    			Debug.Trace(this, "checkStartCallIntent - Caught: %s", e);
		    			return;
		    		}
	    			Debug.Trace(this, "sData=%s", sData);
		    		if (sData != null)
		    		{
		    			if (sData.startsWith("tel:"))
		    			{
		    				String number = sData.substring(4);
							startIntendedAnyTypeCall(number);
		    			}
		    		}
				}		
			}
			else if (
					(action != null) &&
					(action.contentEquals(Intent.ACTION_CALL_BUTTON))
					)
			{
				mApplication.mTabControl.TryToSwitchToDailer();
			}
		}		
	}

	/**
	 * LoggedOn calls at once; LoggedOff, LoggedOnFailed and NoInternet postpone only if the user
	 * may make VoIP calls, else show the cancel toast; any other state postpones without the
	 * permission check.
	 */
	private void startIntendedAnyTypeCall(String phoneNumber)
	{
		switch (mApplication.mUserControl.GetCurrentUserState())
		{
			case LoggedOn:
				startAnyTypeCall(phoneNumber);
				break;
			case LoggedOff:
			case LoggedOnFailed:
				if (mApplication.mUserControl.IsUserPermittedTo(UserControl.EPermission.CallVoip))
				{
					startPostponedAnyTypeCall(phoneNumber);
				}
				else
				{
					mApplication.mUserControl.PopupToast(getResources().getString(R.string.MobileApplicationTabActivity_OnCancelMessageCall), Toast.LENGTH_SHORT);
				}
				break;
			case NoInternet:
				if (mApplication.mUserControl.IsUserPermittedTo(UserControl.EPermission.CallVoip))
				{
					startPostponedAnyTypeCall(phoneNumber);
				}
				else
				{
					mApplication.mUserControl.PopupToast(getResources().getString(R.string.MobileApplicationTabActivity_OnCancelMessageCall), Toast.LENGTH_SHORT);
				}
				break;
			default:
				startPostponedAnyTypeCall(phoneNumber);
				break;
		}
	}

	/**
	 * Returns true while the application may keep running; on Stopping or Stopped it unregisters
	 * receivers and finishes the activity, and returns false so callers skip their UI work.
	 */
	private boolean checkVCCBState()
	{
		boolean result = false;
		CLock.getInstance().myLock();
		try
		{
			VCCBControl.EVCCBState vccbState = mApplication.mVCCBControl.GetVCCBState();
			switch (vccbState)
			{
				case Stopping:
				case Stopped:
					if (mReceiversRegistered)
					{
						mBroadcastReceiver.UnregisterReceivers();
						mReceiversRegistered = false;
					}
					finish();							
					break;
				default:	
					result = true;
					break;
			}
		}
		finally
		{
			CLock.getInstance().myUnlock();
		}
		return result;
	}
	
	/**
	 * The title bar views are looked up on the first call only; later calls reuse the cached
	 * references.
	 */
	private void onUpdateTitleBar()
	{
		
		if (mTitleBarLayout == null)
		{
			mTitleBarTitleScrollView = (HorizontalScrollView) findViewById(R.id.TitleBarTitleScrollView);			
			mTitleBarLayout = (RelativeLayout) findViewById(R.id.TitleBar);
			mTitleBarTitleText = (TextView) findViewById(R.id.TitleBarTitleText);
			mTitleBarTitleText.addTextChangedListener(new TextWatcher()
			{	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)     
				{			
				}			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{	
				}		
				@Override
				public void afterTextChanged(Editable s)        
				{
					// After each title change the scroll view jumps to its right end, delayed by
					// 100 ms so the new text has been laid out first and the end of a long title
					// stays visible.
					mTitleBarTitleScrollView.postDelayed(new Runnable()
					{	
						@Override
						public void run()
						{
							mTitleBarTitleScrollView.fullScroll(View.FOCUS_RIGHT);
						}
					}, 100);
				}
			});			
			mTitleBarExtraText = (TextView) findViewById(R.id.TitleBarExtraText);			
			mTitleBarExtraIcon = (ImageView) findViewById(R.id.TitleBarExtraIcon);
			mTitleBarMainIcon = (ImageView) findViewById(R.id.TitleBarMainIcon);			
		}		
		// The whole update runs under the lock so the TitleBar object from TabControl is read in
		// one consistent state.
		try
		{
			CLock.getInstance().myLock();
			TabControl.TitleBar titleBar = mApplication.mTabControl.GetTitleBar();
			if ((titleBar != null)&& (titleBar.Title != null) && (titleBar.Title.TitleText != null))
			{
				mTitleBarTitleText.setText(titleBar.Title.TitleText);
			}
			else
			{
				// Without a title text the hello string resource is shown instead.
				mTitleBarTitleText.setText(getResources().getString(R.string.hello));
			}
			// A title bar without a Main element is hidden entirely and an error is logged; the
			// Extra and Credit parts are read only when Main exists.
			if ((titleBar != null) && (titleBar.Main != null))
			{
				final TabControl.TitleBarHandler mainHandler = titleBar.Main.Handler; 
				
				mTitleBarLayout.setVisibility(View.VISIBLE);
				mTitleBarMainIcon.setImageResource(mApplication.mTabControl.GetTitleBarResource(titleBar.Main.Icon, titleBar.Main.State));	
				// An icon of None hides the main icon, but a non-null handler makes it visible
				// again below so it can still be clicked.
				if (titleBar.Main.Icon == TabControl.ETitleBarIcon.None)
				{
					mTitleBarMainIcon.setVisibility(View.INVISIBLE);
				}
				else
				{
					mTitleBarMainIcon.setVisibility(View.VISIBLE);
				}
				if (mainHandler != null)
				{
					Debug.Trace(this, "MobileApplicationTabActivity - mainHandler=%s", mainHandler);
					mTitleBarMainIcon.setVisibility(View.VISIBLE);
					mTitleBarMainIcon.setOnClickListener
					(
							new View.OnClickListener()
							{								
								// When the handler reports the click as handled, the main element
								// is set Active in TabControl.
								@Override
								public void onClick(View v)
								{
									if (mainHandler.onClicked())
									{
										mApplication.mTabControl.SetMainState(TabControl.BarElementState.Active);
									}									
								}
							}
					);
				}
				else
				{
					Debug.Trace(this, "MobileApplicationTabActivity - mainHandler=mDummyClickListener=%s",mDummyClickListener);
					mTitleBarMainIcon.setOnClickListener(mDummyClickListener);
				}
				// Extra takes precedence over Credit; when both are null the extra views keep
				// whatever state the previous update left.
				if (titleBar.Extra != null)
				{
					final TabControl.TitleBarHandler extraHandler = titleBar.Extra.Handler;
					
					// An Extra with icon None is drawn as text from ExtraText, otherwise as an
					// icon; the other view is set GONE so only one occupies the slot.
					if (titleBar.Extra.Icon == TabControl.ETitleBarIcon.None)
					{
						mTitleBarExtraIcon.setVisibility(View.GONE);
						mTitleBarExtraText.setVisibility(View.VISIBLE);
						mTitleBarExtraText.setText(titleBar.Extra.ExtraText);
						if (extraHandler != null)
						{
							Debug.Trace(this, "MobileApplicationTabActivity - extraHandler=%s", extraHandler);
							mTitleBarExtraText.setOnClickListener(
									new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											if (extraHandler.onClicked())
											{
												mApplication.mTabControl.SetExtraState(TabControl.BarElementState.Active);
											}
										}
									}
							);
						}
						else
						{
							Debug.Trace(this, "MobileApplicationTabActivity - extraHandler=mDummyClickListener=%s",mDummyClickListener);
							mTitleBarExtraText.setOnClickListener(mDummyClickListener);
						}
					}
					else
					{
						mTitleBarExtraText.setVisibility(View.GONE);
						mTitleBarExtraIcon.setVisibility(View.VISIBLE);
						mTitleBarExtraIcon.setImageResource(mApplication.mTabControl.GetTitleBarResource(titleBar.Extra.Icon, titleBar.Extra.State));
						if (extraHandler != null)
						{
							Debug.Trace(this, "MobileApplicationTabActivity - extraHandler=%s", extraHandler);
							mTitleBarExtraIcon.setOnClickListener(
									new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											if (extraHandler.onClicked())
											{
												mApplication.mTabControl.SetExtraState(TabControl.BarElementState.Active);
											}
										}
									}
							);
						}
						else
						{
							Debug.Trace(this, "MobileApplicationTabActivity - extraHandler=mDummyClickListener=%s",mDummyClickListener);
							mTitleBarExtraIcon.setOnClickListener(mDummyClickListener);
						}
					} 
				}
				else if (titleBar.Credit != null)
				{
					final TabControl.TitleBarHandler CreditHandler = titleBar.Credit.Handler;
					mTitleBarExtraIcon.setVisibility(View.GONE);
					mTitleBarExtraText.setVisibility(View.VISIBLE);
					mTitleBarExtraText.setText(titleBar.Credit.FormattedCredit);
					mTitleBarExtraText.setOnClickListener(
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									CreditHandler.onClicked();
								}
							}
					);
					if(titleBar.Credit.BalanceTooLow == true)
					{
						mTitleBarExtraText.setTextColor(Color.RED);
					}
					else
					{
						mTitleBarExtraText.setTextColor(Color.WHITE);
					}
				}
			}
			else
			{
				mTitleBarLayout.setVisibility(View.GONE);				
				Log.e("MobileVoip", "Missing info to draw titleBar");
			}				
		}
		finally
		{
			CLock.getInstance().myUnlock();
		}
	}
	
	/**
	 * Later intents go through the same checks as the launching one, plus the search check; each
	 * check ignores intents whose action it does not handle.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		Debug.Trace(this, "onNewIntent - intent=%s", intent);
		super.onNewIntent(intent);
		checkSMSIntent(intent);
		checkStartCallIntent(intent);
		checkSearchIntent(intent);
		checkAccountIntent(intent);
	}
	
	/**
	 * The menu resource id comes from TabControl, so the application decides which menu is
	 * inflated.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(mApplication.mTabControl.GetNumpadMenuId(), menu);
		return true;
	}

	/**
	 * Only the settings and exit items are handled here; false is returned for any other item so
	 * the platform or a subclass can handle it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		if (item.getItemId() == mApplication.mTabControl.GetSettingsMenuOptionId())
		{
			mApplication.mTabControl.TryToSwitchToTab(TabControl.ETab.Settings);
		}
		else if(item.getItemId() == mApplication.mTabControl.GetExitMenuOptionId())
		{
			mApplication.mUserControl.RequestExit();
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Maps the user state to a hint: LoggedOn clears it, LoggedOff, NoInternet and LoggedOnFailed
	 * ask for user action, and any other state counts as busy.
	 */
	private void updateSettingsHint()
	{
		CLock.getInstance().myLock();
		try
		{
			IUserAccount.UserState userState = mApplication.mUserControl.GetCurrentUserState(); 
			switch (userState)
			{
				case LoggedOn:
					checkHint(EHint.none);
					break;
				case LoggedOff:
				case NoInternet:
				case LoggedOnFailed:
					checkHint(EHint.userActionNeeded);
					break;
				default:
					checkHint(EHint.processBusy);
					break;
			}
		}
		finally
		{
			CLock.getInstance().myUnlock();
		}
		
	}

	protected abstract void restoreTabState(int index, TabControl.TabState tabState);
	
	/**
	 * Fetches the current TabState from TabControl and hands it with the index to the subclass's
	 * two-argument overload.
	 */
	protected void restoreTabState(int index)
	{
		TabControl.TabState tabState = mApplication.mTabControl.GetTabState();
		restoreTabState(index, tabState);
	}
}
