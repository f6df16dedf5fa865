// Stands in for the route to the app's own backend server (not in this repository): a SOCKS5 listener on
// 127.0.0.1:<socksProxyPort> that hands every CONNECT to BackendServer on loopback. It never dials the address the
// client asked for (the app's 203.0.113.x:1122), so nothing leaves this machine.
package backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

/** SOCKS5 without authentication, CONNECT only (RFC 1928). Started by BackendServer.start(). */
public final class Socks5Front {

	private static ServerSocket listener;

	private Socks5Front() {
	}

	/** Listens on 127.0.0.1:port unless already listening; a port held by another copy (class loader) is left to it. */
	public static synchronized void start(int port) {
		if (listener != null) return;
		try {
			listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (BindException e) {
			return; // another copy of this class already serves the port; it forwards to the latest backend too
		} catch (IOException e) {
			throw new IllegalStateException("SOCKS5 front did not start on " + port, e);
		}
		daemon(() -> {
			while (true) {
				try {
					Socket client = listener.accept();
					daemon(() -> serve(client), "socks5-conn");
				} catch (IOException e) {
					return;
				}
			}
		}, "socks5-front");
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket client) {
		try (client; Socket backend = new Socket(Proxy.NO_PROXY)) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			if (in.readUnsignedByte() != 5) return;
			in.readFully(new byte[in.readUnsignedByte()]); // the offered methods
			out.write(new byte[] { 5, 0 }); // no authentication
			in.readUnsignedByte(); // version
			int cmd = in.readUnsignedByte();
			in.readUnsignedByte(); // reserved
			int atyp = in.readUnsignedByte();
			int len = atyp == 1 ? 4 : atyp == 4 ? 16 : in.readUnsignedByte();
			in.readFully(new byte[len + 2]); // destination address and port: read, never dialled
			if (cmd != 1) {
				out.write(new byte[] { 5, 7, 0, 1, 0, 0, 0, 0, 0, 0 }); // command not supported
				return;
			}
			backend.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(BackendServer.PORT_PROPERTY)));
			int local = backend.getLocalPort();
			out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, (byte) (local >> 8), (byte) local });
			out.flush();
			Thread up = new Thread(() -> copy(in, backend), "socks5-up");
			up.setDaemon(true);
			up.start();
			copy(backend.getInputStream(), client);
			up.join();
		} catch (IOException | InterruptedException | RuntimeException e) {
			// the client or the backend went away: both sockets are closed by try-with-resources
		}
	}

	/** Copies until end of stream, then half-closes the receiving socket so the other side sees the end too. */
	private static void copy(InputStream from, Socket to) {
		byte[] buf = new byte[16384];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = from.read(buf)) >= 0;) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			try {
				to.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}
}
