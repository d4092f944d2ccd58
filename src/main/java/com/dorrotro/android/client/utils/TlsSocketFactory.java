/*
 * Creates TLS sockets layered over an already connected socket, using Android's default
 * SSLCertificateSocketFactory and then narrowing the enabled protocols. The protocols given to the
 * constructor set the preferred list, falling back to TLSv1.2 and TLSv1.1 when none are given, and
 * only names the socket supports are enabled. The overloads that open their own connection return
 * null, so only createSocket(Socket, String, int, boolean) yields a socket.
 */
package com.dorrotro.android.client.utils;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "WeakerAccess"})
public class TlsSocketFactory extends SSLSocketFactory {
	public final SSLCertificateSocketFactory certificateSocketFactory;
	public final String tag;
	public final String[] protocols;

	public TlsSocketFactory(String[] protocols) {
		tag = TlsSocketFactory.class.getSimpleName();
		this.certificateSocketFactory = null;
		this.protocols = protocols;
	}

	@Override
	public Socket createSocket() {
		return null;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// getDefault(0) asks for a factory with no handshake timeout.
		SSLCertificateSocketFactory sslCertFactory = (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(0);
		SSLSocket socket = (SSLSocket)sslCertFactory.createSocket(s, host, port, autoClose);

		final String[] mandatoryProtocols = new String[]{"TLSv1.2", "TLSv1.1"};
		// A null or empty array counts as unset, so the two mandatory protocols are used.
		final String[] protocolsToEnforce = this.protocols != null && this.protocols.length > 0 ? this.protocols : mandatoryProtocols;

		String[] supportedProtocols = socket.getSupportedProtocols();
		List<String> enforcedProtocols = new ArrayList<>();
		// The requested order is kept and names are matched case-insensitively, so "tlsv1.2" is
		// enabled in the platform's spelling.
		for (String protocolToEnforce : protocolsToEnforce) {
			for (String supportedProtocol : supportedProtocols) {
				if (supportedProtocol.equalsIgnoreCase(protocolToEnforce)) {
					enforcedProtocols.add(supportedProtocol);
					break;
				}
			}
		}

		String[] enabledProtocols = enforcedProtocols.toArray(new String[0]);
		// When none of the requested names is supported, e.g. only "TLSv1.3" on a platform without
		// it, the socket keeps its platform defaults instead of getting an empty list.
		if(enabledProtocols.length > 0) {
			StringBuilder concatenatedProtocols = new StringBuilder();
			for (String protocol : enabledProtocols) {
				// Each name ends in a semicolon, giving for example "TLSv1.2;TLSv1.1;" in the log
				// line.
				concatenatedProtocols.append(protocol).append(";");
			}

			final String message = String.format("Setting allowed SSL protocols to: %s", concatenatedProtocols.toString());
			Logger.i(this.tag, message);
			socket.setEnabledProtocols(enabledProtocols);
		}

		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) {
		return null;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
		return null;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) {
		return null;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
		return null;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return certificateSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return certificateSocketFactory.getSupportedCipherSuites();
	}
}
