/*
 * Checks the server's relay rules over real sockets. Each line reaches every registered client,
 * including its sender, and a "#QUIT" line closes only its sender. An "#ALIAS" line sets the
 * connection's alias without being relayed, and a reset connection ends its thread. For the last
 * two cases a Connection is built directly on a socket accepted by a separate ServerSocket, so the
 * test holds the object to query or join.
 */
package chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ServerTest {

	private Server server;
	private Peer alice;
	private Peer bob;
	private Connection connection;

	// Vrai serveur et deux clients déjà enregistrés
	private void startServerWithAliceAndBob() throws Exception {
		int port = Peer.freePort();
		server = new Server(port);
		server.start();
		alice = new Peer(port, "alice");
		bob = new Peer(port, "bob");
		// Bob's arrival is relayed to alice too; reading it here keeps alice's stream aligned for
		// later reads.
		assertEquals("bob > arrive", alice.readLine());
	}

	// Connexion montée comme le fait le serveur, sur une socket acceptée, lancée sur son thread
	private Thread startConnection(ServerSocket listener) throws Exception {
		connection = new Connection(listener.accept(), server);
		Thread thread = new Thread(connection);
		thread.start();
		return thread;
	}

	@Test
	public void lineReachesEveryClientSenderIncluded() throws Exception {
		startServerWithAliceAndBob();
		alice.send("alice > salut");
		assertEquals("alice > salut", alice.readLine());
		assertEquals("alice > salut", bob.readLine());
	}

	@Test
	public void quitLineDisconnectsOnlyItsSenderAndIsNotBroadcast() throws Exception {
		startServerWithAliceAndBob();
		alice.send("alice > #QUIT");
		// Null means end of stream: the server closed alice's socket without echoing the quit
		// line.
		assertNull(alice.readLine());

		bob.send("bob > toujours là");
		// Bob's first line is his own, so alice's quit line was never relayed to him.
		assertEquals("bob > toujours là", bob.readLine());
	}

	@Test
	public void aliasLineIsStoredAndNotBroadcast() throws Exception {
		startServerWithAliceAndBob();
		try (ServerSocket listener = new ServerSocket(0);
				Socket carl = new Socket("localhost", listener.getLocalPort())) {
			startConnection(listener);
			PrintStream out = new PrintStream(carl.getOutputStream(), true);
			out.println("bob#ALIAS");
			out.println("bob > coucou");

			// Bob's first line is "bob > coucou", so the alias line was not relayed, and the
			// stored alias is the part before "#ALIAS".
			assertEquals("bob > coucou", bob.readLine());
			assertEquals("bob", connection.getAlias());
		}
	}

	@Test
	public void resetConnectionEndsItsLoopAndOthersStillChat() throws Exception {
		startServerWithAliceAndBob();
		try (ServerSocket listener = new ServerSocket(0)) {
			Socket carl = new Socket("localhost", listener.getLocalPort());
			Thread thread = startConnection(listener);
			// Fermeture brutale : le serveur reçoit une réinitialisation (RST)
			carl.setSoLinger(true, 0);
			carl.close();
			// Waits up to 5 s; a thread still alive would mean the read loop survived the reset.
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
		alice.send("alice > encore là");
		assertEquals("alice > encore là", bob.readLine());
	}
}
