/*
 * Drives Bluetooth sharing of files or a single contact between paired devices, using shared
 * static state in MainApplication. A sender first runs a metadata client thread that announces
 * names and lengths. When the handshake reply arrives, its handler starts a data client thread and
 * passes it each serialized FileItem in turn, moving sendIndex forward after each success, failure
 * or skip. The receiving side keeps a metadata server thread listening and either asks the user or
 * accepts automatically. It then starts a data server thread whose handler shows progress, writes
 * or displays the item and posts notifications. initTransferVars must run before any send, because
 * it installs the handlers the threads report to, and cleanup stops every thread and drains those
 * handlers.
 */
package com.dravilix.bluetoothshare.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dravilix.bluetoothshare.FilePickerActivity;
import com.dravilix.bluetoothshare.MainApplication;
import com.dravilix.bluetoothshare.R;
import com.dravilix.bluetoothshare.adapter.GalleryAdapter;
import com.dravilix.bluetoothshare.bean.ContactsData;
import com.dravilix.bluetoothshare.bean.FileItem;
import com.dravilix.bluetoothshare.bean.MetaDetaItem;
import com.dravilix.bluetoothshare.sharing.ClientThread;
import com.dravilix.bluetoothshare.sharing.Constants;
import com.dravilix.bluetoothshare.sharing.DataTransferThread;
import com.dravilix.bluetoothshare.sharing.MetaDataClientThread;
import com.dravilix.bluetoothshare.sharing.MetaDataServerThread;
import com.dravilix.bluetoothshare.sharing.ProgressData;
import com.dravilix.bluetoothshare.sharing.ServerThread;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

public class TransferUtils {

	/**
	 * One dialog shared by all handlers below: the sender's waiting dialog, the sending spinner
	 * and the receiver's progress bar all live here. Each handler creates, dismisses or nulls it,
	 * and several check it for null before use.
	 */
	protected static ProgressDialog progressDialog;
	public static final int NOTIF_ID = 1975;
	/**
	 * Highest receive percentage shown so far. Progress updates at or below it are ignored, and it
	 * is reset to 0 when an item completes so the next item's bar starts from zero.
	 */
	protected static double lastPct;

