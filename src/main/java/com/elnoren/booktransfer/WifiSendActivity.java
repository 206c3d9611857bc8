/*
 * Sends a Book, passed in the intent extras, to another device on the same Wi-Fi network. onCreate
 * binds views, checks location access on Android P and later, and makes sure Wi-Fi is on before
 * calling startSearch. After a delay, startSearch multicasts this device's IP and opens a TCP
 * listener. Each peer that connects sends a UTF username, which is appended to wifiDevices. After
 * 8 seconds the listener closes and the handler shows the list. Picking an entry starts a
 * background sender toward that peer and closes the activity.
 */
package com.elnoren.booktransfer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.document.Book;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.book.FormatUtil;

public class WifiSendActivity extends DefaultActivity {

	public static final String TAG = "WifiSendActivity";

	public LinearLayout bookSendLayout;
	public LinearLayout sendPanelLayout;
	public TextView wifiStatusText;
	public Book book;
	public WifiManager wifiManager;
	public Context activityContext;
	public Handler handler;
	/**
	 * Written by several connection threads at once and read by the UI thread. startSearch
	 * replaces it with a Vector, whose synchronized methods keep concurrent adds consistent.
	 */
	public List<PeerAddress> wifiDevices;
	public TextView sendTitleText;
	public ProgressBar wifiProgressBar;
	public LinearLayout wifiTipLayout;
	public ListView wifiListView;

	/**
	 * Returns false when no location service is available, so callers treat that case as GPS off.
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} else {
			return false;
		}
	}

	/**
	 * Runs only on Android P and later. With GPS off, the activity finishes at once. Otherwise a
	 * denied coarse-location request finishes it asynchronously, after the user answers.
	 */
	@SuppressLint("CheckResult")
	public final void checkLocationPermission() {
		if (!isAndroidPOrLater()) {
			return;
		}
		if (!isGpsEnabled(this)) {
			CxToast.makeText(this, R.string.fz_gps).show();
			finish();
		} else {
			new RxPermissions(this)
					.request(Manifest.permission.ACCESS_COARSE_LOCATION)
					.subscribe(isGranted -> {
						if (!isGranted) {
							CxToast.makeText(this, R.string.fz_permission_locaiton).show();
							finish();
						}
					});
		}
	}


	/**
	 * Targets the peer's address on TRANSFER_PORT and runs the sender on its own thread. That
	 * thread keeps running after finish() closes this screen.
	 */
	public final void connectToDevice(PeerAddress peerAddress) {
		LogFacade.createWriter().d(TAG, "userName:" + peerAddress.getUsername());
		InetSocketAddress socketAddress = new InetSocketAddress(peerAddress.getAddress(), TransferConstants.TRANSFER_PORT);
		Context context = getApplicationContext();
		BluetoothBookSender bookSender = new BluetoothBookSender(socketAddress, book, context);
		new Thread(bookSender).start();
        finish();
	}

	/**
	 * Both tasks fire after the same waitTime delay on separate Timer threads, so the listener and
	 * the multicast run concurrently. The status message is posted first, so the searching text
	 * appears right away. For example, with Wi-Fi already on, both tasks start 100 ms later.
	 */
	public final void startSearch(final int waitTime) {
		wifiDevices = new Vector<>();
		handler.sendEmptyMessage(TransferConstants.MSG_SEARCH_STATUS);
		Timer serverListenerTimer = new Timer();
		TimerTask serverTask = new TimerTask() {
			@Override
			public void run() {
				runServerListener();
			}
		};
		int interval = waitTime;
		serverListenerTimer.schedule(serverTask, interval);
		Timer netBroadcastTimer = new Timer();
		TimerTask broadcastTask = new TimerTask() {
			@Override
			public void run() {
				sendNetBroadcast();
			}
		};
		int delay = waitTime;
		netBroadcastTimer.schedule(broadcastTask, delay);
	}

	public final void bindViews() {
		sendTitleText = (TextView) findViewById(R.id.book_on_send);
		wifiProgressBar = (ProgressBar) findViewById(R.id.wifi_pro);
		wifiStatusText = (TextView) findViewById(R.id.wifi_status);
		wifiTipLayout = (LinearLayout) findViewById(R.id.wifi_tip);
		wifiListView = (ListView) findViewById(R.id.wifi_list);
		sendPanelLayout = (LinearLayout) findViewById(R.id.ll_bs);
		bookSendLayout = (LinearLayout) findViewById(R.id.ll_booksend);
	}

