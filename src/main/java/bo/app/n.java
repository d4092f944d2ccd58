package bo.app;

import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.support.AppboyLogger;

import java.util.concurrent.ThreadFactory;

/**
 * Drains the request queue on its own worker thread, or synchronously through a(ab) before
 * shutdown.
 */
public class n implements t {
    private static final String a = AppboyLogger.getAppboyLogTag(n.class);
    private final r d;
    private final df c;
    private final Object e = new Object();
    private volatile boolean f = false;
    private volatile boolean h = true;
    private boolean j = false;
    private volatile Thread g;
    private final AppboyConfigurationProvider b;
    private dg i;

    public n(AppboyConfigurationProvider configurationProvider, ac session, df sink, r requestQueue, ThreadFactory threadFactory, boolean offlineMode) {
        this.b = configurationProvider;
        this.c = sink;
        this.d = requestQueue;
        // Created here but started only by a(); until then queued requests are not sent
        // automatically.
        this.g = threadFactory.newThread(new a_2());
        this.i = new dg(session);
        this.j = offlineMode;
    }

    @Override
    public void a(cb event) {
        this.d.a(event);
    }

    @Override
    public void a(ac session, dd request) {
        this.d.a(session, request);
    }

    @Override
    public void b(cb event) { this.d.b(event); }

    @Override
    public void a(cf trigger) {
        this.d.a(trigger);
    }

    /**
     * Stops the worker first so it cannot take requests concurrently, then flushes what is left
     * and sends one final request before the callback runs.
     */
    public void a(ab callback) {
        synchronized(this.e) {
            // Cleared before the interrupt so the loop exits instead of going back to waiting.
            this.h = false;
            this.g.interrupt();
            // After this a() finds no thread to start, so the worker never restarts on this
            // instance.
            this.g = null;
        }

        if (!this.d.a()) {
            this.d.a(callback, this.c());
        }

        dd request = this.d.c();
        if(request != null) {
            this.b(request);
        }
        callback.a();
    }

    /**
     * Idempotent: a second call only logs, because a Thread can be started only once.
     */
    public void a() {
        synchronized(this.e) {
            if (this.f) {
                AppboyLogger.d(a, "Automatic request execution start was previously requested, continuing without action.");
            } else {
                if (this.g != null) {
                    this.g.start();
                }

                this.f = true;
            }
        }
    }

    private cz c() {
        return new cz(this.b.getBaseUrlForRequests());
    }

    /**
     * Requests for which i() is true, and all requests in offline mode, go to dg instead of the
     * sink.
     */
    private void a(final dd request) {
        if (request.i() || this.j) {
            this.i.a(request);
        } else {
            this.c.a(request);
        }

    }

    private void b(final dd request) {

        if (request.i() || this.j) {
            this.i.b(request);
        } else {
            this.c.b(request);
        }
    }

    class a_2 implements Runnable {
        private a_2() {
        }

        @Override
        public void run() {
            // h is volatile so the cleared flag written by a(ab) on another thread is seen here.
            while(n.this.h) {
                try {
                    dd request = n.this.d.b();
                    n.this.a(request);
                } catch (InterruptedException interruptedException) {
                    AppboyLogger.e(n.a, "Automatic thread interrupted! This is usually the result of calling changeUser(). [" + interruptedException.toString() + "]");
                }
            }
        }
    }
}
