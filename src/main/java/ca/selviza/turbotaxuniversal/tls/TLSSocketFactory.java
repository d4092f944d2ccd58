/*
 * Creating sockets and answering cipher suite queries are both handed to the wrapped factory.
 * Every socket it creates then passes through enableTLS. For SSL sockets, enableTLS keeps only
 * those entries of ENABLED that the socket reports as supported; any other socket comes back
 * unchanged. getSSLContextInstance is a separate helper that returns a TLS context that has not
 * been initialised.
 */
package ca.selviza.turbotaxuniversal.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that wraps another one and turns on only TLS 1.2 and newer on every socket it makes.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final List<String> ENABLED = Arrays.asList("TLSv1.2", "TLSv1.3");

    private final SSLSocketFactory delegate;

    public TLSSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public static SSLContext getSSLContextInstance() throws NoSuchAlgorithmException {
        // The returned context still needs init before its socket factory can be used.
        return SSLContext.getInstance("TLS");
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        if (socket instanceof SSLSocket) {
            List<String> protocols = new ArrayList<>();
            // Filtering against the supported list matters because setEnabledProtocols rejects
            // protocol names the socket does not support. For example, supported [TLSv1, TLSv1.1,
            // TLSv1.2] leaves only TLSv1.2, and a socket that supports neither version is given an
            // empty array.
            for (String p : ((SSLSocket) socket).getSupportedProtocols()) {
                if (ENABLED.contains(p)) {
                    protocols.add(p);
                }
            }
            ((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
