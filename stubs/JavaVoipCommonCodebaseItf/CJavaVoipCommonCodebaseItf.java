/*
 * Stand-in for the VoIP base, which this project does not have. It keeps the interfaces handed to
 * Init, logs the user on at once (the sign-in never fails here), and answers every engine action
 * with success without sending anything over the network.
 */
package JavaVoipCommonCodebaseItf;

import JavaVoipCommonCodebaseItf.CallControl.ICallControl;
import JavaVoipCommonCodebaseItf.Charge.ICharge;
import JavaVoipCommonCodebaseItf.Chat.IChat;
import JavaVoipCommonCodebaseItf.Chat.IStorage;
import JavaVoipCommonCodebaseItf.ConfigurationStorage.IConfigurationStorage;
import JavaVoipCommonCodebaseItf.Connections.IConnections;
import JavaVoipCommonCodebaseItf.LocalAccess.ILocalAccess;
import JavaVoipCommonCodebaseItf.Media.IMedia;
import JavaVoipCommonCodebaseItf.P2P.IP2P;
import JavaVoipCommonCodebaseItf.Phone2PhoneControl.IPhone2PhoneControl;
import JavaVoipCommonCodebaseItf.Sms.ISms;
import JavaVoipCommonCodebaseItf.Test.ITest;
import JavaVoipCommonCodebaseItf.UserAccount.IUserAccount;
import JavaVoipCommonCodebaseItf.UserAlert.IUserAlert;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CJavaVoipCommonCodebaseItf
{
	/** Result of an engine action that succeeded */
	public static final int RESULT_OK = 0;

	private static CJavaVoipCommonCodebaseItf mInstance = null;

	/** The interfaces handed to Init, in Init's order; null while the base is not running */
	private Object[] mInterfaces = null;

	private IUserAccount mUserAccount = null;

	public static synchronized CJavaVoipCommonCodebaseItf getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new CJavaVoipCommonCodebaseItf();
		}
		return mInstance;
	}

	/**
	 * Keeps the interfaces and logs the user on: LoggingOn at once, LoggedOn on the main looper's
	 * next turn unless Exit came first.
	 */
	public void Init(ICallControl itfCallControl, IConnections itfConnections, IUserAlert itfUserAlert, IConfigurationStorage itfConfigurationStorage, IMedia itfMedia, final IUserAccount itfUserAccount, IP2P itfP2P, IChat itfChat, IStorage itfStorage, ICharge itfCharge, IPhone2PhoneControl itfPhone2PhoneControl, ISms itfSms, ILocalAccess itfLocalAccess, ITest itfTest)
	{
		mInterfaces = new Object[] { itfCallControl, itfConnections, itfUserAlert, itfConfigurationStorage, itfMedia, itfUserAccount, itfP2P, itfChat, itfStorage, itfCharge, itfPhone2PhoneControl, itfSms, itfLocalAccess, itfTest };
		mUserAccount = itfUserAccount;
		mUserAccount.UserStateChanged(IUserAccount.UserState.LoggingOn);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mUserAccount == itfUserAccount)
				{
					itfUserAccount.UserStateChanged(IUserAccount.UserState.LoggedOn);
				}
			}
		});
	}

	/**
	 * Logs the user off and drops the interfaces.
	 */
	public void Exit()
	{
		IUserAccount itfUserAccount = mUserAccount;
		mUserAccount = null;
		mInterfaces = null;
		itfUserAccount.UserStateChanged(IUserAccount.UserState.LoggedOff);
	}

	public void Trace(String sLine)
	{
		Log.d("VCCB", sLine);
	}

	public int StartCall(String sPhoneNumber)
	{
		Trace("StartCall " + sPhoneNumber);
		return RESULT_OK;
	}

	public void StopCall()
	{
		Trace("StopCall");
	}

	public void SendDTMF(String sDigits)
	{
		Trace("SendDTMF " + sDigits);
	}

	public int SendSms(String sPhoneNumber, String sText)
	{
		Trace("SendSms " + sPhoneNumber);
		return RESULT_OK;
	}

	public int StartCallSession(String sCallee, String sAccessCode)
	{
		Trace("StartCallSession " + sCallee);
		return RESULT_OK;
	}

	public int AcceptSession(String sSessionId)
	{
		Trace("AcceptSession " + sSessionId);
		return RESULT_OK;
	}

	public int RejectSession(String sSessionId)
	{
		Trace("RejectSession " + sSessionId);
		return RESULT_OK;
	}

	public int EndSession(String sSessionId)
	{
		Trace("EndSession " + sSessionId);
		return RESULT_OK;
	}

	public int StartPhone2PhoneCall(String sANumber, String sBNumber)
	{
		Trace("StartPhone2PhoneCall " + sANumber + " " + sBNumber);
		return RESULT_OK;
	}

	public void EndPhone2PhoneCall()
	{
		Trace("EndPhone2PhoneCall");
	}
}
