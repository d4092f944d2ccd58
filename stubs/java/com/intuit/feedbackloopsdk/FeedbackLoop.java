// Stand-in for the feedback-loop SDK (capture part): keeps the session and the data added to it; sends nothing.
package com.intuit.feedbackloopsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackLoop {
    private static final FeedbackLoop INSTANCE = new FeedbackLoop();
    private boolean debugEnabled;
    private FeedbackLoopSession session;
    private final Map<String, String> data = new LinkedHashMap<>();

    public static FeedbackLoop getInstance() {
        return INSTANCE;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public synchronized void startSession(FeedbackLoopSession session) {
        this.session = session;
        data.clear();
    }

    public synchronized void addData(String key, String value) {
        if (session != null) {
            data.put(key, value);
        }
    }
}
