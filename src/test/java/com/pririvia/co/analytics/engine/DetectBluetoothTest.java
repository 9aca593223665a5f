/*
 * Drives the app's Bluetooth handling with Robolectric. acl fakes an ACL connect or disconnect
 * broadcast for a device of a chosen class. Each test then checks which SpeChService intents were
 * started, what storage holds and how many local broadcasts arrived. setUp runs prepare before
 * registering its counter, so the counter sits on the LocalBroadcastManager that prepare has just
 * reset.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;

/** Job 5: a car kit connecting starts the speed check; connects and disconnects are stored and announced. */
@RunWith(DriveTestRunner.class)
public class DetectBluetoothTest {
    /**
     * Counts local broadcasts with the action registered in setUp. JUnit builds a new instance for
     * each test method, so every test starts from zero.
     */
    private int announced;

    @Before
    public void setUp() {
        prepare();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced++;
            }
        }, new IntentFilter("com.pririvia.co.b_t_s_c_n"));
    }

    /**
     * BluetoothClass has no public constructor, so the device-class int is written into a Parcel
     * and read back through CREATOR. Without setDataPosition(0) the read would start after the
     * written int.
     */
    private static void acl(String action, String address, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        Parcel p = Parcel.obtain();
        p.writeInt(deviceClass);
        p.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        shadowOf(device).setName("Kit");
        // send idles the main looper, so the receivers have run before the caller asserts
        // anything.
        send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void aCarKitConnectingStartsTheSpeedCheckAndIsStored() {
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, "00:11:22:33:44:55", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO);

        // started drains the recorded service starts, so exactly one start here means the
        // car-audio connect alone started the check.
        List<Intent> checks = started(SpeChService.class);
        assertEquals(1, checks.size());
        assertEquals("st_by_bt", checks.get(0).getAction());
        assertEquals("00:11:22:33:44:55", storage().getBtDeviceData().getAddress());
        assertEquals(1, announced);

        // The same address disconnecting must clear the connected flag in storage and be announced
        // as well, taking the count from 1 to 2.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, "00:11:22:33:44:55", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO);
        assertFalse(storage().getBtDeviceData().isConnected());
        assertEquals(2, announced);
    }

    @Test
    public void otherDevicesOrARunningTripStartNoCheck() {
        // A headphones connect is stored but starts no check. The handsfree connect comes after
        // tripRunning. Neither starts SpeChService, yet each is announced, so the count reaches 2.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, "00:11:22:33:44:66", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        assertEquals("00:11:22:33:44:66", storage().getBtDeviceData().getAddress());
        tripRunning();
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, "00:11:22:33:44:77", BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);

        assertEquals(0, started(SpeChService.class).size());
        assertEquals(2, announced);
    }
}
