package chat.server;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Client TCP brut pour les tests : rejoint le serveur et lit l'écho de son arrivée, preuve que
 * sa connexion est enregistrée. Les lectures attendent au plus 5 secondes.
 */
public class Peer {

	private final Socket socket;
	private final PrintStream out;
	private final BufferedReader in;

	public Peer(int port, String name) throws IOException {
		socket = new Socket("localhost", port);
		socket.setSoTimeout(5000);
		out = new PrintStream(socket.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		send(name + " > arrive");
		assertEquals(name + " > arrive", readLine());
	}

	// Port libre pour un vrai serveur
	public static int freePort() throws IOException {
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	public void send(String line) {
		out.println(line);
	}

	public String readLine() throws IOException {
		return in.readLine();
	}
}
