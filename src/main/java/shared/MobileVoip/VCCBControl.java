/*
 * Declares how the VoIP base is started, stopped and queried, and the life-cycle states it
 * reports.
 */
package shared.MobileVoip;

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

/**
 * Starts and stops the VoIP base and tells its state. The state's id is what the VCCB_STATE
 * broadcast carries.
 */
public interface VCCBControl
{
	/**
	 * Each state has an explicit id instead of relying on ordinal(), so reordering the constants
	 * would not change the numbers carried by the state broadcast. The tab activity test expects 1
	 * and then 2 while the base starts.
	 */
	public enum EVCCBState
	{
		Unstarted(0),
		Starting(1),
		Started(2),
		Stopping(3),
		Stopped(4);
		
		private final int id;
	    
	    EVCCBState(int id) { this.id = id; }
	    public int getId() { return id; }
	}

	/**
	 * Takes fourteen interface implementations, from call control to test. The application test
	 * expects false when the base is already started, even if every argument is null.
	 */
	public boolean Start(ICallControl itfCallControl, IConnections itfConnections, IUserAlert itfUserAlert, IConfigurationStorage itfConfigurationStorage, IMedia itfMedia, IUserAccount itfUserAccount, IP2P itfP2P, IChat itfChat, IStorage itfStorage, ICharge itfCharge, IPhone2PhoneControl itfPhone2PhoneControl, ISms itfSms, ILocalAccess itfLocalAccess, ITest itfTest);

	/**
	 * The application test expects false when nothing is running, whether before any Start or
	 * after a completed Stop.
	 */
	public boolean Stop();

	public EVCCBState GetVCCBState();
}
