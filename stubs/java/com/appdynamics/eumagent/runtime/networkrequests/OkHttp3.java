// Stand-in for the AppDynamics agent's OkHttp 3 hook (not served by the registry): the hook that ran before
// Request.Builder.build(); the request is built unchanged.
package com.appdynamics.eumagent.runtime.networkrequests;

public final class OkHttp3 {
    private OkHttp3() {
    }

    public static final class Request {
        public static final class Builder {
            public static final class build {
                public static void Enter(Object requestBuilder) {
                }
            }
        }
    }
}
