package shared.MobileVoip;

import android.app.Application;

import com.zencaller.R;

/**
 * The application: makes the event log and the controls, and starts the VoIP base.
 */
public class MobileApplication extends Application
{
	public VCCBControl mVCCBControl;
	public CommunicationControl mCommunicationControl;
	public UserControl mUserControl;
	public TabControl mTabControl;
	public PermissionControl mPermissionControl;
	public PhoneDataControl mPhoneDataControl;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Made first: the event log must exist before the base starts.
		EventDbs.instance = new EventDbs(this);
		mVCCBControl = new AppVCCBControl(this);
		mCommunicationControl = new AppCommunicationControl(this);
		// Needs mVCCBControl, so it must be made after it.
		mUserControl = new UserControl(this, mVCCBControl);
		mTabControl = new TabControl(this);
		mPermissionControl = new PermissionControl(getResources().getStringArray(R.array.allowed_permissions));
		mPhoneDataControl = new PhoneDataControl();
	}

	/**
	 * Starts the VoIP base with the application's controls; interfaces that no control implements
	 * are handed as null. Does nothing while the base runs.
	 */
	public void Start()
	{
		// Each argument's position is fixed by Start's parameter list; reordering hands a control
		// to the wrong interface.
		mVCCBControl.Start(mCommunicationControl, null, mUserControl, null, null, mUserControl, mCommunicationControl, null, null, mCommunicationControl, mCommunicationControl, mCommunicationControl, mCommunicationControl, null);
	}
}
