package stubs.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry point. Robolectric, which plays the phone here, only starts through
 * its JUnit runner, so this runs AppSession with it.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppSession.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
