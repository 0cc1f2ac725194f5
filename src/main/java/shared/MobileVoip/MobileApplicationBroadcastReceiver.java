package shared.MobileVoip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

/**
 * Registers itself on its context for every added action and hands each intent to the receiver of
 * its action.
 */
public class MobileApplicationBroadcastReceiver extends BroadcastReceiver implements BroadcastSubscription
{
	/** Receives the intents of one action */
	public interface IntentReceiver
	{
		void receive(Intent intent);
	}

	private final Context mContext;
	private final HashMap<String, IntentReceiver> mReceivers = new HashMap<String, IntentReceiver>();

	public MobileApplicationBroadcastReceiver(Context context)
	{
		mContext = context;
	}

	@Override
	public void Add(String sAction, IntentReceiver receiver)
	{
		// One receiver per action; a later Add for the same action replaces it, and actions added
		// after RegisterReceivers are not received until registering again.
		mReceivers.put(sAction, receiver);
	}

	public void RegisterReceivers()
	{
		IntentFilter filter = new IntentFilter();
		for (String sAction : mReceivers.keySet())
		{
			filter.addAction(sAction);
		}
		// The filter holds the actions added so far.
		mContext.registerReceiver(this, filter);
	}

	public void UnregisterReceivers()
	{
		// Android throws IllegalArgumentException for a receiver not registered, so each call must
		// follow a RegisterReceivers.
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		IntentReceiver receiver = mReceivers.get(intent.getAction());
		if (receiver != null)
		{
			receiver.receive(intent);
		}
	}
}
