package shared.MobileVoip;

/**
 * Subscribes a receiver to a broadcast action.
 */
public interface BroadcastSubscription
{
	/**
	 * Adds the receiver for intents whose action is sAction.
	 */
	public void Add(String sAction, MobileApplicationBroadcastReceiver.IntentReceiver receiver);
}
