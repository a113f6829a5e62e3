package chat.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Cette classe représente une connexion entre un client et le serveur
 *
 */
public class Connection implements Runnable {

	// Socket, communication TCP
	private Socket socket;

	// Flux de sortie
	private PrintStream outputStream;

	// Flux d'entrée
	private BufferedReader inputStream;

	// Serveur auprès duquel la connexion a été établie
	private Server server;

	// Interrupteur du thread de réception de message
	private volatile boolean running = false;

	// Alias
	private String alias = null;

	/**
	 * Construction d'une connexion à partir d'une Socket et d'un serveur
	 * 
	 * @param socket, la socket pour la communication TCP
	 * @param server, le serveur auprès duquel la connexion a été établie
	 * @throws IOException
	 */
	public Connection(Socket socket, Server server) throws IOException {
		this.socket = socket;
		this.outputStream = new PrintStream(socket.getOutputStream());
		this.inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		this.server = server;
	}

	/**
	 * Reads lines until end of stream or a "#QUIT" line. It then removes itself from the server
	 * before closing the socket, so later broadcasts skip it.
	 */
	public void run() {
		try {
			running = true;
			while (running) {
				try {
					// Récupération d'un message
					String message = inputStream.readLine();
					if (message != null) {
						// Every received line is logged on the server console, including commands.
						System.out.println("log : " + message);
						processMessage(message);
					} else {
						// Fin du flux : le client s'est déconnecté
						running = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Lecture impossible (connexion réinitialisée) : fin comme en fin de flux
					running = false;
				}
			}
		} finally {
			try {
				// Retrait de la connexion et fermeture de la socket
				server.removeConnection(this);
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Permet de traiter un message reçu par le client associé, si ce message se
	 * termine par "#QUIT" le client se déconnecte, s'il se termine par "#ALIAS"
	 * l'alias est enregistré, sinon, il se fait simplement diffuser aux clients
	 * connectés au serveur
	 * 
	 * @param message, le message reçu par le client associé
	 */
	private void processMessage(String message) {
		// Commands are matched by suffix, so "bob > #QUIT" from sendToServer matches. Any line
		// ending in "#QUIT" disconnects and is never broadcast.
		if (message.endsWith("#QUIT")) {
			running = false;
		} else if (message.endsWith("#ALIAS")) {
			// Drops the 6-character "#ALIAS" suffix: "bob#ALIAS" stores "bob", while "bob >
			// #ALIAS" stores "bob > ".
			alias = message.substring(0, message.length() - 6);
		} else {
			// Le message est transferé aux autres clients
			server.broadcastMessage(message);
		}
	}

	/**
	 * Méthode getter d'alias
	 * 
	 * @return, alias
	 */
	public String getAlias() {
		return this.alias;
	}

	/**
	 * Permet d'envoyer un message en connexion établie avec le client associé
	 * (Cette méthode n'est appelée que depuis le serveur)
	 * 
	 * @param message, le message à envoyer au client
	 */
	public void sendMessage(String message) {
		// Called from broadcastMessage while it holds the connections lock, on the sending
		// client's thread.
		outputStream.println(message);
	}
}
