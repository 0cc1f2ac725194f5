package shared.MobileVoip;

import JavaVoipCommonCodebaseItf.UserAccount.IUserAccount;
import JavaVoipCommonCodebaseItf.UserAlert.IUserAlert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.HashMap;

/**
 * The user's logon state as the VoIP base reports it, the user's permissions, and the toasts and
 * alerts the screens show.
 */
public class UserControl implements IUserAccount, IUserAlert
{
	public enum EPermission
	{
		CallVoip
	}

	/** A button of an alert */
	public static class AlertButton
	{
		public String Title;
		public DialogInterface.OnClickListener Listener;
	}

	/** An alert with a title, a message and up to two buttons */
	public static class Alert
	{
		public String Title;
		public String Message;
		public AlertButton PositiveButton;
		public AlertButton NegativeButton;
	}

	/** An alert showing a list */
	public static class Alert_ListView
	{
		public String Title;
		public ListAdapter Adapter;
		public AdapterView.OnItemClickListener Listner;
	}

	private final Context mContext;
	private final VCCBControl mVCCBControl;
	private UserState mUserState = UserState.LoggedOff;
	/**
	 * One counter for both alert kinds, so an id names one alert; the first id is 1.
	 */
	private int mLastAlertId = 0;
	private final HashMap<Integer, Alert> mAlerts = new HashMap<Integer, Alert>();
	private final HashMap<Integer, Alert_ListView> mAlertListViews = new HashMap<Integer, Alert_ListView>();

	public UserControl(Context context, VCCBControl vccbControl)
	{
		mContext = context;
		mVCCBControl = vccbControl;
	}

	/** Stores the state the base reports and broadcasts it */
	@Override
	public void UserStateChanged(UserState eState)
	{
		mUserState = eState;
		Intent iIntent = new Intent("com.zencaller.BroadCastId.CURRENT_USER_STATE");
		// The state is sent as its id.
		iIntent.putExtra("com.zencaller.Value.CURRENT_USER_STATE", eState.getId());
		mContext.sendBroadcast(iIntent);
	}

	public UserState GetCurrentUserState()
	{
		return mUserState;
	}

	/** Voip calls are permitted unless the logon failed */
	public boolean IsUserPermittedTo(EPermission ePermission)
	{
		// Any other permission, and every other user state including LoggedOff, is permitted.
		return !(ePermission == EPermission.CallVoip && mUserState == UserState.LoggedOnFailed);
	}

	public void PopupToast(String sText, int iDuration)
	{
		Intent iIntent = new Intent("finarea.MobileApplication.Value.POPUP_TOAST");
		iIntent.putExtra("finarea.MobileApplication.Value.POPUP_TOAST_TEXT", sText);
		iIntent.putExtra("finarea.MobileApplication.Value.POPUP_TOAST_DURATION", iDuration);
		mContext.sendBroadcast(iIntent);
	}

	/** Keeps the alert under a new id and asks the screen to show it */
	public synchronized void ShowAlert(Alert alert)
	{
		// The id is raised, stored and sent under one lock, so each alert gets its own id.
		mAlerts.put(++mLastAlertId, alert);
		sendAlert("finarea.MobileApplication.Value.ALERTDIALOG", mLastAlertId);
	}

	/** Keeps the list alert under a new id and asks the screen to show it */
	public synchronized void ShowAlert_ListView(Alert_ListView alert)
	{
		mAlertListViews.put(++mLastAlertId, alert);
		sendAlert("finarea.MobileApplication.Value.LISTVIEWDIALOG", mLastAlertId);
	}

	/** Hands the alert out once; null for an unknown id */
	public synchronized Alert GetAlert(int iId)
	{
		// A second call with the same id returns null.
		return mAlerts.remove(iId);
	}

	/** Hands the list alert out once; null for an unknown id */
	public synchronized Alert_ListView GetAlert_ListView(int iId)
	{
		return mAlertListViews.remove(iId);
	}

	/** Stops the VoIP base; its state broadcast makes the screens finish */
	public void RequestExit()
	{
		mVCCBControl.Stop();
	}

	private void sendAlert(String sAction, int iId)
	{
		Intent iIntent = new Intent(sAction);
		iIntent.putExtra("finarea.MobileApplication.Value.ALERTDIALOG_ID", iId);
		mContext.sendBroadcast(iIntent);
	}
}
