/*
 * Drives a ClientFrame through its Swing components against a real Server and Peer, against a free
 * port with nothing listening, or against a bare ServerSocket that resets the link. It checks what
 * the frame sends, what reaches its text area, and how its reader loop ends. Frame creation and
 * clicks run on the event dispatch thread through invokeAndWait. Text that arrives from the
 * network is polled with waitForText.
 */
package chat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import chat.server.Peer;
import chat.server.Server;

public class ClientFrameTest {

	private ClientFrame frame;

	// Premier composant de la fenêtre du type demandé
	private static <T> T find(Container container, Class<T> type) {
		// Depth-first search in component order, so the first JTextField, JButton or JTextArea
		// found is the one the tests use; returns null when none matches.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void waitForText(JTextArea area, String line) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5 s and requires the trailing newline, so a line still being
		// appended does not count.
		while (!area.getText().contains(line + "\n") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// The area's text is the failure message, so a timeout shows what did arrive.
		assertTrue(area.getText(), area.getText().contains(line + "\n"));
	}

	// Fenêtre de carl sur ce port : saisie de « bonjour », puis Send
	private void openAndSendBonjour(int port) throws Exception {
		// invokeAndWait returns only after the frame exists and the click has run, so frame is set
		// when the test reads it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new ClientFrame("localhost", port, "carl");
				find(frame.getContentPane(), JTextField.class).setText("bonjour");
				find(frame.getContentPane(), JButton.class).doClick();
			}
		});
	}

	@Test
	public void sendGoesOutWithAliasAndReceivedLinesShow() throws Exception {
		int port = Peer.freePort();
		new Server(port).start();
		Peer dave = new Peer(port, "dave");
		openAndSendBonjour(port);
		JTextArea area = find(frame.getContentPane(), JTextArea.class);

		assertEquals("carl > bonjour", dave.readLine());
		// A successful send empties the input field.
		assertEquals("", find(frame.getContentPane(), JTextField.class).getText());
		waitForText(area, "carl > bonjour");
		dave.send("dave > salut");
		waitForText(area, "dave > salut");
		frame.dispose();
	}

	@Test
	public void sendWithoutServerShowsErrorAndKeepsText() throws Exception {
		int port = Peer.freePort();
		// freePort only probes a port, and no server is started on it, so the frame cannot
		// connect.
		openAndSendBonjour(port);

		assertEquals("Non connecté au serveur\n", find(frame.getContentPane(), JTextArea.class).getText());
		assertEquals("bonjour", find(frame.getContentPane(), JTextField.class).getText());
		frame.dispose();
	}

	@Test
	public void resetByServerEndsTheReaderLoop() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream traces = new ByteArrayOutputStream();
		try (ServerSocket listener = new ServerSocket(0)) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame = new ClientFrame("localhost", listener.getLocalPort(), "carl");
				}
			});
			// Redirected only after the frame exists, so only traces written after the reset are
			// counted.
			System.setErr(new PrintStream(traces, true));
			// Fermeture brutale côté serveur : le client reçoit une réinitialisation (RST)
			Socket server = listener.accept();
			// A zero linger makes close send a reset instead of a normal end of stream.
			server.setSoLinger(true, 0);
			server.close();
			Thread.sleep(500);
			// Output must be non-empty at 500 ms and unchanged at 1000 ms: one burst of traces,
			// then no repeats from a loop that keeps running.
			int size = traces.size();
			Thread.sleep(500);
			// Une seule trace, puis plus rien : la boucle de lecture est finie
			assertTrue(traces.toString(), size > 0 && traces.size() == size);
		} finally {
			System.setErr(err);
		}
		frame.dispose();
	}
}