	/**
	 * Stores the list and share type globally, then restarts the metadata client toward the
	 * selected device; the data transfer itself begins only after the handshake replies reach
	 * metadataClientHandler. It is called again after each file finishes, so every file goes
	 * through its own handshake, with sendIndex picking which file.
	 */
	public static void sendFiles(Context con, ArrayList<File> files) {
		// A null list would throw here; an empty one only shows a toast.
		if (files.size() > 0) {
			MainApplication.fileList = files;
			// 111: file share
			MainApplication.shareType = 111;
			Set<BluetoothDevice> pairedDevices = MainApplication.btAdapter
					.getBondedDevices();
			// The chosen device is matched among bonded devices by an address substring test; if
			// it is not bonded, nothing starts and no message is shown.
			for (BluetoothDevice device : pairedDevices) {
				if (device.getAddress().contains(
						MainApplication.selectedDevice.getAddress())) {
					Log.d(con.getClass().getSimpleName(),
							"Starting metaclient thread" + device.getAddress());
					// Any running data client and the previous metadata client are stopped first,
					// so only one handshake and one data connection exist at a time.
					TransferUtils.stopClient();
					if (MainApplication.metaDataClientThread != null)
						MainApplication.metaDataClientThread.cancel();
					MainApplication.metaDataClientThread = new MetaDataClientThread(
							device, MainApplication.metadataClientHandler);
					MainApplication.metaDataClientThread.start();
				}
			}

		} else {
			Toast.makeText(con, "Select atleast one item", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Starts the same handshake as sendFiles, but for one contact; a null contact only shows the
	 * toast.
	 */
	public static void sendContacts(Context con, ContactsData contacts) {
		if (contacts != null) {
			MainApplication.contact = contacts;
			// 114: contact share
			MainApplication.shareType = 114;
			Set<BluetoothDevice> pairedDevices = MainApplication.btAdapter
					.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {
				if (device.getAddress().contains(
						MainApplication.selectedDevice.getAddress())) {
					Log.d(con.getClass().getSimpleName(),
							"Starting metaclient thread" + device.getAddress());
					TransferUtils.stopClient();
					if (MainApplication.metaDataClientThread != null)
						MainApplication.metaDataClientThread.cancel();
					MainApplication.metaDataClientThread = new MetaDataClientThread(
							device, MainApplication.metadataClientHandler);
					MainApplication.metaDataClientThread.start();
				}
			}

		} else {
			Toast.makeText(con, "Select atleast one item", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Replaces any existing data client with a fresh one toward selectedDevice. It is called once
	 * the receiver accepts, and its events go to clientHandler.
	 */
	public static void startClient() {
		if (MainApplication.clientThread != null)
			MainApplication.clientThread.cancel();
		MainApplication.clientThread = new ClientThread(
				MainApplication.selectedDevice,
				MainApplication.clientHandler);
		MainApplication.clientThread.start();
	}

	/**
	 * Replaces the data server thread, whose events go to serverHandler; it is called on the
	 * receiving side once a transfer is accepted.
	 */
	public static void startServer() {
		if (MainApplication.serverThread != null)
			MainApplication.serverThread.cancel();
		MainApplication.serverThread = new ServerThread(MainApplication.btAdapter,
				MainApplication.serverHandler);
		MainApplication.serverThread.start();
	}

	/**
	 * Unlike startClient, this stops only a live thread and keeps the reference. Interrupt follows
	 * cancel so that a thread in an interruptible wait is also woken.
	 */
	public static void stopClient() {
		if (MainApplication.clientThread != null
				&& MainApplication.clientThread.isAlive()) {
			MainApplication.clientThread.cancel();
			MainApplication.clientThread.interrupt();
		}
	}

	public static void stopServer() {
		if (MainApplication.serverThread != null
				&& MainApplication.serverThread.isAlive()) {
			MainApplication.serverThread.cancel();
			MainApplication.serverThread.interrupt();
		}
	}

	/**
	 * Reads the whole file into memory in 8 KiB chunks and returns the bytes, or null if opening
	 * or reading fails; sendFinalData treats null as unreadable and skips the file. toByteArray
	 * copies the buffer, so the content is briefly held twice.
	 */
	public static byte[] fileToByteArray(File f) {
		byte[] byteArray = null;
		try {
			InputStream inputStream = new FileInputStream(f);
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

			int bufferSize = 1024 * 8;
			byte[] buffer = new byte[bufferSize];

			int len = 0;
			try {
				while ((len = inputStream.read(buffer)) != -1) {
					byteBuffer.write(buffer, 0, len);
				}
				byteArray = byteBuffer.toByteArray();
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;

	}

	/**
	 * Builds the receiving progress notification from a custom layout; tapping it opens
	 * FilePickerActivity at the save directory. Reusing NOTIF_ID makes each call replace the
	 * previous notification rather than add another.
	 */
	public static void showNotification(Context context, String fileName,
			int percentage) {
		String title = context.getString(R.string.app_name);
		String txt = "Receiving file ";
		String tickerTxt = title + " " + txt;

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notif_layout);

		Intent notificationIntent = new Intent(context, FilePickerActivity.class);
		notificationIntent.putExtra("startDir", Constants.SAVE_DIR);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 with FLAG_UPDATE_CURRENT makes each call refresh the extras of the same
		// PendingIntent, which notifySaved shares as well.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		views.setTextViewText(R.id.txtView_filename,
				txt + " " + percentage + "%");
		// Determinate bar with a maximum of 100, so the percentage is used directly as the value.
		views.setProgressBar(R.id.pbar_download, 100, percentage, false);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setTicker(tickerTxt).setContentIntent(contentIntent)
				.setContent(views);

		builder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIF_ID, builder.build());
	}

	/**
	 * Posts the completion notice under the same NOTIF_ID, replacing any progress notification,
	 * and passes send_state false to the picker along with the start directory.
	 */
	public static void notifySaved(Context context, String filename) {
		String contentTitle = "Received and saved " + filename + " at ";
		String contentText = Constants.SAVE_DIR + "/" + filename;
		String tickerText = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, FilePickerActivity.class);
		notificationIntent.putExtra("startDir", Constants.SAVE_DIR);
		notificationIntent.putExtra("send_state", false);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notif_saved_layout);
		views.setTextViewText(R.id.notif_title, contentTitle);
		views.setTextViewText(R.id.notif_content, contentText);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(tickerText)
				.setContentIntent(contentIntent).setContent(views);

		builder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIF_ID, builder.build());
	}

	/**
	 * Removes whichever of the two notifications currently holds NOTIF_ID.
	 */
	public static void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIF_ID);
	}

