package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as its host would, under Robolectric: see LaunchApp. Not a test: the
 * default test run leaves this package out. Run: mvn -B -q test-compile exec:java@launch
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        // Run through JUnitCore so the Robolectric runner builds the Android environment that a
        // bare main lacks.
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 1 on any failure, so the command's caller sees it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
