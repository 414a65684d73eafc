package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.StubServer;

/**
 * Starts the app as its host would: the stand-in server on loopback, then, under Robolectric, the
 * application and the launcher activity named in the manifest (see LaunchApp). Not a test: the
 * default test run leaves this package out. Run: mvn -B -q test-compile exec:java@launch
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        LaunchApp.server = StubServer.start();
        System.out.println("stand-in server on " + LaunchApp.server.baseUrl());
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        LaunchApp.server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
