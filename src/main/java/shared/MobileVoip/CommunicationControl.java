/*
 * Contract for the app's communication layer: it joins the call, P2P, charge, phone-to-phone, SMS
 * and local-access callback interfaces with app-level operations to start, end and query calls,
 * SMS and local-access calls. The string constants are Intent action names (BROADCAST...) and
 * extra keys (VALUE...) for state updates. Each enum carries an explicit int id that getId returns
 * and parse maps back, which is how an enum value fits in an int Intent extra. Nested classes are
 * plain data holders passed into or returned from these methods.
 */
package shared.MobileVoip;

import JavaVoipCommonCodebaseItf.CallControl.ICallControl;
import JavaVoipCommonCodebaseItf.Charge.ICharge;
import JavaVoipCommonCodebaseItf.LocalAccess.ILocalAccess;
import JavaVoipCommonCodebaseItf.P2P.IP2P;
import JavaVoipCommonCodebaseItf.Phone2PhoneControl.IPhone2PhoneControl;
import JavaVoipCommonCodebaseItf.Sms.ISms;

import android.content.Context;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Because it extends these callback interfaces, one implementing object can be passed for several
 * of the interface parameters of AppVCCBControl.Start.
 */
public interface CommunicationControl extends ICallControl, IP2P, ICharge, IPhone2PhoneControl, ISms, ILocalAccess
{
	// Phone busy state
	public static final String BROADCASTID_PHONE_BUSY = "com.zencaller.Value.PHONE_BUSY";
	public static final String VALUE_PHONE_BUSY = "com.zencaller.Value.PHONE_BUSY";
	public boolean GetPhoneBusy();	
	
	
	//Set,Get Sim card country code and country name and ISO country name
	public void SetNewCallAndSimCountry();
	public abstract String GetCallIsoCountryName();
	public abstract String GetSIMCountryName();
	
	public static final String VALUE_SELECTED_PHONENUMBER = "com.zencaller.Value.SELECTED_PHONENUMBER";
	public abstract String GetSelectedPhoneNumber();
	public abstract void SetSelectedPhoneNumber(String sSelectedNumbers);
	public static final String BROADCASTID_SELECTED_PHONENUMBER ="com.zencaller.BroadCastId.SELECTED_PHONENUMBER";

	public static final String BROADCASTID_CHARGE ="finerae.MobileVoip.BroadcastId.CHARGE";
	public static final String VALUE_CHARGE ="com.zencaller.Value.CHARGE";
	public static final String VALUE_SETUP_CHARGE = "com.zencaller.Value.SETUP_CHARGE";
	
	/**
	 * Fills the caller-supplied outputSmsInfo instead of returning a new object.
	 */
	public void SmsInfo(String sText, int iCharTyped, SmsInfo outputSmsInfo);
	/**
	 * One text goes to every ContactNumber in the list; the outcome is reported as a VCCBError
	 * value rather than an exception.
	 */
	public VCCBError SendSms(ArrayList<ContactNumber> smsPhoneNumbers, String sText, MobileApplicationActivity senderActivity);
	public void StartSMS(String sPhoneNumber, String sFullName, String sMessage, MobileApplicationActivity senderActivity);
	
	// Automatic SMS System
	public boolean CheckSMSRequested();
	public RequestedSMS GetRequestedSMS();
	public static final String BROADCAST_SMS_REQUESTED = "com.zencaller.BroadcastId.SMS_REQUESTED";
	public static final String VALUE_SMS_FULLNAME = "com.zencaller.Sms.FULLNAME";
	public static final String VALUE_SMS_BNR = "com.zencaller.Sms.BNR";
	/**
	 * Stores a RequestedSMS; the SMS_REQUESTED action and the FULLNAME and BNR keys above belong
	 * with this flow.
	 */
	void RequestSMS(RequestedSMS requestedSMS);
	
	
	// Automatic Call System
	public static final String BROADCAST_START_CALL_REQUESTED = "com.zencaller.BroadcastId.CALL_REQUESTED";
	public void StartCall(String phoneNumber, MobileApplicationActivity senderActivity);
	void StartAnyTypeCall(String number);
	public void StopCall();
	public boolean IsACallInProgress();
	public void SendDTMF(String sDigits);

	public boolean CheckRequestCall();
	public String GetRequestCallPhoneNumber();
	
	public CallUdpDisruptionSetting GetTestCallUdpDisruptionSetting();
	/**
	 * Both values are in seconds; GetTestCallUdpDisruptionSetting reads them back as a
	 * CallUdpDisruptionSetting.
	 */
	public void SetTestCallUdpDisruption(int iDelayInSeconds, int iDurationInSeconds);
	
	public boolean IsEndCauseNoBalance();
	
