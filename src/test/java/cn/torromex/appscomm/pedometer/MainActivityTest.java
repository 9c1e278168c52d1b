package cn.torromex.appscomm.pedometer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import cn.torromex.appscomm.pedometer.view.ui.RegisterUI;
import cn.torromex.appscomm.pedometer.view.ui.WelcomeUI;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsWelcomeWhichLeadsToLoginAndRegister() {
        MainActivity activity = Phone.start();
        assertEquals(WelcomeUI.class, Phone.page().getClass());
        Phone.click(activity, R.id.bt_welcome_login);
        assertEquals(LoginUI.class, Phone.page().getClass());
        Phone.page().goBack();
        Phone.idle();
        assertEquals(WelcomeUI.class, Phone.page().getClass());
        Phone.click(activity, R.id.bt_welcome_register);
        assertEquals(RegisterUI.class, Phone.page().getClass());
    }
}
