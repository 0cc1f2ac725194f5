/*
 * Abstract activity base that decides whether call audio goes over a Bluetooth headset (SCO) or
 * the phone, and keeps a button state for that choice. onCreate fetches the adapter; onResume
 * reconciles the user's wish with the headset's connection, registers two receivers and broadcasts
 * the button state; onPause unregisters them. Routing changes come from toggleBluetooth and from
 * the receivers for headset-connection and SCO-audio events. m_eUserWishState and m_eButtonState
 * are shared by all of these paths. Listeners learn of changes from a broadcast that carries no
 * data and then read getButtonState.
 */
package shared.MobileVoip;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.security.InvalidParameterException;

/**
 * The annotation only silences lint; onResume still checks SDK_INT at run time before using the
 * headset profile.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class BlueToothControlActivity extends MobileApplicationActivity
{
	public enum EButtonState
	{
		Inactive(0), Active(1), NotClickable(2), Hide(3);
		private final int id;

		EButtonState(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Only ids 0 to 3 map back; any other id, such as 4, throws InvalidParameterException, so
		 * the null default is never returned.
		 */
		public static EButtonState parse(int id) {
			EButtonState status = null; // Default
			switch (id) {
				case 0:
					status = Inactive;
					break;
				case 1:
					status = Active;
					break;
				case 2:
					status = NotClickable;
					break;
				case 3:
					status = Hide;
					break;
				default:
					throw new InvalidParameterException();
			}
			return status;
		}
	}

	/**
	 * What the user asked for, kept apart from whether a headset is actually connected;
	 * toggleBluetooth flips it.
	 */
	public enum EUserWishState
	{
		BluetoothOn(0), BluetoothOff(1);
		private final int id;

		EUserWishState(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Inverse of getId; for example parse(2) throws InvalidParameterException.
		 */
		public static EUserWishState parse(int id) {
			EUserWishState status = null; // Default
			switch (id) {
				case 0:
					status = BluetoothOn;
					break;
				case 1:
					status = BluetoothOff;
					break;
				default:
					throw new InvalidParameterException();
			}
			return status;
		}
	}

	/**
	 * Set in onCreate; the routing methods assume onCreate has already run.
	 */
	private AudioManager audioManager;
	/**
	 * Null when the device has no adapter or the lookup threw; every Bluetooth path checks it and
	 * falls back to a hidden button.
	 */
	private BluetoothAdapter bluetoothAdapter = null;

	/**
	 * Starts Off, so a resume does not move audio to a headset until the user has toggled it on.
	 */
	EUserWishState m_eUserWishState = EUserWishState.BluetoothOff;

	/**
	 * Non-null only while both receivers are registered; onPause uses it as the flag for
	 * unregistering both.
	 */
	BluetoothConnectActivityReceiver mBluetoothPickerReceiver = null;

	private EButtonState m_eButtonState = EButtonState.Hide;

	/**
	 * The broadcast has no extras; receivers call getButtonState to learn the new state.
	 */
	public static final String BROADCASTID_BLUETOOTH_BUTTON_STATE_CHANGED = "com.zencaller.BroadCastId.BLUETOOTH_BUTTON_STATE_CHANGED";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		try
		{
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (RuntimeException e)
		{
			Log.e("mobilevoip", "", e);
			bluetoothAdapter = null;
		}
	}

	/**
	 * Routes audio by SCO state. Intermediate states such as connecting are ignored. Registered
	 * with mBluetoothPickerReceiver.
	 */
	private BroadcastReceiver mediaStateReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action))
			{
				// The -1 default for a missing extra matches neither branch, so the event is
				// ignored.
				int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED)
					routeAudioBlueTooth();
				else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
					routeAudioPhone();
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		if (bluetoothAdapter != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				// Headset connected and wanted: routeAudioBlueTooth sets Active. Connected but not
				// wanted: the button is Inactive. Not connected: the wish is reset to Off, so a
				// later headset connection is not routed automatically.
				if (isBluetoothDeviceConnected() && (m_eUserWishState == EUserWishState.BluetoothOn))
					routeAudioBlueTooth();
				else if (isBluetoothDeviceConnected())
					m_eButtonState = EButtonState.Inactive;
				else
				{
					m_eButtonState = EButtonState.Inactive;
					m_eUserWishState = EUserWishState.BluetoothOff;
				}


				// A new receiver is made on each resume, matching the one that onPause unregisters
				// and clears.
				mBluetoothPickerReceiver = new BluetoothConnectActivityReceiver();
				registerReceiver(mBluetoothPickerReceiver,
						new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
				registerReceiver(mediaStateReceiver,
						new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
			}
			else
				// version < 14
			{
				m_eButtonState = EButtonState.Hide;
				m_eUserWishState = EUserWishState.BluetoothOff;
				mBluetoothPickerReceiver = null;
			}
		} else
		{
			m_eButtonState = EButtonState.Hide;
			m_eUserWishState = EUserWishState.BluetoothOff;
			mBluetoothPickerReceiver = null;
		}
		// Sent on every branch, including after routeAudioBlueTooth, which does not broadcast
		// itself.
		broadCastButtonState();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Skipped when nothing was registered, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if (mBluetoothPickerReceiver != null)
		{
			unregisterReceiver(mBluetoothPickerReceiver);
			unregisterReceiver(mediaStateReceiver);
			mBluetoothPickerReceiver = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean isBluetoothDeviceConnected()
	{
		if (bluetoothAdapter == null)
			return false;
		// A disabled adapter counts as not connected; any exception from the profile query also
		// yields false.
		if (bluetoothAdapter.isEnabled())
		{
			try
			{
				int mode = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
				return mode == BluetoothHeadset.STATE_CONNECTED;
			} catch (Exception e)
			{
			}
		}
		return false;
	}

	public EUserWishState GetBluetoothWantedState()
	{
		return m_eUserWishState;
	}

	/**
	 * Turning it off routes to the phone and broadcasts; turning it on routes at once or opens the
	 * Bluetooth settings.
	 */
	public void toggleBluetooth()
	{
		switch (m_eUserWishState)
		{
			case BluetoothOn:
				m_eUserWishState = EUserWishState.BluetoothOff;
				routeAudioPhone();
				break;
			case BluetoothOff:
				m_eUserWishState = EUserWishState.BluetoothOn;
				routeAudioBluetoothRequest();
				break;
		}
	}

	/**
	 * With no headset, the button becomes NotClickable and the settings screen opens; when reached
	 * through toggleBluetooth the wish is already On, so BluetoothConnectActivityReceiver routes
	 * audio once the headset reports connected.
	 */
	public void routeAudioBluetoothRequest()
	{
		if (isBluetoothDeviceConnected())
			routeAudioBlueTooth();
		else
		{
			try
			{
				m_eButtonState = EButtonState.NotClickable;

				Intent intentBluetooth = new Intent();
				intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intentBluetooth);
			} catch (Throwable err)
			{
				Log.e("mobilevoip", "", err);
			}
		}
	}

	/**
	 * Does nothing unless a headset is connected, and unlike routeAudioPhone it sends no
	 * button-state broadcast.
	 */
	private void routeAudioBlueTooth()
	{
		if (isBluetoothDeviceConnected())
		{
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();

			m_eButtonState = EButtonState.Active;
		}
	}

	/**
	 * Runs without checking the adapter, so even with no headset it sets the button to Inactive
	 * and broadcasts.
	 */
	public void routeAudioPhone()
	{
		audioManager.setBluetoothScoOn(false); // i.e. audio will flow to your
		// mobilePhone Speaker.
		audioManager.stopBluetoothSco();

		m_eButtonState = EButtonState.Inactive;
		broadCastButtonState();
	}

	public EButtonState getButtonState()
	{
		return m_eButtonState;
	}

	void broadCastButtonState()
	{
		Intent iIntent = new Intent(BROADCASTID_BLUETOOTH_BUTTON_STATE_CHANGED);
		sendBroadcast(iIntent);
	}

	//-------------------------------
	//		BT Connect receiver
	//-------------------------------
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public class BluetoothConnectActivityReceiver extends BroadcastReceiver
	{
		@Override
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
			{
				// Connection changes only affect routing while the user wants Bluetooth on. A
				// missing extra reads as 0, which is STATE_DISCONNECTED.
				if (m_eUserWishState == EUserWishState.BluetoothOn)
				{
					int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
					if (state == BluetoothHeadset.STATE_CONNECTED)
						routeAudioBlueTooth();
					// A disconnecting headset already sends audio back to the phone, before the
					// connection has fully ended.
					if (state == BluetoothHeadset.STATE_DISCONNECTED
							|| state == BluetoothHeadset.STATE_DISCONNECTING)
						routeAudioPhone();
				}
			}
		}
	}

}