	/**
	 * A sentinel of -1 under VALUE_CURRENT_END_CAUSE means the call has no end cause; it cannot be
	 * confused with a real cause such as END_CAUSE_NO_CREDIT (7).
	 */
	public static final int VALUE_NO_END_CAUSE = -1;
	static final String VALUE_CURRENT_END_CAUSE = "com.zencaller.Value.CURRENT_END_CAUSE";
	public static final String VALUE_CURRENT_PHONENUMBER = "com.zencaller.Value.CURRENT_PHONENUMBER";
	public static final String VALUE_CURRENT_CALLTYPE = "com.zencaller.Value.CURRENT_CALLTYPE";
	public static final String VALUE_CURRENT_CALLSTATE = "com.zencaller.Value.CURRENT_CALLSTATE";
	public static final String BROADCASTID_CURRENT_CALLSTATE = "com.zencaller.BroadCastId.CURRENT_CALLSTATE";

	void SetOwnNumber(String setString);
	String GetOwnNumber();

	String GetIncommingName();
	String GetIncommingPhoneNumber();

	void SetCallBlock(boolean bBlock);
	boolean ShouldCallBeBlocked();

	// Local access
	String GetDefaultLocalAccessNumber();
	void SetDefaultLocalAccessNumber(String sNumber);
	boolean GetLocalAccessWizardCompleted();
	void SetLocalAccessWizardCompleted();
	/**
	 * The overload that takes a Context starts the call from that context; the other relies on the
	 * implementation's own.
	 */
	void StartLocalAccessCall(Context context, String sCallNumber);
	void StartLocalAccessCall(String sCallNumber);

	/**
	 * Session methods return int status codes and address a session by its session_id string.
	 */
	int StartCallSession(String currentCallCallee, String currentCallCalleeAccesscode);
	void ResetCallStates();
	
	int AcceptSession(String session_id);
	int RejectSession(String session_id);
	int EndSession(String session_id);
	
	public void AbortAllCalls();
	
	/**
	 * None (id 3) stands for no current call, so GetCurrentCallType can return a value rather than
	 * null.
	 */
	public enum ECallType
	{
		P2PIncoming(0),
		P2POutgoing(1),
		VoIPOut(2),
		None(3);
		
		private final int id;
	    
	    ECallType(int id) { this.id = id; }
	    public int getId() { return id; }

	    /**
	     * Inverse of getId: parse(2) gives VoIPOut, and any id outside 0 to 3 throws
	     * InvalidParameterException.
	     */
	    public static ECallType parse(int id) {
	    	ECallType eResult = null; // Default
	        switch (id) {
	            case 0: eResult = P2PIncoming; break;
	            case 1: eResult = P2POutgoing; break;
	            case 2: eResult = VoIPOut; break;
	            case 3: eResult = None; break;
	            default:throw new InvalidParameterException();
	        }
	        return eResult;
	    }
	}
	
	public ECallType GetCurrentCallType();	
	
	public void StartPhone2PhoneCall(Context context, String sCallNumber);
	public void StartPhone2PhoneCall(String sCallNumber, String sCallAnswer);
	public void EndPhone2PhoneCall();
	
	/**
	 * Phone-to-phone keys come in A and B pairs, one set per party, for the UPDATE and END
	 * broadcasts below.
	 */
	public static final String VALUE_PHONE2PHONE_ANR = "com.zencaller.Phone2Phone.ANR";
	public static final String VALUE_PHONE2PHONE_BNR = "com.zencaller.Phone2Phone.BNR";
	public static final String VALUE_PHONE2PHONE_ASTATE = "com.zencaller.Phone2Phone.ASTATE";
	public static final String VALUE_PHONE2PHONE_BSTATE = "com.zencaller.Phone2Phone.BSTATE";

	public static final String VALUE_PHONE2PHONE_ATARIF = "com.zencaller.Phone2Phone.ATARIF";
	public static final String VALUE_PHONE2PHONE_BTARIF = "com.zencaller.Phone2Phone.BTARIF";
	public static final String VALUE_PHONE2PHONE_BINTERVAL = "com.zencaller.Phone2Phone.BINTERVAL";
	public static final String VALUE_PHONE2PHONE_AINTERVAL = "com.zencaller.Phone2Phone.AINTERVAL";
	public static final String VALUE_PHONE2PHONE_BCONNECTEDSECS = "com.zencaller.Phone2Phone.BCONNECTEDSECS";
	public static final String VALUE_PHONE2PHONE_ACONNECTEDSECS = "com.zencaller.Phone2Phone.ACONNECTEDSECS";
	public static final String VALUE_PHONE2PHONE_ASETUP = "com.zencaller.Phone2Phone.ASETUP";
	public static final String VALUE_PHONE2PHONE_BSETUP = "com.zencaller.Phone2Phone.BSETUP";
	public static final String BROADCAST_PHONE2PHONE_UPDATE = "com.zencaller.Phone2Phone.UPDATE";
	public static final String BROADCAST_PHONE2PHONE_END = "com.zencaller.Phone2Phone.END";

	public static final String VALUE_PHONE2PHONE_ENDCAUSE = "com.zencaller.Phone2Phone.ENDCAUSE";
	public static final String VALUE_PHONE2PHONE_ENDLOCATION = "com.zencaller.Phone2Phone.ENDLOCATION";
	/**
	 * Compared with a phone-to-phone end cause to detect that the call ended for lack of credit.
	 */
	public static final int END_CAUSE_NO_CREDIT = 7;

	
	public static final String VALUE_PHONE2PHONE_BCHARGEVALID = "com.zencaller.Phone2Phone.BCHARGEVALID";
	public static final String VALUE_PHONE2PHONE_ACHARGEVALID = "com.zencaller.Phone2Phone.ACHARGEVALID";
	public IPhone2PhoneControl.CallInformation GetPhone2PhoneInformation();
	
