/*
 * Holds one Socket.IO client connection to port 6677 on the configured database host, passing
 * Utils.token as userId. It also relays events both ways. Incoming Utils.EVENT_NOTIFICATION
 * messages are parsed into a two-element array and fired as a "load_orders" property change to
 * registered listeners. sendNotificationMysql emits the outgoing order-update event. The socket is
 * built only in the constructor, on the first getInstance call, and connect must run before events
 * arrive; if that first call had a null config, the socket stays null and connect, send and close
 * do nothing.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NotificationClientService {

	private static NotificationClientService m_instance;

	/**
	 * Stays null when no config was given or socket creation threw.
	 */
	public Socket socket;

	private final String EVENT_NOTIFICATION_UPDATE = "notification_order_update";
	private final String STE_STATE_ORDER = "state_order";

	private PropertyChangeSupport support;

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		support.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		support.removePropertyChangeListener(pcl);
	}

	/**
	 * The listener support is created before the socket, so listeners still work when socket
	 * creation fails; the exception is only logged.
	 */
	private NotificationClientService(final AppConfig appConfig) {
		System.out.println("NotificationClientService constructor");
		try {
			support = new PropertyChangeSupport(this);
			System.out.println("appConfig:" + appConfig);
			if (appConfig != null) {
				String url_socket = "http://" + appConfig.getDbHostName() + ":6677?userId="+Utils.token;
				this.socket = IO.socket(url_socket);
			}

		} catch (Exception ex) {
			Logger.getLogger(NotificationClientService.class.getName()).log(Level.SEVERE, null, ex);
		}
		System.out.println("NotificationClientService socket:" + this.socket);

	}

	/**
	 * The config matters only on the first call; later arguments are ignored.
	 */
	public static NotificationClientService getInstance(final AppConfig appConfig) {
		if (m_instance == null) {
			m_instance = new NotificationClientService(appConfig);
			System.out.println("NotificationClientService, getInstance created");
		}
		System.out.println("NotificationClientService, getInstance:" + m_instance);
		return m_instance;
	}

	public void connect() {

		System.out.println("NotificationClientService connect!!: " + this.socket);

		if (this.socket != null) {
			System.out.println("socket != null");
			// Failures in this handler, such as a non-String first argument, are printed and not
			// rethrown.
			this.socket.on("CONNECTION", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					try {
						System.out.println("+++++++++++ server connect+++++++++++++++++++++++++");
						String message = (String) args[0];
						System.out.println(message);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			// The first argument is cast to String and parsed as JSON; a malformed payload throws
			// from sendNotificationToController inside this callback.
			this.socket.on(Utils.EVENT_NOTIFICATION, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					System.out.println("+++++++++++ args : " + args[0]);
					sendNotificationToController((String) (args[0]));

				}

			});
			// Handlers are registered before connecting, so events that arrive right after the
			// connection is made already find them.
			this.socket.connect();
			System.out.println("after connect");
		}
	}

	/**
	 * Sends {"state_order":"order updated"} as a JSON string; without a socket the call is a
	 * no-op.
	 */
	public void sendNotificationMysql() {

		System.out.println("+++++++++++ socket : " + this.socket);
		if (this.socket != null) {
			JSONObject jsonData = new JSONObject();
			jsonData.put(STE_STATE_ORDER, "order updated");
			System.out.println("++++++++ jsonData:"+jsonData);
			this.socket.emit(EVENT_NOTIFICATION_UPDATE, jsonData.toString());

		}

	}

	public void sendNotificationToController(String data) {
		System.out.println("++++++++++ sendNotificationToController ****************: ");
		System.out.println("+++++++ load_orders : " + data);

		JSONObject jsonData = new JSONObject(data);
		// Missing or null keys fall back to defaults: {"diff_time_in_second":12} gives [12, "new
		// order"], and {} gives [0, "new order"].
		Object[] data_order = new Object[] { jsonData.isNull("diff_time_in_second") ? 0 : jsonData.getInt("diff_time_in_second"),
				jsonData.isNull(STE_STATE_ORDER) ? "new order" : jsonData.getString(STE_STATE_ORDER) };


		// The old value is null, so PropertyChangeSupport fires on every message, even when it
		// repeats an earlier one.
		this.support.firePropertyChange("load_orders", null, data_order);

	}

	public void close() {
		if (this.socket != null) {
			this.socket.close();
		}
	}

}