	/**
	 * Scans every running service the system reports (Integer.MAX_VALUE puts no cap on the count)
	 * and compares fully qualified class names. Returns false when none match.
	 */
	public static boolean isServiceRunning(Class<?> serviceClass, Context con) {
		ActivityManager manager = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the transfer counters, installs the four handlers the transfer threads report to, and
	 * then restarts the metadata server so this device can receive. The handlers capture context,
	 * so all later dialogs and toasts use it.
	 */
	@SuppressLint("HandlerLeak")
	public static void initTransferVars(final Context context) {
		MainApplication.sendIndex = 0;
		MainApplication.receiveIndex = 0;
		MainApplication.receiveCount = 0;

		// Sender-side handshake events from MetaDataClientThread.
		MainApplication.metadataClientHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 86:
					// Receiver accepted: start the data client.
					TransferUtils.progressDialog.dismiss();
					TransferUtils.startClient();
					break;
				// Shows a non-cancelable waiting dialog, then builds a MetaDetaItem for the
				// current share and hands it to the metadata client thread's handshakeHandler. For
				// files, every name and length is sent with sendIndex, so the receiver knows which
				// one comes next; for example, three files with sendIndex 1 announce all three
				// names and index 1.
				case 84: {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("waiting for user to accept");
					progressDialog.setCancelable(false);
					progressDialog.show();

					// Load and send metadata.
					MetaDetaItem metaDetaItem = new MetaDetaItem();
					Message metamsg = new Message();
					int type = MainApplication.shareType;
					switch (type) {
					case 111: {
						int size = MainApplication.fileList.size();
						String[] names = new String[size];
						long[] lengths = new long[size];
						for (int i = 0; i < size; i++) {
							File file = MainApplication.fileList.get(i);
							names[i] = file.getName();
							lengths[i] = file.length();
						}
						metaDetaItem.setFileNames(names);
						metaDetaItem.setFileLengths(lengths);
						metaDetaItem.setFileIndex(MainApplication.sendIndex);
						metaDetaItem
								.setSenderName(MainApplication.btAdapter.getName());
						metaDetaItem.setShareType(type);

						metamsg.obj = metaDetaItem;
						break;
					}
					// A contact is announced as one item named Contact, whose length is its image
					// size, or 0 when there is no image.
					case 114: {
						ContactsData conData = MainApplication.contact;
						metaDetaItem.setFileNames(new String[] { "Contact" });
						if (conData.getImage() != null) {
							metaDetaItem.setFileLengths(new long[] { conData
									.getImage().length });
						} else {
							metaDetaItem.setFileLengths(new long[] { 0 });
						}
						metaDetaItem
								.setSenderName(MainApplication.btAdapter.getName());
						metaDetaItem.setShareType(type);
						metamsg.obj = metaDetaItem;
						break;
					}
					// An unknown share type still sends the message, with obj left null.
					default:
						break;
					}

					MainApplication.metaDataClientThread.handshakeHandler
							.sendMessage(metamsg);
					break;
				}
				// Stops the data client, resets the send position and discards the waiting dialog.
				case 87: {
					TransferUtils.stopClient();
					MainApplication.sendIndex = 0;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;

					break;
				}
				case 81: {
					Toast.makeText(
							context,
							"Could not connect to the paired device,"
									+ " try to press " + "Refresh on Receiving"
									+ " device", Toast.LENGTH_SHORT).show();

					break;
				}
				default:
					break;
				}
			}
		};
		// Sender-side data events from ClientThread; every branch checks shareType to tell file
		// sends from contact sends.
		MainApplication.clientHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// Sends the payload for the current shareType through the client thread.
				case 1: {
					int type = MainApplication.shareType;
					switch (type) {
					case 114: {
						sendContactData(MainApplication.contact, context);
						break;
					}
					case 111: {
						sendFinalData(MainApplication.fileList, context);
						break;
					}
					default:
						break;
					}

					break;
				}
				// One item completed. For files, if items remain, sendIndex moves forward and
				// sendFiles starts a new handshake for the next one; otherwise the index resets
				// and the gallery selection is updated. With 3 files, after index 0 the test 2 > 0
				// holds and the index becomes 1; after index 2, 2 > 2 fails and it resets to 0.
				case 0: {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					int type = MainApplication.shareType;
					switch (type) {
					case 114: {
						Toast.makeText(context,
								"Contact was sent successfully",
								Toast.LENGTH_SHORT).show();
						MainApplication.sendIndex = 0;
						break;
					}
					case 111: {
						Toast.makeText(context,
								"file was sent " + "successfully",
								Toast.LENGTH_SHORT).show();

						if (MainApplication.fileList != null
								&& MainApplication.fileList.size() - 1 > MainApplication.sendIndex) {
							MainApplication.sendIndex++;
							TransferUtils.sendFiles(context, MainApplication.fileList);
						}else{
							MainApplication.sendIndex=0;
							GalleryAdapter.getInstance().changeSelectionAfterSend();
						}

						break;
					}
					default:
						break;
					}

					break;
				}
				case 81: {
					Toast.makeText(context,
							"Could not connect to the paired device",
							Toast.LENGTH_SHORT).show();

					break;
				}
				// Creates the sending spinner. For files the message shows a 1-based position:
				// sendIndex 0 of 3 files gives Sending file 1/3.
				case 4: {
					progressDialog = new ProgressDialog(context);

					int type = MainApplication.shareType;
					switch (type) {
					case 114: {
						progressDialog.setMessage("Sending contact");

						break;
					}
					case 111: {
						progressDialog.setMessage("Sending file "
								+ (MainApplication.sendIndex + 1) + "/"
								+ MainApplication.fileList.size());
						break;
					}
					default:
						break;
					}
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					// Stops a live client, shows the toast only when sendIndex lies past the last
					// file index, and clears the shared dialog.
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {
									if (MainApplication.clientThread != null
											&& MainApplication.clientThread
													.isAlive()) {
										MainApplication.clientThread
												.cancel();
										MainApplication.clientThread
												.interrupt();
									}
									if (MainApplication.fileList != null
											&& MainApplication.fileList
													.size() - 1 < MainApplication.sendIndex) {
										Toast.makeText(
												context,
												"Sharing cancelled by user",
												Toast.LENGTH_SHORT).show();
										MainApplication.sendIndex = 0;
									}

									progressDialog = null;
								}
							});
					progressDialog.show();

					break;
				}
				// A broken file send moves to the next file the same way as a success, but without
				// updating the gallery selection.
				case DataTransferThread.ITEM_BROKEN: {
					int type = MainApplication.shareType;
					switch (type) {
					case 114: {
						Toast.makeText(context,
								"Contact was sent, but didn't go through correctly",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case 111: {
						Toast.makeText(context,
								"file was sent, but didn't go through correctly",
								Toast.LENGTH_SHORT).show();
						if (MainApplication.fileList != null
								&& MainApplication.fileList.size() - 1 > MainApplication.sendIndex) {
							MainApplication.sendIndex++;
							TransferUtils.sendFiles(context, MainApplication.fileList);
						}else{
							MainApplication.sendIndex=0;
						}
						break;
					}
					default:
						break;
					}
					break;
				}
				case 83: {
					// Current item skipped: continue with the next file, if any.
					int type = MainApplication.shareType;
					switch (type) {
					case 114: {
						Toast.makeText(context, "Contact skipped",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case 111: {
						if (MainApplication.fileList != null
								&& MainApplication.fileList.size() - 1 > MainApplication.sendIndex) {
							MainApplication.sendIndex++;
							TransferUtils.sendFiles(context, MainApplication.fileList);
						}else{
							MainApplication.sendIndex=0;
						}
						break;
					}
					default:
						break;
					}
					break;
				}
				default:
					break;
				}
			}
		};

		// Receiver-side data events from ServerThread.
		MainApplication.serverHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// A whole item arrived. The server is stopped and progress state cleared before
				// decoding, so the next item needs a new handshake, which calls startServer again.
				case DataTransferThread.ITEM_RECEIVED: {
					stopServer();
					lastPct = 0d;
					cancelNotification(context);
					progressDialog.dismiss();
					progressDialog = null;

					byte[] bytes = (byte[]) message.obj;
					try {
						FileItem item = (FileItem) BytesUtil.toObject(bytes);
						// Only the last path element of the sender's name is kept, so the file is
						// written directly inside SAVE_DIR. A null item falls back to the current
						// time in milliseconds plus .file.
						DataTransferThread.fileName = item != null?new File(item.getFileName()).getName():System.currentTimeMillis()+".file";

						int type = MainApplication.shareType;
						switch (type) {
						case 114: {
							ContactsData cdata = (ContactsData) BytesUtil
									.toObject(item.getFileBytes());
							DialogUtils
									.showContactDialog(context, cdata, true);
							break;
						}
						// Creates the save directory when needed and writes all bytes in one call;
						// close in finally releases the stream even if the write fails.
						case 111: {
							File file = new File(Constants.SAVE_DIR);
							if (!file.exists()) {
								file.mkdirs();
							}

							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(Constants.SAVE_DIR
											+ "/" + DataTransferThread.fileName));

							try {
								bos.write(item.getFileBytes());
								bos.flush();
							} finally {
								bos.close();
							}

							notifySaved(context, DataTransferThread.fileName);

							break;
						}
						default:
							break;
						}
						// After the last expected item, the index resets, the save directory is
						// cleared and isAccepted is reset, so the next incoming transfer asks the
						// user again. For example, with receiveCount 3, index 2 meets 2 >= 2.
						if (MainApplication.receiveIndex >= MainApplication.receiveCount - 1) {
							MainApplication.receiveIndex = 0;
							Constants.SAVE_DIR = null;
							MainApplication.isAccepted = false;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The received percentage comes from the remaining bytes: a total of 200 with 50
				// remaining gives 100 - 25 = 75. Only rising values update the dialog, which is
				// created on the first one, and the bar shows the floor of the value.
				case DataTransferThread.ITEM_PROGRESS: {
					MainApplication.progressData = (ProgressData) message.obj;
					final double pctReceived = 100
							- (((double) MainApplication.progressData.remainingSize / MainApplication.progressData.totalSize) * 100);
					if (pctReceived > lastPct) {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(context);
							progressDialog.setMessage("Receiving "
									+ DataTransferThread.fileName);
							progressDialog
									.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.setCancelable(false);
							progressDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface arg0) {
											if (MainApplication.serverThread != null
													&& MainApplication.serverThread
															.isAlive()) {
												MainApplication.serverThread
														.cancel();
												MainApplication.serverThread
														.interrupt();
												// pctReceived here is the value captured when this
												// dialog was created, because the listener is
												// attached only once per dialog. Message 87 makes
												// metadataServerHandler send 87 back to the sender
												// and stop the server.
												if (pctReceived < 100) {
													MainApplication.metadataServerHandler
															.sendEmptyMessage(87);
													Toast.makeText(
															context,
															"Sharing cancelled by user",
															Toast.LENGTH_SHORT)
															.show();
													progressDialog = null;
												}

											}
										}
									});
							progressDialog.setProgress(0);
							progressDialog.setMax(100);
							progressDialog.show();

						}
						progressDialog.setProgress((int) Math
								.floor(pctReceived));
						lastPct = pctReceived;

					}
					break;
				}
				case DataTransferThread.HEADER_MALFORMED: {
					Toast.makeText(context,
							"data was sent, but the header was formatted "
									+ "incorrectly", Toast.LENGTH_SHORT).show();
					break;
				}
				case DataTransferThread.ITEM_BROKEN: {
					Toast.makeText(context,
							"Photo was received, but didn't come through "
									+ "correctly", Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			}
		};

		// Receiver-side handshake. Messages 86 and 87 are passed to the metadata server thread as
		// the reply, and the data server is started or stopped to match. Any message carrying a
		// MetaDetaItem then records its file index: before acceptance the user is asked; after it,
		// reply 86 is sent automatically and the expected file name is taken from the announced
		// names.
		MainApplication.metadataServerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message resp = new Message();
				switch (msg.what) {
				case 86: {
					resp.what = 86;
					MainApplication.metaDataServerThread.handshakeHandler
							.sendMessage(resp);
					TransferUtils.startServer();
					break;
				}
				case 87: {
					resp.what = 87;
					MainApplication.metaDataServerThread.handshakeHandler
							.sendMessage(resp);
					TransferUtils.stopServer();
					break;
				}
				default:
					break;
				}
				if (msg.obj != null) {
					final MetaDetaItem metaDetaItem = (MetaDetaItem) msg.obj;
					MainApplication.receiveIndex = metaDetaItem
							.getFileIndex();
					if (!MainApplication.isAccepted) {
						DialogUtils
								.showFileRequestDialog(context,
										metaDetaItem);
					} else {
						int type = metaDetaItem.getShareType();
						resp.what = 86;
						switch (type) {
						case 114:
						case 111: {
							MainApplication.metaDataServerThread.handshakeHandler
									.sendMessage(resp);
							TransferUtils.startServer();
							// receiveIndex comes from the sender's sendIndex, so it selects the
							// name of the item about to arrive.
							DataTransferThread.fileName = metaDetaItem
									.getFileNames()[MainApplication.receiveIndex];
							break;
						}

						default:
							break;
						}
					}

				}

			}

		};

		// The metadata server restarts only when pairedDevices is set: a live one is cancelled,
		// interrupted and dropped so that a fresh listener replaces it.
		if (MainApplication.pairedDevices != null) {
			if (MainApplication.metaDataServerThread != null
					&& MainApplication.metaDataServerThread.isAlive()) {
				MainApplication.metaDataServerThread.cancel();
				MainApplication.metaDataServerThread.interrupt();
				MainApplication.metaDataServerThread = null;
			}
			if (MainApplication.metaDataServerThread == null
					|| !MainApplication.metaDataServerThread.isAlive()) {
				Log.e(context.getClass().getSimpleName(), "Starting metaserver thread."
						+ "  Able to transfer metadata.");
				MainApplication.metaDataServerThread = new MetaDataServerThread(
						MainApplication.btAdapter);
				MainApplication.metaDataServerThread.start();
			}

		}
	}

	/**
	 * Refuses a contact whose image alone exceeds the VM's maximum heap, posting 83 to skip it.
	 * Otherwise it serializes the whole contact into a FileItem named contact and hands it to the
	 * data client thread.
	 */
	protected static void sendContactData(ContactsData contact, Context context) {

		if (contact.getImage() != null
				&& contact.getImage().length > Runtime.getRuntime().maxMemory()) {
			Toast.makeText(context,
					"File size more than limit ,Skipping contact ",
					Toast.LENGTH_SHORT).show();
			MainApplication.clientHandler
					.sendEmptyMessage(83);
			return;
		}

		Message message = new Message();

		FileItem item = new FileItem();
		item.setFileName("contact");
		try {
			item.setFileBytes(BytesUtil.toByteArray(contact));
		} catch (IOException e) {
			e.printStackTrace();
		}
		message.obj = item;

		MainApplication.clientThread.incomingHandler.sendMessage(message);

	}

	/**
	 * Sends the file at sendIndex. It is skipped with message 83 when its length exceeds the
	 * maximum heap or when reading returns null; otherwise it is wrapped in a FileItem and passed
	 * to the client thread, but only if that thread and its handler exist.
	 */
	public static void sendFinalData(ArrayList<File> files, Context context) {
		File cFile = files.get(MainApplication.sendIndex);

		if (cFile.length() > Runtime.getRuntime().maxMemory()) {
			Toast.makeText(context,
					"File size more than limit ,Skipping file "
							+ cFile.getName(), Toast.LENGTH_SHORT).show();
			MainApplication.clientHandler
					.sendEmptyMessage(83);
		} else {
			Message message = new Message();
			FileItem item = new FileItem();
			item.setFileName(cFile.getName());
			item.setFileBytes(fileToByteArray(cFile));
			if (item.getFileBytes() == null) {
				Toast.makeText(context, "Could not read file, Skipping file "
						+ cFile.getName(), Toast.LENGTH_SHORT).show();
				MainApplication.clientHandler.sendEmptyMessage(83);
				return;
			}
			message.obj = item;
			if (MainApplication.clientThread != null
					&& MainApplication.clientThread.incomingHandler != null)
				MainApplication.clientThread.incomingHandler.sendMessage(message);
		}
	}

	/**
	 * Stops each of the four transfer threads that is alive, then drops every pending message and
	 * callback from the four handlers, so no queued event runs after teardown. Thread references
	 * are kept, so later start calls still cancel them first.
	 */
	public static void cleanup() {
		if (MainApplication.clientThread != null
				&& MainApplication.clientThread.isAlive()) {
			MainApplication.clientThread.cancel();
			MainApplication.clientThread.interrupt();
		}

		if (MainApplication.serverThread != null
				&& MainApplication.serverThread.isAlive()) {
			MainApplication.serverThread.cancel();
			MainApplication.serverThread.interrupt();
		}

		if (MainApplication.metaDataServerThread != null
				&& MainApplication.metaDataServerThread.isAlive()) {
			MainApplication.metaDataServerThread.cancel();
			MainApplication.metaDataServerThread.interrupt();
		}

		if (MainApplication.metaDataClientThread != null
				&& MainApplication.metaDataClientThread.isAlive()) {
			MainApplication.metaDataClientThread.cancel();
			MainApplication.metaDataClientThread.interrupt();
		}

		if (MainApplication.clientHandler != null) {
			MainApplication.clientHandler.removeCallbacksAndMessages(null);
		}
		if (MainApplication.serverHandler != null) {
			MainApplication.serverHandler.removeCallbacksAndMessages(null);
		}
		if (MainApplication.metadataClientHandler != null) {
			MainApplication.metadataClientHandler.removeCallbacksAndMessages(null);
		}

		if (MainApplication.metadataServerHandler != null) {
			MainApplication.metadataServerHandler.removeCallbacksAndMessages(null);
		}

	}
}
