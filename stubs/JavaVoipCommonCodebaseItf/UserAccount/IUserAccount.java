/* Stand-in for the VoIP base, which this project does not have: the base's user account callback. */
package JavaVoipCommonCodebaseItf.UserAccount;

import java.security.InvalidParameterException;

public interface IUserAccount
{
	/**
	 * Logon state of the user, as the base reports it; parse throws on an unknown id.
	 */
	public enum UserState
	{
		LoggedOff(0),
		LoggingOn(1),
		LoggedOn(2),
		LoggedOnFailed(3),
		NoInternet(4);
		
		private final int id;
	    
	    UserState(int id) { this.id = id; }
	    public int getId() { return id; }

	    public static UserState parse(int id) {
	    	UserState eResult = null; // Default
	        switch (id) {
	            case 0: eResult = LoggedOff; break;
	            case 1: eResult = LoggingOn; break;
	            case 2: eResult = LoggedOn; break;
	            case 3: eResult = LoggedOnFailed; break;
	            case 4: eResult = NoInternet; break;
	            default:throw new InvalidParameterException();
	        }
	        return eResult;
	    }
	}
	
	/**
	 * Called by the base whenever the logon state of the user changes.
	 */
	public void UserStateChanged(UserState eState);
}
