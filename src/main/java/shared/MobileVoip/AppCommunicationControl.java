package shared.MobileVoip;

import JavaVoipCommonCodebaseItf.CJavaVoipCommonCodebaseItf;
import JavaVoipCommonCodebaseItf.Phone2PhoneControl.IPhone2PhoneControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the requested calls and SMS until a screen takes them, keeps and broadcasts the current
 * call, and hands calls, DTMF, SMS, P2P sessions and phone-to-phone calls to the VoIP base.
 */
public class AppCommunicationControl implements CommunicationControl
{
	/** Characters of an SMS sent in one part */
	private static final int SMS_SINGLE_PART_LENGTH = 160;

	/** Characters of each part once an SMS is split */
	private static final int SMS_MULTI_PART_LENGTH = 153;

	/**
	 * The VoIP base is reached through base(); this class keeps only the call state it has set
	 * itself.
	 */
	private final Context mContext;
	/**
	 * Guarded by this, together with mRequestedSMS: a screen checks and takes these from another
	 * thread than the one that sets them.
	 */
	private String mRequestedCallNumber = null;
	private RequestedSMS mRequestedSMS = null;
	private String mSelectedPhoneNumber = null;
	private String mOwnNumber = null;
	private boolean mCallBlock = false;
	private String mDefaultLocalAccessNumber = null;
	private boolean mLocalAccessWizardCompleted = false;
	private CallUdpDisruptionSetting mUdpDisruptionSetting = null;
	private String mSimCountryIso = null;
	private String mSimCountryName = null;
	private String mCurrentPhoneNumber = null;
	private ECallType mCurrentCallType = ECallType.None;
	private ECallState mCallState = ECallState.Idle;
	private Date mCallStartTime = null;
	/**
	 * Reset on every new or cleared call, and sent with every call state broadcast.
	 */
	private int mEndCause = VALUE_NO_END_CAUSE;
	private EP2PState mP2PState = EP2PState.idle;
	private IPhone2PhoneControl.CallInformation mPhone2PhoneInformation = null;

	public AppCommunicationControl(Context context)
	{
		mContext = context;
	}

	private static CJavaVoipCommonCodebaseItf base()
	{
		return CJavaVoipCommonCodebaseItf.getInstance();
	}

