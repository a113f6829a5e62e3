package chat.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cette classe représente le serveur du chat, le serveur écoute les demandes de
 * connexion sur une socket TCP, établie toutes les connexions des clients, puis
 * diffuse tous les messages reçu aux clients connectés
 *
 */
public class Server {

	// Socket du serveur
	private ServerSocket serverSocket;

	// Connexion avec les clients
	private ArrayList<Connection> connections;

	// Pool de threads utilisé pour la création des threads des connexions avec des
	// clients
	private ExecutorService pool;
	
	private ArrayList<String> alias;
	/**
	 * Construction du serveur à partir du numéro de port sur laquelle l'écoute sera faite
	 * 
	 * @param port, le numéro de port sur lequel l'écoute sera faite
	 * @throws IOException
	 */
	public Server(int port) throws IOException {
		this.serverSocket = new ServerSocket(port);
		System.out.println("Serveur en écoute sur le port : " + port);
		this.connections = new ArrayList<Connection>();
		// Cached pool: one thread for the accept loop plus one per live connection, with no upper
		// bound.
		this.pool = Executors.newCachedThreadPool();
		this.alias = new ArrayList<String>();
	}

	/**
	 * Démarrage du serveur pour écouter les demandes de connexion
	 */
	public void start() {
		// The accept loop runs on a pool thread, so start() returns immediately.
		pool.submit(new Runnable() {
			// Attente (indéfiniment) de nouveaux clients :
			public void run() {
				while (true) {
					// Accepter une communication :
					Socket s = null;
					Connection connection = null;
					try {
						s = serverSocket.accept();
						System.out.println("Demande de connexion...");
						connection = new Connection(s, Server.this);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Connexion échouée : on attend le client suivant
					if (connection == null) {
						// A failed accept or stream setup leaves connection null, and nothing is
						// registered.
						continue;
					}

					// Ajoute le client à la liste
					synchronized (connections) {
						// Registered before its reader thread starts, so it receives broadcasts
						// from this point on. The same lock guards broadcast and removal, since
						// ArrayList is not thread-safe.
						connections.add(connection);
					}

					// Crée un nouveau thread pour chaque nouvelle connexion
					pool.submit(connection);
				}
			}
		});
	}

	/**
	 * Permet de diffuser un message à tous les clients connectés au serveur
	 * 
	 * @param message, le message reçu par un client
	 */
	public void broadcastMessage(String message) {
		synchronized (connections) {
			// The sender is in the list too, so it gets its own message back.
			for (Connection connection : connections) {
				connection.sendMessage(message);
			}
		}
	}

	/**
	 * Permet de supprimer une connexion de la liste
	 * 
	 * @param connection, la connexion à supprimer
	 */
	public void removeConnection(Connection connection) {
		synchronized (connections) {
			connections.remove(connection);
		}
	}

	public static void main(String[] args) {
		try {

			// Lancement du serveur
			Server server = new Server(3333);
			// main returns right after start. The non-daemon pool threads keep the JVM running.
			server.start();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
