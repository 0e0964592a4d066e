/*
 * Supplies Robolectric's per-test hooks for the app class, where only the after-test hook acts.
 */
package cn.teltaren.xxt.ui;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import cn.teltaren.xxt.AppDriver;

/**
 * The app as every test runs it (robolectric.properties): BaseApplication, whose HTTP requests still
 * running when a test ends are cancelled there, before Robolectric clears the main looper, so that
 * their late answer (the test's server has stopped) reaches no screen in the next test's setup.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    /**
     * Nothing is needed before or while preparing a test, so these two hooks stay empty.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppDriver.cancelRequests();
    }
}