	public final boolean isAndroidPOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}

	/**
	 * Always returns true. The search starts here after 100 ms if Wi-Fi is already on, or from the
	 * positive button with a 12000 ms delay. On Q and later, that button opens the Wi-Fi settings
	 * panel instead, and no search is started from this method.
	 */
	public final boolean checkWifiEnabled() {
		wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = wifiManager.isWifiEnabled();

		if (!enabled) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.info)
					.setCancelable(false)
					.setMessage(R.string.wifi_not_open)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
								startActivityForResult(panelIntent, 0xff01);
							} else {
								wifiManager.setWifiEnabled(true);
								startSearch(12000);
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					}).create();
			dialog.show();
			PopupManager.getInstance().add(dialog);
		} else {
			startSearch(100);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityContext = this;
		setContentView(R.layout.activity_wifi_send_file);
		bindViews();

		// finish() only schedules closing, so onCreate continues below even when this check fails.
		checkLocationPermission();

		// Expects a Serializable Book under the "book" extra. The layout text of sendTitleText
		// serves as a format string, with the title substituted into it.
		book = (Book) this.getIntent().getExtras().getSerializable("book");
		String titleFormat = sendTitleText.getText().toString();
		sendTitleText.setText(String.format(titleFormat, book.title));
		handler = new SearchMessageHandler(this);
		sendPanelLayout.setOnTouchListener(new DismissTouchListener());
		checkWifiEnabled();
	}

	// 发送广播
	public final void sendNetBroadcast() {
		LogFacade.createWriter().d(TAG, "sendNetBroadcast....");
		// DHCP info gives the IPv4 address as an int, which FormatUtil turns into dotted text.
		// Dotted text is ASCII, so its char length equals its byte length and the packet length
		// matches the bytes sent.
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		int myBytes = dhcpInfo.ipAddress;
		String localIp = FormatUtil.ipToString(myBytes);
		MulticastSocket ms = null;
		InetAddress groupIp = null;
		try {
			groupIp = InetAddress.getByName(TransferConstants.MULTICAST_ADDRESS);
			ms = new MulticastSocket(TransferConstants.MULTICAST_PORT);
			ms.joinGroup(groupIp);
			DatagramPacket dp = new DatagramPacket(localIp.getBytes(),
					localIp.length(), groupIp,
					TransferConstants.MULTICAST_PORT);
			ms.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Leaves the group and closes the socket even when send failed. groupIp is always
			// non-null here, because it is resolved before ms is created.
			if (ms != null) {
				try {
					ms.leaveGroup(groupIp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ms.close();
			}
		}
	}

	/**
	 * Reached through MSG_SHOW_DEVICES on the UI thread. A null or empty list shows the not-found
	 * text and hides the progress bar. Otherwise the tip is hidden and the list is shown.
	 */
	public final void showWifiDevList2() {
		LogFacade.createWriter().d(TAG, "showWifiDevList()");
		if (wifiDevices == null || wifiDevices.isEmpty()) {
			wifiProgressBar.setVisibility(View.INVISIBLE);
			wifiStatusText.setText(R.string.wifi_dev_not_found);
			return;
		}
		LogFacade.createWriter().d(TAG, "wifiCount:" + wifiDevices.size());
		wifiTipLayout.setVisibility(View.GONE);
		wifiListView.setVisibility(View.VISIBLE);
		WifiDevAdapter adapter = new WifiDevAdapter();
		wifiListView.setAdapter(adapter);
		wifiListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
											final int position, long id) {
						NBSActionInstrumentation.onItemClickEnter(view, position, this);
						// position indexes straight into wifiDevices, which is the same order the
						// adapter uses for its rows.
						connectToDevice(wifiDevices.get(position));
						NBSActionInstrumentation.onItemClickExit();
					}
				});
	}

	/**
	 * Runs on a timer thread and blocks in accept. A second timer closes the server socket after
	 * 8000 ms, which makes accept throw and exits the loop through the catch. That timer then
	 * posts MSG_SHOW_DEVICES so the UI shows whatever was collected.
	 */
	public final void runServerListener() {
		try {
			final ServerSocket serverSocket = new ServerSocket(
					TransferConstants.SERVER_PORT);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						serverSocket.close();
						handler.sendEmptyMessage(TransferConstants.MSG_SHOW_DEVICES);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, 8000L);
			while (true) {
				// Each accepted connection gets its own thread, so a slow peer does not hold up
				// the next accept.
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

					@Override
					public void run() {
						NBSRunnableInstrumentation.preRunMethod(this);
						handleIncomingSocket(socket);
						NBSRunnableInstrumentation.sufRunMethod(this);
					}
				}).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one length-prefixed modified-UTF-8 string, as written by writeUTF, and pairs it with
	 * the socket's remote address. If the read fails, the peer is not added. Closing the socket's
	 * input stream also closes the socket.
	 */
	public final void handleIncomingSocket(Socket socket) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(socket.getInputStream());
			PeerAddress devItem = new PeerAddress(in.readUTF(),
					socket.getInetAddress());
			wifiDevices.add(devItem);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rows map one-to-one onto wifiDevices by position. Every item id is 0, so the list has no
	 * stable ids.
	 */
	public class WifiDevAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiDevices.size();
		}

		@Override
		public Object getItem(int pos) {
			return wifiDevices.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			// Inflates file_send_item only when no recycled row is passed in; otherwise the given
			// view is reused.
			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.file_send_item,
						null);
			}
			TextView devName = (TextView) view.findViewById(R.id.tv_item);
			LogFacade.createWriter().d(TAG, "wifiDev:" + wifiDevices.get(pos));
			devName.setText(wifiDevices.get(pos).getUsername());
			return view;
		}
	}

	/**
	 * Finishes the activity when a touch is released on the ll_bs panel outside the ll_booksend
	 * area. It returns true for every event, so the panel consumes all touches.
	 */
	class DismissTouchListener implements View.OnTouchListener {
		public DismissTouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();

			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
					&& id == R.id.ll_bs) {

				// Compares the panel-relative touch point with the left, top, right and bottom
				// bounds of bookSendLayout, which are measured in its parent's coordinates.
				boolean notColseFileSendWidow = isInsideView(event.getX(),
						event.getY(), bookSendLayout);
				LogFacade.createWriter().d(
						TAG,
						"notColseFileSendWidow:"
								+ notColseFileSendWidow);
				if (!notColseFileSendWidow) {
					TimerTask task = new TimerTask() {
						public void run() {
							finish();
						}
					};
					Timer t = new Timer();
					reset();
					// finish runs 450 ms later on the Timer's own thread.
					t.schedule(task, 450);
				}
			}
			return true;
		}

		public final boolean isInsideView(float x, float y, View view) {
			boolean result;
			// The comparisons are strict, so a point exactly on an edge counts as outside and
			// closes the window.
			if (x > view.getLeft() && x < view.getRight() && y > view.getTop()
					&& y < view.getBottom()) {
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		public final void reset() {

		}
	}
}
