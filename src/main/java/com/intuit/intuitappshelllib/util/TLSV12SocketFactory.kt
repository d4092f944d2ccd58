package com.intuit.intuitappshelllib.util

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Implement Socket Factory which overrides crateSocket methods and enables TLS v1.1 and v1.2 all
 * Sockets to care about TLS in our Socket Factory class
 */
class TLSV12SocketFactory @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor() : SSLSocketFactory() {
    private val delegate: SSLSocketFactory

    init {
        // Default key managers, trust managers and randomness are used. This class changes only
        // which protocols each socket enables.
        val sslContext = SSLContext.getInstance("TLS")

        // Default key managers, trust managers and random source
        sslContext.init(null, null, null)
        delegate = sslContext.socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(): Socket {
        // Every createSocket overload passes its result through enableTLSOnSocket, so all sockets
        // from this factory get the same protocol list.
        return enableTLSOnSocket(delegate.createSocket())
    }

    @Throws(IOException::class)
    override fun createSocket(
        s: Socket,
        host: String,
        port: Int,
        autoClose: Boolean
    ): Socket {
        return enableTLSOnSocket(
            delegate.createSocket(s, host, port, autoClose)
        )
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int
    ): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        return enableTLSOnSocket(
            delegate.createSocket(host, port, localHost, localPort)
        )
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: InetAddress,
        port: Int
    ): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return enableTLSOnSocket(
            delegate.createSocket(
                address, port,
                localAddress, localPort
            )
        )
    }

    /**
     * Method to enable the TLS 1.1 and 1.2 Protocol on SSL sockets
     *
     * @param socket Socket which is created with default protocols
     * @return Socket Instance with enabled TLS v1.1 and v1.2
     */
    private fun enableTLSOnSocket(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // setEnabledProtocols replaces the whole list, so only TLSv1.1 and TLSv1.2 stay
            // enabled. Any protocol outside the list, such as TLSv1.3, is turned off. Naming a
            // protocol the platform does not support throws IllegalArgumentException.
            socket.setEnabledProtocols(arrayOf("TLSv1.1", "TLSv1.2"))
        }
        // A socket that is not an SSLSocket is returned unchanged.
        return socket
    }
}
