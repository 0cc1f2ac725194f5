/* Stand-in for the VoIP base, which this project does not have: the base's callback interface. */
package JavaVoipCommonCodebaseItf.Chat;

public interface IStorage
{
}