	/**
	 * The ids are explicit, so reordering the constants does not change them, but parse must be
	 * kept in step with any added state.
	 */
	public enum ECallState
	{
		Idle(0),
		Dialing(1),
		Ringing(2),
		Connected(3),
		Ended(4);
		
		private final int id;
	    
	    ECallState(int id) { this.id = id; }
	    public int getId() { return id; }

	    /**
	     * For example parse(3) gives Connected; any id outside 0 to 4 throws.
	     */
	    public static ECallState parse(int id) {
	    	ECallState eResult = null; // Default
	        switch (id) {
	            case 0: eResult = Idle; break;
	            case 1: eResult = Dialing; break;
	            case 2: eResult = Ringing; break;
	            case 3: eResult = Connected; break;
	            case 4: eResult = Ended; break;
	            default:throw new InvalidParameterException();
	        }
	        return eResult;
	    }
	}
	public ECallState GetCallState();
	
	
    public Date GetCallStartTime();

    // END OF CALL FUNCTIONS
    
    //P2P
    public static final String BROADCASTID_P2P_STATE = "com.zencaller.BroadCastId.P2P";
    public static final String VALUE_P2P_EVENT_TYPE = "com.zencaller.Value.P2P_EVENT_TYPE";
    public static final String VALUE_P2P_FROM_STATE = "com.zencaller.Value.P2P_FROM_STATE";
    public static final String VALUE_P2P_TO_STATE = "com.zencaller.Value.P2P_TO_STATE";    
    public static final String VALUE_P2P_EVENT_SESSION_TYPE = "com.zencaller.Value.P2P_SESSION_TYPE";
    public static final String VALUE_P2P_EVENT_OTHER_PARTY_NAME = "com.zencaller.Value.P2P_OTHER_PARTY_NAME";
    public static final String VALUE_P2P_EVENT_OTHER_PARTY_NR = "com.zencaller.Value.P2P_OTHER_PARTY_NR";
    public static final String VALUE_P2P_EVENT_BNR = "com.zencaller.Value.P2P_EVENT_BNR";
    public static final String VALUE_P2P_EVENT_INFO = "com.zencaller.Value.P2P_EVENT_INFO";
    
    /**
     * Ids run 0 to 5; wakingupdevice (4) sits between dialing and ringing.
     */
    public enum EP2PState
	{
		idle(0),
		incomming(1),
		connected(2),
		dialing(3),
		wakingupdevice(4),
		ringing(5);
		
		private final int id;
	    
	    EP2PState(int id) { this.id = id; }
	    public int getId() { return id; }

	    /**
	     * Any id outside 0 to 5 throws InvalidParameterException instead of returning null.
	     */
	    public static EP2PState parse(int id) {
	    	EP2PState eResult = null; // Default
	        switch (id) {
	            case 0: eResult = idle; break;
	            case 1: eResult = incomming; break;
	            case 2: eResult = connected; break;
	            case 3: eResult = dialing; break;
	            case 4: eResult = wakingupdevice; break;
	            case 5: eResult = ringing; break;
	            default:throw new InvalidParameterException();
	        }
	        return eResult;
	    }
	}
	
	public EP2PState GetP2PState();
    
    //----------------------------
   	//    SMS Helper Classes
   	//----------------------------
   	public class SmsInfo
   	{
   		/**
   		 * Filled by the SmsInfo method; a class nested in an interface is implicitly static, so
   		 * callers can create it without an implementing object.
   		 */
   		public int CurrentCharacterCount;
   		public int MaxCharacterCount;
   		public int CurrentPartCount;
   		public int VirtualCharacterCountForCurrentPartCount;
   	}
   	
   	//NAME AND PHONENUMBER
   	public class ContactNumber
   	{
   		/**
   		 * Holds one recipient for SendSms; the constructor stores both values as given.
   		 */
   		public String Name;
   		public String PhoneNumber;
   		
   		public ContactNumber(String sName, String sPhoneNumber)
   		{
   			Name = sName;
   			PhoneNumber = sPhoneNumber;
   		}
   	}

   	public class RequestedSMS
   	{
   		/**
   		 * Has no constructor, so callers set the three fields directly before passing it to
   		 * RequestSMS.
   		 */
   		public String fullName;
   		public String phoneNumber;
   		public String message;
   	}
   	
   	//------------------------------------------
  	//   TEST CALL HELPER CLASSES
  	//------------------------------------------
  	public interface CallUdpDisruptionSetting
  	{
  		/**
  		 * Returned by GetTestCallUdpDisruptionSetting; the matching setter takes delay and
  		 * duration in seconds.
  		 */
  		int GetDelay();
  		int GetDuration();
  	}

  	

}
