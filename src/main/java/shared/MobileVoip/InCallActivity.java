/*
 * Shows the call tab's screen. When the communication control holds a requested call number, the
 * screen takes it, starts the call and shows the number, and it keeps the Bluetooth button in step
 * with the state the base activity reports. The broadcast receiver sends the start-call request
 * and the Bluetooth state change to these handlers. It is registered only between onResume and
 * onPause, so onResume also checks for a request made while the screen was paused.
 */
package shared.MobileVoip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zencaller.R;

/**
 * The call tab's screen: starts a requested call, shows its number, and routes the call's audio
 * with the Bluetooth button.
 */
public class InCallActivity extends BlueToothControlActivity
{
	private TextView mNumberText;
	private Button mBluetoothButton;
	private MobileApplicationBroadcastReceiver mBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall);
		mNumberText = (TextView) findViewById(R.id.InCall_Number);
		mBluetoothButton = (Button) findViewById(R.id.InCall_Bluetooth);
		mBluetoothButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleBluetooth();
				updateBluetoothButton();
			}
		});
		mBroadcastReceiver = new MobileApplicationBroadcastReceiver(this);
		mBroadcastReceiver.Add(CommunicationControl.BROADCAST_START_CALL_REQUESTED, new MobileApplicationBroadcastReceiver.IntentReceiver()
		{
			@Override
			public void receive(Intent intent)
			{
				startRequestedCall();
			}
		});
		mBroadcastReceiver.Add(BROADCASTID_BLUETOOTH_BUTTON_STATE_CHANGED, new MobileApplicationBroadcastReceiver.IntentReceiver()
		{
			@Override
			public void receive(Intent intent)
			{
				updateBluetoothButton();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registering before the check means a request made now is caught either by this check or
		// by its broadcast.
		mBroadcastReceiver.RegisterReceivers();
		startRequestedCall();
		updateBluetoothButton();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mBroadcastReceiver.UnregisterReceivers();
	}

	/** Starts the requested call, if any, and shows its number */
	private void startRequestedCall()
	{
		CommunicationControl communicationControl = mApplication.mCommunicationControl;
		// GetRequestCallPhoneNumber clears the request, so a later broadcast or resume does not
		// start the same call again.
		if (communicationControl.CheckRequestCall())
		{
			String sNumber = communicationControl.GetRequestCallPhoneNumber();
			communicationControl.StartCall(sNumber, this);
			mNumberText.setText(sNumber);
		}
	}

	/** Hide: gone; NotClickable: disabled; Active and Inactive: enabled, each in its colour */
	private void updateBluetoothButton()
	{
		EButtonState eState = getButtonState();
		mBluetoothButton.setVisibility((eState == EButtonState.Hide) ? View.GONE : View.VISIBLE);
		mBluetoothButton.setEnabled(eState != EButtonState.NotClickable);
		// Active gives the active colour, NotClickable the not-clickable one, and Inactive or Hide
		// the inactive one.
		int iColor = (eState == EButtonState.Active) ? R.color.bluetooth_active : (eState == EButtonState.NotClickable) ? R.color.bluetooth_notclickable : R.color.bluetooth_inactive;
		mBluetoothButton.setBackgroundColor(getResources().getColor(iColor));
	}
}