	private TelephonyManager telephony()
	{
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** True while the phone itself rings or is in a call */
	public boolean GetPhoneBusy()
	{
		return telephony().getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/** Reads the SIM card's country: its ISO code and its name */
	public void SetNewCallAndSimCountry()
	{
		mSimCountryIso = telephony().getSimCountryIso();
		// The country name is in the device's default language.
		mSimCountryName = new Locale("", mSimCountryIso).getDisplayCountry();
	}

	public String GetCallIsoCountryName()
	{
		return mSimCountryIso;
	}

	public String GetSIMCountryName()
	{
		return mSimCountryName;
	}

	public String GetSelectedPhoneNumber()
	{
		return mSelectedPhoneNumber;
	}

	public void SetSelectedPhoneNumber(String sSelectedNumbers)
	{
		mSelectedPhoneNumber = sSelectedNumbers;
		Intent iIntent = new Intent(BROADCASTID_SELECTED_PHONENUMBER);
		iIntent.putExtra(VALUE_SELECTED_PHONENUMBER, sSelectedNumbers);
		mContext.sendBroadcast(iIntent);
	}

	/** Counts the characters and parts of an SMS text: one part of 160, else parts of 153 */
	public void SmsInfo(String sText, int iCharTyped, SmsInfo outputSmsInfo)
	{
		// sText must not be null.
		int iCount = sText.length();
		// Exactly 160 characters still fit one part.
		boolean bSplit = iCount > SMS_SINGLE_PART_LENGTH;
		outputSmsInfo.CurrentCharacterCount = iCount;
		outputSmsInfo.MaxCharacterCount = bSplit ? SMS_MULTI_PART_LENGTH : SMS_SINGLE_PART_LENGTH;
		// Rounds up; 161 characters give (161 + 152) / 153 = 2 parts, and 320 characters give 3
		// parts.
		outputSmsInfo.CurrentPartCount = bSplit ? (iCount + SMS_MULTI_PART_LENGTH - 1) / SMS_MULTI_PART_LENGTH : 1;
		// The capacity of the parts in use, e.g. 2 parts * 153 = 306 characters.
		outputSmsInfo.VirtualCharacterCountForCurrentPartCount = outputSmsInfo.CurrentPartCount * outputSmsInfo.MaxCharacterCount;
	}

	/** Hands the text to the base for each number; the base's answers in the numbers' order */
	public VCCBError SendSms(ArrayList<ContactNumber> smsPhoneNumbers, String sText, MobileApplicationActivity senderActivity)
	{
		// One result per number, in the list's order; an empty list gives no results.
		VCCBError results = new VCCBError();
		for (ContactNumber number : smsPhoneNumbers)
		{
			results.Results.add(base().SendSms(number.PhoneNumber, sText));
		}
		return results;
	}

	/** Requests the SMS, naming the sender's parent tab activity when it has one */
	public void StartSMS(String sPhoneNumber, String sFullName, String sMessage, MobileApplicationActivity senderActivity)
	{
		RequestedSMS sms = new RequestedSMS();
		sms.phoneNumber = sPhoneNumber;
		sms.fullName = sFullName;
		sms.message = sMessage;
		// getParent() is null for an activity not hosted in a tab, and then the broadcast names no
		// parent.
		requestSMS(sms, senderActivity.getParent());
	}

	public synchronized boolean CheckSMSRequested()
	{
		return mRequestedSMS != null;
	}

	/** Hands the requested SMS out once */
	public synchronized RequestedSMS GetRequestedSMS()
	{
		RequestedSMS sms = mRequestedSMS;
		mRequestedSMS = null;
		return sms;
	}

	public void RequestSMS(RequestedSMS requestedSMS)
	{
		requestSMS(requestedSMS, null);
	}

	private void requestSMS(RequestedSMS requestedSMS, Activity parentActivity)
	{
		synchronized (this)
		{
			// Stored before the broadcast, so a receiver that reacts at once finds it; only the
			// store holds the lock.
			mRequestedSMS = requestedSMS;
		}
		Intent iIntent = new Intent(BROADCAST_SMS_REQUESTED);
		iIntent.putExtra(VALUE_SMS_FULLNAME, requestedSMS.fullName);
		iIntent.putExtra(VALUE_SMS_BNR, requestedSMS.phoneNumber);
		if (parentActivity != null)
		{
			iIntent.putExtra("ParentTabActivity", parentActivity.getClass().getName());
		}
		mContext.sendBroadcast(iIntent);
	}

	/** Hands the number to the base and keeps the call as dialing */
	public void StartCall(String phoneNumber, MobileApplicationActivity senderActivity)
	{
		base().StartCall(phoneNumber);
		// Start time and end cause are reset before setCurrentCall, which broadcasts the end
		// cause.
		mCallStartTime = new Date();
		mEndCause = VALUE_NO_END_CAUSE;
		setCurrentCall(phoneNumber, ECallType.VoIPOut, ECallState.Dialing);
	}

	/** Keeps the number until the call screen takes it */
	public void StartAnyTypeCall(String number)
	{
		synchronized (this)
		{
			// A newer request replaces a number no screen has taken yet.
			mRequestedCallNumber = number;
		}
		// The broadcast carries no number; the receiver takes it with GetRequestCallPhoneNumber.
		mContext.sendBroadcast(new Intent(BROADCAST_START_CALL_REQUESTED));
	}

	public void StopCall()
	{
		base().StopCall();
		// Keeps the number and type, so the broadcast still names the call that ended.
		setCurrentCall(mCurrentPhoneNumber, mCurrentCallType, ECallState.Ended);
	}

	public boolean IsACallInProgress()
	{
		// Idle and Ended count as no call.
		return mCallState == ECallState.Dialing || mCallState == ECallState.Ringing || mCallState == ECallState.Connected;
	}

	public void SendDTMF(String sDigits)
	{
		base().SendDTMF(sDigits);
	}

	public synchronized boolean CheckRequestCall()
	{
		return mRequestedCallNumber != null;
	}

	/** Hands the requested number out once */
	public synchronized String GetRequestCallPhoneNumber()
	{
		String sNumber = mRequestedCallNumber;
		mRequestedCallNumber = null;
		return sNumber;
	}

	public CallUdpDisruptionSetting GetTestCallUdpDisruptionSetting()
	{
		return mUdpDisruptionSetting;
	}

	public void SetTestCallUdpDisruption(final int iDelayInSeconds, final int iDurationInSeconds)
	{
		// Replaces any earlier setting; the values are fixed when the setting is made.
		mUdpDisruptionSetting = new CallUdpDisruptionSetting()
		{
			public int GetDelay()
			{
				return iDelayInSeconds;
			}

			public int GetDuration()
			{
				return iDurationInSeconds;
			}
		};
	}

	public boolean IsEndCauseNoBalance()
	{
		return mEndCause == END_CAUSE_NO_CREDIT;
	}

	public void SetOwnNumber(String setString)
	{
		mOwnNumber = setString;
	}

	public String GetOwnNumber()
	{
		return mOwnNumber;
	}

	/** The contact name of the incoming caller; null when unknown */
	public String GetIncommingName()
	{
		String sNumber = GetIncommingPhoneNumber();
		String sName = null;
		if (sNumber != null)
		{
			// Looks the number up in the contacts; only the first match is used.
			Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sNumber)), new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					sName = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return sName;
	}

	/** The number of the current call when it is incoming, else null */
	public String GetIncommingPhoneNumber()
	{
		// Only a P2PIncoming call counts as incoming.
		return (mCurrentCallType == ECallType.P2PIncoming) ? mCurrentPhoneNumber : null;
	}

	public void SetCallBlock(boolean bBlock)
	{
		mCallBlock = bBlock;
	}

	public boolean ShouldCallBeBlocked()
	{
		return mCallBlock;
	}

	public String GetDefaultLocalAccessNumber()
	{
		return mDefaultLocalAccessNumber;
	}

	public void SetDefaultLocalAccessNumber(String sNumber)
	{
		mDefaultLocalAccessNumber = sNumber;
	}

	public boolean GetLocalAccessWizardCompleted()
	{
		return mLocalAccessWizardCompleted;
	}

	public void SetLocalAccessWizardCompleted()
	{
		mLocalAccessWizardCompleted = true;
	}

	/** Dials the number through the phone's own dialer */
	public void StartLocalAccessCall(Context context, String sCallNumber)
	{
		Intent iIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", sCallNumber, null));
		// Needed when context is not an Activity, as with the application context passed in the
		// one-argument overload.
		iIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(iIntent);
	}

	public void StartLocalAccessCall(String sCallNumber)
	{
		StartLocalAccessCall(mContext, sCallNumber);
	}

	public int StartCallSession(String currentCallCallee, String currentCallCalleeAccesscode)
	{
		// The state is set before the base is asked, whatever the base returns.
		mP2PState = EP2PState.dialing;
		return base().StartCallSession(currentCallCallee, currentCallCalleeAccesscode);
	}

	/** Clears the current call */
	public void ResetCallStates()
	{
		mCallStartTime = null;
		mEndCause = VALUE_NO_END_CAUSE;
		setCurrentCall(null, ECallType.None, ECallState.Idle);
	}

	public int AcceptSession(String session_id)
	{
		mP2PState = EP2PState.connected;
		return base().AcceptSession(session_id);
	}

	public int RejectSession(String session_id)
	{
		mP2PState = EP2PState.idle;
		return base().RejectSession(session_id);
	}

	public int EndSession(String session_id)
	{
		mP2PState = EP2PState.idle;
		return base().EndSession(session_id);
	}

	/** Drops the requested call and SMS and ends the current call */
	public void AbortAllCalls()
	{
		// The results are dropped; these calls serve only to clear the requests.
		GetRequestCallPhoneNumber();
		GetRequestedSMS();
		if (IsACallInProgress())
		{
			StopCall();
		}
	}

	public ECallType GetCurrentCallType()
	{
		return mCurrentCallType;
	}

	/** Calls the user's own number first, then the number */
	public void StartPhone2PhoneCall(Context context, String sCallNumber)
	{
		// mOwnNumber is null until SetOwnNumber is called.
		StartPhone2PhoneCall(sCallNumber, mOwnNumber);
	}

	/** Has the base call sCallAnswer first, then sCallNumber */
	public void StartPhone2PhoneCall(String sCallNumber, String sCallAnswer)
	{
		mPhone2PhoneInformation = new IPhone2PhoneControl.CallInformation();
		mPhone2PhoneInformation.ANr = sCallAnswer;
		mPhone2PhoneInformation.BNr = sCallNumber;
		// The base takes the number called first, sCallAnswer, before sCallNumber.
		base().StartPhone2PhoneCall(sCallAnswer, sCallNumber);
	}

	public void EndPhone2PhoneCall()
	{
		base().EndPhone2PhoneCall();
	}

	public IPhone2PhoneControl.CallInformation GetPhone2PhoneInformation()
	{
		return mPhone2PhoneInformation;
	}

	public ECallState GetCallState()
	{
		return mCallState;
	}

	public Date GetCallStartTime()
	{
		return mCallStartTime;
	}

	public EP2PState GetP2PState()
	{
		return mP2PState;
	}

	/** Keeps the current call and broadcasts it */
	private void setCurrentCall(String sPhoneNumber, ECallType eType, ECallState eState)
	{
		mCurrentPhoneNumber = sPhoneNumber;
		mCurrentCallType = eType;
		// All fields are set before the broadcast, so a receiver using the getters sees the new
		// call.
		mCallState = eState;
		Intent iIntent = new Intent(BROADCASTID_CURRENT_CALLSTATE);
		iIntent.putExtra(VALUE_CURRENT_PHONENUMBER, sPhoneNumber);
		// The type and state are sent as their ids.
		iIntent.putExtra(VALUE_CURRENT_CALLTYPE, eType.getId());
		iIntent.putExtra(VALUE_CURRENT_CALLSTATE, eState.getId());
		iIntent.putExtra(VALUE_CURRENT_END_CAUSE, mEndCause);
		mContext.sendBroadcast(iIntent);
	}
}
