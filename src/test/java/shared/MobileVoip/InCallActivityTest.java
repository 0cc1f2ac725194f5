/*
 * Checks the in-call screen under Robolectric. One test checks that a call requested before the
 * screen opens is dialled and shown once the screen is resumed. The others check how the Bluetooth
 * button moves audio between the phone and a headset. Before each activity is built, the shadow
 * Bluetooth adapter is enabled with the headset either connected or not. Button state is read
 * through getButtonState, and headset or SCO broadcasts take effect after the main looper is
 * idled.
 */
package shared.MobileVoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zencaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest
{
	/**
	 * Held as fields so that the SCO state checked in the asserts comes from the same audio
	 * service the activity changes.
	 */
	private final MobileApplication mApplication = (MobileApplication) RuntimeEnvironment.getApplication();
	private final AudioManager mAudioManager = (AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE);
	private ActivityController<InCallActivity> mController;
	private InCallActivity mActivity;
	private View mButton;

	/** Shows the in-call screen with Bluetooth on and a headset connected or not */
	private void show(boolean bHeadsetConnected)
	{
		connectHeadset(bHeadsetConnected);
		// setup runs create, start and resume, so the activity has already reacted to a requested
		// call before the first assertion.
		mController = Robolectric.buildActivity(InCallActivity.class).setup();
		mActivity = mController.get();
		mButton = mActivity.findViewById(R.id.InCall_Bluetooth);
	}

	private static void connectHeadset(boolean bConnected)
	{
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		// The adapter is enabled in both cases, so the tests differ only in the state of the
		// headset profile.
		adapter.setProfileConnectionState(BluetoothProfile.HEADSET, bConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
	}

	private void send(Intent intent)
	{
		mActivity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestedCallIsStartedOnResumeAndShown()
	{
		// The call is requested before the activity exists, so the screen has to start it. Once
		// started, the request is consumed and CheckRequestCall returns false.
		mApplication.mCommunicationControl.StartAnyTypeCall("3255501");
		show(false);
		assertEquals("3255501", ((TextView) mActivity.findViewById(R.id.InCall_Number)).getText().toString());
		assertEquals(CommunicationControl.ECallState.Dialing, mApplication.mCommunicationControl.GetCallState());
		assertFalse(mApplication.mCommunicationControl.CheckRequestCall());
	}

	@Test
	public void buttonRoutesAudioToTheHeadsetAndBack()
	{
		show(true);
		// The clicks toggle: the first turns SCO on with state Active, the second turns it off
		// with state Inactive.
		mButton.performClick();
		assertTrue(mAudioManager.isBluetoothScoOn());
		assertEquals(BlueToothControlActivity.EButtonState.Active, mActivity.getButtonState());
		mButton.performClick();
		assertFalse(mAudioManager.isBluetoothScoOn());
		assertEquals(BlueToothControlActivity.EButtonState.Inactive, mActivity.getButtonState());
	}

	@Test
	public void buttonWithoutHeadsetOpensBluetoothSettings()
	{
		show(false);
		// Without a headset, a click disables the button (NotClickable) and opens the system
		// Bluetooth settings instead of routing audio.
		mButton.performClick();
		assertEquals(BlueToothControlActivity.EButtonState.NotClickable, mActivity.getButtonState());
		assertFalse(mButton.isEnabled());
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
	}

	@Test
	public void headsetConnectedInTheSettingsGetsTheAudioOnReturn()
	{
		show(false);
		mButton.performClick();
		// Leaving for the settings screen and coming back after a headset connects must route
		// audio to it on resume, with no further click.
		mController.pause().stop();
		connectHeadset(true);
		mController.restart().start().resume();
		assertTrue(mAudioManager.isBluetoothScoOn());
		assertEquals(BlueToothControlActivity.EButtonState.Active, mActivity.getButtonState());
	}

	@Test
	public void headsetDisconnectRoutesAudioToThePhone()
	{
		show(true);
		mButton.performClick();
		// A disconnect after audio went to the headset sends audio back to the phone and sets the
		// button to Inactive.
		send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
		assertFalse(mAudioManager.isBluetoothScoOn());
		assertEquals(BlueToothControlActivity.EButtonState.Inactive, mActivity.getButtonState());
	}

	@Test
	public void scoAudioStateRoutesAudio()
	{
		show(true);
		// A connected SCO state alone, with no click, is enough to route audio and mark the button
		// Active.
		send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		assertTrue(mAudioManager.isBluetoothScoOn());
		assertEquals(BlueToothControlActivity.EButtonState.Active, mActivity.getButtonState());
	}

	@Test
	public void buttonIsHiddenWithoutBluetoothAdapter()
	{
		// Marks Bluetooth as unsupported before the activity is built, so the button is expected
		// to be GONE.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		mActivity = Robolectric.buildActivity(InCallActivity.class).setup().get();
		assertEquals(View.GONE, mActivity.findViewById(R.id.InCall_Bluetooth).getVisibility());
	}
}
