// Stand-in for the feedback-loop SDK's session (capture part).
package com.intuit.feedbackloopsdk;

public class FeedbackLoopSession {
    public String authToken;
    public String analyticsID;
    public String appID;
    public String endPoint;
}
