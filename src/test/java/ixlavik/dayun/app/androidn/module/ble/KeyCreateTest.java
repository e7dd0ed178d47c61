package ixlavik.dayun.app.androidn.module.ble;

import static ixlavik.dayun.app.androidn.module.ble.KeyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpStep1Activity;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpStep2Activity;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpStep3Activity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBindType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.KeyCarModule;
import stubserver.StandInServer;

/** Creating the key: the three help pages, then the SDK binds the car's module found by its advert. */
@RunWith(RobolectricTestRunner.class)
public class KeyCreateTest {
    private KeyCarModule car;

    @Before
    public void setUp() throws Exception {
        freshPhone(OWNER, OWNER_PASS);
        grantLocation();
        // Cleared so the bind checks see only the record this test makes.
        StandInServer.db().getJSONArray("btBinds").clear();
        car = car();
    }

    @After
    public void after() {
        tearDown(car);
    }

    /**
     * Builds and sets up the activity without any extras.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Robolectric records started activities instead of launching them, so this only checks which
     * activity was started; the tests then open it themselves.
     */
    private static <T extends Activity> void next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void helpPagesThenBindTheModuleToTheCar() throws Exception {
        keyLogin(4); // not bound yet
        BleCreateHelpStep1Activity step1 = open(BleCreateHelpStep1Activity.class);
        step1.findViewById(R.id.tv_nextStep).performClick();
        next(step1, BleCreateHelpStep2Activity.class);
        BleCreateHelpStep2Activity step2 = open(BleCreateHelpStep2Activity.class);
        step2.findViewById(R.id.tv_nextStep).performClick();
        next(step2, BleCreateHelpStep3Activity.class);
        BleCreateHelpStep3Activity step3 = open(BleCreateHelpStep3Activity.class);

        step3.findViewById(R.id.tv_toBindBle).performClick();
        // The bind button on step 3 is expected to finish all three help pages together.
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());
        assertTrue(await(() -> posted(RxBleSdkBindType.class, 1)));
        JSONObject bind = StandInServer.db().getJSONArray("btBinds").getJSONObject(0);
        assertEquals(VIN, bind.getString("vin"));
        assertEquals(OWNER, bind.getString("phone"));

        // the next login finds the key
        keyLogin(3);
    }

    @Test
    public void aModuleOfAnotherCarIsNotBound() throws Exception {
        // Moving the module to a different VIN makes it belong to another car than the owner's.
        StandInServer.db().getJSONArray("btModules").getJSONObject(0).put("vin", "LDY0M171000000002");
        keyLogin(4);
        BleCreateHelpStep3Activity step3 = open(BleCreateHelpStep3Activity.class);
        step3.findViewById(R.id.tv_toBindBle).performClick();
        assertTrue(await(() -> posted(RxBleSdkBindType.class, 0)));
        assertEquals("蓝牙模块与车辆不匹配", last(RxBleSdkBindType.class).getMsg());
        // The refused bind leaves the cleared bind list empty.
        assertTrue(StandInServer.db().getJSONArray("btBinds").isEmpty());
    }
}
