/* Stand-in for the VoIP base, which this project does not have: the base's phone-to-phone callback. */
package JavaVoipCommonCodebaseItf.Phone2PhoneControl;

public interface IPhone2PhoneControl
{
	/**
	 * The two numbers of a phone-to-phone call: A answers first, then B is called.
	 */
	public class CallInformation
	{
		public String ANr;
		public String BNr;
	}
}
