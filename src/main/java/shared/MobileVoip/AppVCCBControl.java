package shared.MobileVoip;

import JavaVoipCommonCodebaseItf.CJavaVoipCommonCodebaseItf;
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

import android.content.Context;
import android.content.Intent;

import shared.MobileVoip.debug.Trace;

public class AppVCCBControl implements VCCBControl
{
	private boolean mJVCCBItfStarted = false;
	private EVCCBState mVCCBState = EVCCBState.Unstarted;
	private Context mContext = null;
	
	/**
	 * Only stores the context and creates the interface singleton; nothing is initialised until
	 * Start is called.
	 */
	public AppVCCBControl(Context androidMobileVoip_Context)
	{
		/* Store android context */
		mContext = androidMobileVoip_Context;
		
	    /* One of the first things we have to do is init VCCB Itf singleton */
		CJavaVoipCommonCodebaseItf.getInstance();
	}

	/**
	 * Returns true only on the call that actually starts the base; later calls while it is running
	 * return false and do nothing. If Init throws, the state stays Starting and the flag stays
	 * false, so Start can be tried again.
	 */
	public boolean Start(ICallControl itfCallControl, IConnections itfConnections, IUserAlert itfUserAlert, IConfigurationStorage itfConfigurationStorage, IMedia itfMedia, IUserAccount itfUserAccount, IP2P itfP2P, IChat itfChat, IStorage itfStorage, ICharge itfCharge, IPhone2PhoneControl itfPhone2PhoneControl, ISms itfSms, ILocalAccess itfLocalAccess, ITest itfTest) 
	{
		boolean bReturn = false;
		
		if (mJVCCBItfStarted == false) 
		{
			/* Debug trace enter function */
			Debug.EnterFunction();
			
			try 
			{
				/* Notify callers that base is starting. */
				setVCCBState(EVCCBState.Starting);
				
				/* Initialize VCCB interface */
				CJavaVoipCommonCodebaseItf.getInstance().Init(itfCallControl, itfConnections, itfUserAlert, itfConfigurationStorage, itfMedia, itfUserAccount, itfP2P, itfChat, itfStorage, itfCharge, itfPhone2PhoneControl, itfSms, itfLocalAccess, itfTest);
				
				/* Let trace know there is vccb support. */
				Trace.getInstance().VccbInitialized();
				
				/* Notify callers that base is started. */
				setVCCBState(EVCCBState.Started);

				// Set only after Init and the Started broadcast succeed, so a failed start leaves
				// the object able to start again.
				mJVCCBItfStarted = true;
				
				/* Successful start. */
				bReturn = true;
			}
			finally 
			{
				/* Debug trace exit function */
				Debug.ExitFunction();
			}
		}
		
		return bReturn;
	}

	
	/**
	 * Returns false when the base is not running. If Exit throws, the state stays Stopping and the
	 * flag stays true.
	 */
	public boolean Stop() 
	{
		boolean bReturn = false;
		
		/* Debug trace enter function */
		Debug.EnterFunction();
		
		try 
		{
			// The early return still runs the finally block, so enter and exit traces stay paired.
			if(!mJVCCBItfStarted)
			{
				/* Base api is already stopped. */
				return bReturn;
			}
			
			/* Notify callers that base is stopping. */
			setVCCBState(EVCCBState.Stopping);
			
			CJavaVoipCommonCodebaseItf.getInstance().Exit();
			
			/* Notify callers that base is stopped. */
			setVCCBState(EVCCBState.Stopped);

			mJVCCBItfStarted = false;
			
			bReturn = true;
		}
		finally
		{
			/* Debug trace exit function */
			Debug.ExitFunction();			
		}
		
		return bReturn;
	}

	/**
	 * Synchronized with setVCCBState so a reader never sees a half-applied state change.
	 */
	public synchronized EVCCBState GetVCCBState()
	{
		return mVCCBState;
	}

	/**
	 * Every state change logs an event, stores the state and broadcasts it. Receivers get the
	 * numeric id from getId, not the enum name.
	 */
	private synchronized void setVCCBState(EVCCBState eCurrent) 
	{
		/* Debug trace enter function */
		Debug.EnterFunction();		
		
		try 
		{
			EventDbs.instance.Add(EventDbs.EventType.Application, "Voip base is " + eCurrent.toString());
			
			/* Store new state. */
			mVCCBState = eCurrent;
			
			/* Send vccb state */
			Intent iIntent = new Intent("com.zencaller.Value.VCCB_STATE");
			
			iIntent.putExtra("com.zencaller.Value.CURRENT_STATE", eCurrent.getId());
			Debug.Trace(this, "SENDING VALUE_CURRENT_VCCB_STATE{%s}", eCurrent.toString());
			// The broadcast is sent while the lock is held, so GetVCCBState already returns the
			// new state when receivers run.
			mContext.sendBroadcast(iIntent);
		}
		finally 
		{
			/* Debug trace exit function */
			Debug.ExitFunction();
		}
	}

}
