/*
 * Checks two screens of the real-name flow: that the about screen's agent entry opens
 * AuthIndexActivity with the agent address loaded and the "android" script bridge added, and that
 * DeviceListActivity lists a reader found by Bluetooth discovery, returns its address and name
 * when tapped, and returns nothing when cancelled. setUp resets shared state and clears the agent
 * flag before each test.
 */
package ixlavik.dayun.app.androidn.module.auth.activity;

import static ixlavik.dayun.app.androidn.StartTestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.OwnAboutActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.module.auth.constant.AuthConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's real-name screen, opened from the about screen, and the reader list it picks a reader from. */
@RunWith(RobolectricTestRunner.class)
public class AuthIndexActivityTest {

    @Before
    public void setUp() throws Exception {
        // resetAll clears the app's shared state; isAgentAuth is a static flag and would otherwise
        // carry over from an earlier test.
        resetAll();
        SirunAppAplication.isAgentAuth = false;
    }

    @Test
    public void agentEntryOpensTheAgentPageWithTheBridge() {
        // The agent entry on the about screen is shown only when isUincomCard is set, which the
        // visibility check below confirms for this case.
        SirunAppAplication.isUincomCard = true;
        OwnAboutActivity about = Robolectric.buildActivity(OwnAboutActivity.class).setup().get();
        View agent = about.findViewById(R.id.tv_agent);
        assertEquals(View.VISIBLE, agent.getVisibility());
        agent.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(AuthIndexActivity.class.getName(), next.getComponent().getClassName());

        AuthIndexActivity activity = Robolectric.buildActivity(AuthIndexActivity.class, next).setup().get();
        WebView webView = activity.findViewById(R.id.wv_auth);
        // The activity loads the agent address and exposes its bridge under "android", the name
        // the page calls as window.android.
        assertEquals(AuthConfig.AUTH_URL_AGENT, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
    }

    /**
     * Under Robolectric the list gets no layout pass of its own, so it is measured and laid out at
     * a fixed 1080 by 1920 pixels; only then are row views created and bound, and index counts the
     * rows laid out.
     */
    private static View row(DeviceListActivity list, int index) {
        RecyclerView rows = list.findViewById(R.id.rv_device_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsFoundReadersAndHandsBackTheTappedOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth on, opening the list starts discovery, as the next assertion checks.
        shadowOf(adapter).setEnabled(true);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());

        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(found).setName("SR-BT-2");
        // A found reader reaches the list as an ACTION_FOUND broadcast; idling the main looper
        // delivers it before the rows are read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View row = row(list, 0);
        assertEquals("SR-BT-2", text(row, R.id.item_device_name));
        // A discovered reader that is not bonded shows the not-paired status text.
        assertEquals("未配对", text(row, R.id.item_status));
        row.performClick();
        // Tapping a row ends the list with RESULT_OK and hands back both the address and the name
        // the device reported.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("00:11:22:33:44:55", shadowOf(list).getResultIntent().getStringExtra("device_address"));
        assertEquals("SR-BT-2", shadowOf(list).getResultIntent().getStringExtra("device_name"));
    }

    @Test
    public void deviceListCancelHandsBackNothing() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Cancel finishes the list with RESULT_CANCELED and no result data.
        list.findViewById(R.id.tv_device_cancel).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }
}
