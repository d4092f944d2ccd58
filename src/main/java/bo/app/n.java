/*
 * Feeds requests to one of two destinations from a background worker thread. The thread built in
 * the constructor loops, taking each value from requestQueue.b() and routing it through a(dd): to
 * the dg held in i when the request's i() is true or offline mode is on, and to sink otherwise.
 * The overridden t methods only forward to requestQueue. a() starts the worker at most once. a(ab)
 * stops it, passes the callback to requestQueue when requestQueue.a() is false, dispatches one
 * last value from requestQueue.c() through b(dd), then calls callback.a().
 */
package bo.app;

import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.support.AppboyLogger;

import java.util.concurrent.ThreadFactory;

public class n implements t {
    private static final String TAG = AppboyLogger.getAppboyLogTag(n.class);
    private final r requestQueue;
    private final df sink;
    private final Object lock = new Object();
    /**
     * Set on the first a() call even when no thread is started then, so later calls only log; this
     * keeps Thread.start from running twice, which would throw IllegalThreadStateException.
     */
    private volatile boolean automaticExecutionRequested = false;
    private volatile boolean running = true;
    private boolean offlineMode = false;
    private volatile Thread workerThread;
    private final AppboyConfigurationProvider configurationProvider;
    private dg i;

    public n(AppboyConfigurationProvider configurationProvider, ac session, df sink, r requestQueue, ThreadFactory threadFactory, boolean offlineMode) {
        this.configurationProvider = configurationProvider;
        this.sink = sink;
        this.requestQueue = requestQueue;
        // Created but not started; a() starts it.
        this.workerThread = threadFactory.newThread(new RequestDispatchLoop());
        this.i = new dg(session);
        this.offlineMode = offlineMode;
    }

    @Override
    public void a(cb event) {
        this.requestQueue.a(event);
    }

    @Override
    public void a(ac session, dd request) {
        this.requestQueue.a(session, request);
    }

    @Override
    public void b(cb event) { this.requestQueue.b(event); }

    @Override
    public void a(cf trigger) {
        this.requestQueue.a(trigger);
    }

    public void a(ab callback) {
        // running is cleared before the interrupt so that the loop, woken by InterruptedException,
        // sees false and exits instead of taking another value; nulling workerThread makes a later
        // a() skip start.
        synchronized(this.lock) {
            this.running = false;
            this.workerThread.interrupt();
            this.workerThread = null;
        }

        if (!this.requestQueue.a()) {
            this.requestQueue.a(callback, this.c());
        }

        // This value goes through b(dd), not a(dd), so it reaches the b method of the chosen
        // destination; a null result dispatches nothing.
        dd request = this.requestQueue.c();
        if(request != null) {
            this.b(request);
        }
        callback.a();
    }

    public void a() {
        synchronized(this.lock) {
            if (this.automaticExecutionRequested) {
                AppboyLogger.d(TAG, "Automatic request execution start was previously requested, continuing without action.");
            } else {
                if (this.workerThread != null) {
                    this.workerThread.start();
                }

                this.automaticExecutionRequested = true;
            }
        }
    }

    private cz c() {
        return new cz(this.configurationProvider.getBaseUrlForRequests());
    }

    /**
     * Routing rule shared with b(dd): with offlineMode true every request goes to i whatever
     * request.i() returns; with it false only requests whose i() is true do.
     */
    private void a(final dd request) {
        if (request.i() || this.offlineMode) {
            this.i.a(request);
        } else {
            this.sink.a(request);
        }

    }

    private void b(final dd request) {

        if (request.i() || this.offlineMode) {
            this.i.b(request);
        } else {
            this.sink.b(request);
        }
    }

    class RequestDispatchLoop implements Runnable {
        private RequestDispatchLoop() {
        }

        @Override
        public void run() {
            // running is volatile so the cleared flag written by a(ab) on another thread is seen here.
            while(n.this.running) {
                try {
                    dd request = n.this.requestQueue.b();
                    n.this.a(request);
                } catch (InterruptedException interruptedException) {
                    // Interruption alone does not end the loop; the while re-checks running, so
                    // the thread stops only once a(ab) has cleared it.
                    AppboyLogger.e(n.TAG, "Automatic thread interrupted! This is usually the result of calling changeUser(). [" + interruptedException.toString() + "]");
                }
            }
        }
    }
}
