package chat.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Chat window: a read-only area for received lines and an input bar. The inner ClientSwing writes
 * into that area.
 */
public class ClientFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	// JTextArea pour afficher les messages echanges
	private JTextArea afficheur;

	// JTextField pour saisir et envoyer des messages
	private JTextField input;

	// Bouton pour envoyer les messages
	private JButton submitBut;

	// Client basé sur l'interface graphique Swing, le client est une instance de la
	// classe ClientSwing
	private ClientSwing client;

	// Client basé sur l'interface graphique Swing, définie à l'intérieur de
	// ClientFrame pour accéder à l'afficheur
	public class ClientSwing extends AbstractClient {

		public ClientSwing(String server, int port, String alias) throws UnknownHostException, IOException {
			super(server, port, alias);
		}

		// Affiche un message sur l'afficheur
		@Override
		public void displayMessage(String message) {
			// readLine strips the line terminator, so each line is appended with its own newline.
			// Errors go to the same area and look like ordinary messages.
			afficheur.append(message + '\n');
		}

		// Affiche un message d'erreur sur l'afficheur
		@Override
		public void displayError(String message) {
			afficheur.append(message + '\n');
		}

	}

	// Constructeur de ClientFrame qui prend le nom du serveur, le numéro de port
	// et l'alias en paramètre
	public ClientFrame(String server, int port, String alias) {

		// Instanciation de client, tous les messages reçus par ce client seront
		// affichés sur l'afficheur
		try {
			// If connecting fails, the exception is only printed and the window is still built,
			// with client left null.
			client = new ClientSwing(server, port, alias);
			client.start();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Construction de l'interface graphique

		// Permet de choisir un bon titre pour la fenêtre
		this.setTitle("Chat");
		// Permet de quitter le programme lorsque l'utilisateur clique sur la
		// croix
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Permet d'empiler verticalement les composants ajoutés à la fenetre
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));

		// Afficheur de messages
		afficheur = new JTextArea();
		// Columns and rows set the preferred size that pack() uses below.
		afficheur.setColumns(50);
		afficheur.setRows(10);
		// Shows only what arrives from the server, including the user's own lines echoed back by
		// the broadcast.
		afficheur.setEditable(false);
		this.add(afficheur);

		// Barre de saisie des messages en bas de la fenêtre
		JPanel transmissionBar = new JPanel();
		input = new JTextField(50);
		submitBut = new JButton("Send");
		submitBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pas de connexion (échec au lancement) : rien n'est envoyé, on le signale
				if (client == null) {
					afficheur.append("Non connecté au serveur" + '\n');
					return;
				}
				// On envoie le contenu de l'input, puis on reset le champ de texte
				client.sendToServer(input.getText());
				// Passing null clears the field.
				input.setText(null);
			}
		});
		transmissionBar.add(input);
		transmissionBar.add(submitBut);
		this.add(transmissionBar);

		this.pack();
	}

	public static void main(String[] args) {

		// Lancement du clientFrame sur le thread de la fenêtre graphique
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Demande à l'utilisateur d'entrer son alias
				String alias = JOptionPane.showInputDialog("Entrez votre pseudo : ");
				// Host and port must match the server's main, which listens on 3333.
				ClientFrame frame = new ClientFrame("localhost", 3333, alias);
				frame.setVisible(true);
			}
		});
	}
}
