// Stand-in for Facebook's app events logger (Facebook's analytics service is not available here):
// it keeps each app activation and each logged event; tests read them with getActivatedAppIds()
// and getLoggedEvents().
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> ACTIVATED_APP_IDS = new ArrayList<String>();
    private static final List<LoggedEvent> EVENTS = new ArrayList<LoggedEvent>();

    /** One event as it was logged; valueToSum is null when none was given. */
    public static class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    private AppEventsLogger() {
    }

    /** Activation needs an initialized SDK (FaceBookActivateApp initializes it first). */
    public static synchronized void activateApp(Context context, String applicationId) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The Facebook SDK has not been initialized");
        }
        ACTIVATED_APP_IDS.add(applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(new LoggedEvent(eventName, null, null));
    }

    public static synchronized List<String> getActivatedAppIds() {
        return new ArrayList<String>(ACTIVATED_APP_IDS);
    }

    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<LoggedEvent>(EVENTS);
    }

    private static synchronized void log(LoggedEvent event) {
        EVENTS.add(event);
    }
}
