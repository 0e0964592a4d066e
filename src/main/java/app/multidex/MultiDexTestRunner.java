/*
 * Test runner that installs MultiDex for the test and target contexts before the base runner's
 * onCreate runs.
 */
package app.multidex;

import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.test.InstrumentationTestRunner;

public class MultiDexTestRunner extends InstrumentationTestRunner {

    @Override
    public void onCreate(Bundle arguments) {
        MultiDex.installInstrumentation(getContext(),getTargetContext());
        super.onCreate(arguments);
    }
}
