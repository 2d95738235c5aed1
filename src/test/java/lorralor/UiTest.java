package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class UiTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static void press(int gameAction) {
        Phone.key(((Canvas) Phone.current()).getKeyCode(gameAction));
    }

    @Test
    public void explore() throws Exception {
        ApplicationController.resetApp();
        ApplicationController.navigateTo(8, true);
        Phone.waitFor("login", () -> Phone.form() instanceof LoginForm);
        TrackutCanvas host = ApplicationController.getScreens();
        Canvas c = (Canvas) Phone.current();
        System.out.println("XX down=" + c.getKeyCode(Canvas.DOWN) + " fire=" + c.getKeyCode(Canvas.FIRE) + " focus=" + host.getFocusIndex());
        for (int k : new int[] {98, 'B', '2', -8}) {
            try {
                System.out.println("XX name " + k + "=" + c.getKeyName(k));
            } catch (Exception e) {
                System.out.println("XX name " + k + " " + e);
            }
        }
        press(Canvas.DOWN);
        System.out.println("XX focus after down=" + host.getFocusIndex());
        press(Canvas.FIRE);
        Thread.sleep(300);
        System.out.println("XX current " + Phone.current());
    }
}
