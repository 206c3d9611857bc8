/*
 * Thin front end over one LpsConnection. It stores connection parameters, starts the MQTT session
 * only when not already connected and all required fields are present, and stops it by detaching
 * the listener and disconnecting. init and release form a one-time pair guarded by the initialized
 * flag, and release calls stopLps. The application context is kept in a static field so other code
 * can reach it through getAppContext.
 */
package app.lps;

import android.content.Context;
import android.text.TextUtils;

import com.zalveto.conferenceengine.common.lps.constants.ConnectState;

import java.util.concurrent.atomic.AtomicBoolean;

import listener.LpsListener;

public class RoomClient {

	/**
	 * Static, so each construction or init overwrites it for every instance.
	 */
	public static Context appContext = null;

	public LpsConnection lpsClient;

	public LpsListener listener;

	public String ip = null;
	public String port = null;
	public String clientId = null;
	public String password;
	public String topic;

	public AtomicBoolean initialized = new AtomicBoolean(false);

	public static Context getAppContext() {
		return appContext;
	}

	public RoomClient(Context context, LpsListener listener) {

		appContext = context.getApplicationContext();
		lpsClient = new LpsConnection(appContext);
		this.listener = listener;
		lpsClient.setListener(listener);
	}

	public final void log(int iLevel, String info) {
		LpsLogger.log(iLevel, "LPS", info);
	}

	/**
	 * Only records parameters and does not connect. Later calls are ignored until release clears
	 * the flag.
	 */
	public void init(Context context, String clientId, String ip, String port, String password, String topic) {

		synchronized (initialized) {

			if (initialized.get()) {
				return;
			}

			initialized.set(true);

			log(3, "init--begin");

			appContext = context.getApplicationContext();
			this.clientId = clientId;
			this.ip = ip;
			this.port = port;
			this.password = password;
			this.topic = topic;

			log(3, "init--context=" + appContext);
			log(3, "init--end");
		}
	}

	/**
	 * 启动并连接MQTT
	 * @param clientId
	 * @param ip
	 * @param port
	 * @param topic
	 */
	public boolean startLps(String clientId, String ip, String port, String password, String topic) {
		log(3, "startLPS--begin");

		this.ip = ip;
		this.port = port;
		this.clientId = clientId;
		this.password = password;
		this.topic = topic;

		if (ConnectState.CONNECTED == lpsClient.getConnectState()) {
			log(3, "startLPS--current status has been connected, so return.");
			return false;
		}
		try {
			log(3, String.format("startLPS--clientId=%s, ip=%s, port=%s, topic=%s", clientId, ip, port, topic));

			if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(topic)) {
				log(5, "startLPS--some info are empty, can't execute connect function, so return.");
				return false;
			}

			lpsClient.setListener(this.listener);
			lpsClient.connect(ip, port, clientId, password, topic);

		} catch (Exception e) {
			log(5, "startLPS--connect exception, info=" + e.getMessage());
			e.getStackTrace();
			return false;
		}
		log(3, "startLPS--end");
		return true;
	}

	/**
	 * 停止并断开MQTT
	 */
	public final boolean stopLps() {
		log(3, "stopLPS--begin");

		// Cleared before disconnecting, so no further callbacks reach the old listener.
		lpsClient.setListener(null);

		if (null != lpsClient) {
			lpsClient.disconnect();
		}

		log(3, "stopLPS--end");
		return true;
	}

	public void release() {
		synchronized (initialized) {
			if (!initialized.get()) {
				return;
			}

			log(3, "unInit--begin");

			stopLps();

			log(3, "unInit--end");
			initialized.set(false);
		}
	}
}
