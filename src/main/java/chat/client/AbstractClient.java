package chat.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

/**
 * 
 * Classe abstraite pour les clients du chat
 * 
 */

public abstract class AbstractClient {
	// Socket pour la communication TCP
	private Socket socket;

	// Flux de sortie
	private PrintStream outputStream;

	// Flux d'entrée
	private BufferedReader inputStream;

	// Interrupteur pour la boucle infinie en attente de messages du serveur
	private volatile boolean running = false;

	// Alias
	private String alias;

	/**
	 * Opens the TCP connection at once. An unknown or unreachable host makes construction throw,
	 * so an instance always has a connected socket and both streams.
	 */
	public AbstractClient(String server, int port, String alias) throws UnknownHostException, IOException {
		this.socket = new Socket(server, port);

		// Initialisation des flux
		outputStream = new PrintStream(socket.getOutputStream());
		inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		this.alias = alias;

	}

	/**
	 * Méthode pour afficher un message sur l'interface du client
	 * 
	 * @param message, le message à afficher
	 */
	public abstract void displayMessage(String message);

	/**
	 * Méthode pour afficher un message d'erreur
	 * 
	 * @param message, le message d'erreur
	 */
	public abstract void displayError(String message);

	/**
	 * Méthode utilisée pour envoyer des messages sur le réseau
	 * 
	 * @param message, le message à envoyer
	 */
	public void sendToServer(String message) {
		// Every line goes out as "alias > message", so server checks that look only at the end of
		// the line, such as "#QUIT", still match. A null alias is printed as "null".
		outputStream.println(alias + " > " + message);
	}

	/**
	 * Permet de lancer un client, cela consiste à écouter des messages depuis le
	 * serveur et les afficher. Pour envoyer des message, il se faut un client
	 * créé, il suffit d'appeler la méthode sendToServer() sur le client
	 * 
	 */
	public void start() {
		// Each call creates its own single-thread executor and reader loop. The executor is never
		// shut down.
		Executors.newSingleThreadExecutor().submit(new Runnable() {
			public void run() {
				try {
					// The flag is set inside the task, so it becomes true only once the reader
					// thread actually runs.
					running = true;
					// Boucle infinie pour écouter les messages du serveur
					while (running) {
						try {
							// Récupération d'un message
							String message = inputStream.readLine();
							// readLine returns null only at end of stream, which ends the loop.
							// The finally block then closes the socket.
							if (message != null) {
								processMessage(message);
							} else {
								// Fin du flux : le serveur a fermé la connexion
								running = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Lecture impossible (connexion réinitialisée) : fin comme en fin de flux
							running = false;
						}
					}
				} finally {
					try {
						// Fermeture de la socket
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Méthode pour traiter un message reçu du serveur
	 * 
	 * @param message
	 */
	private void processMessage(String message) {
		displayMessage(message);
	}

}
