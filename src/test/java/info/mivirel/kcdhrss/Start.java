/*
 * Builds MainActivity against the shared server and waits until the ad indicator and the question
 * list both have children. It then walks the window's view tree depth-first and prints each
 * visible non-empty TextView. Each level of depth adds two spaces of indent; a text two groups
 * below the decor view prints after four spaces.
 */
package info.mivirel.kcdhrss;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.mivirel.kcdhrss.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in server, the settings pointed at it, and the manifest's launcher
 * activity under Robolectric as the host; once Home shows the stand-in's ads and questions, prints
 * the texts the screen shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends StandInTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.base());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup ads = activity.findViewById(R.id.adPoints), questions = activity.findViewById(R.id.listView);
        await(() -> ads.getChildCount() > 0 && questions.getChildCount() > 0);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE ends the walk there, so its visible children are skipped too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
