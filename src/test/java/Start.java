import android.content.Intent;
import android.net.Uri;

import com.ralvolin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program under Robolectric, its host here: MainActivity is launched from a VIEW intent
 * with the URI given as -Duri=..., and the run prints the deep link it kept and what it sent to the
 * engine. mvn -q test -Dtest=Start -Duri=obeyme://open/event
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri", "obeyme://open")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("deep link: " + activity.GetDeeplinkStr());
        System.out.println("sent to the engine: " + ShadowLog.getLogsForTag("UnityPlayer").size() + " message(s)");
    }
}
