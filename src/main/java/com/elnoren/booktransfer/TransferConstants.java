/*
 * Shared constants for the Wi-Fi send flow: intent action strings, numeric state codes, the TCP
 * ports for sending and for accepting peer replies, the multicast group and port that carry this
 * device's IP, a timeout and a temp-file suffix.
 */
package com.elnoren.booktransfer;

public interface TransferConstants {

	public static final String ACTION_ACCEPT_CONTROL = "com.elnoren.acceptcontrol";
	public static final String ACTION_SEND_CONTROL = "com.elnoren.sendcontrol";

    public static final String ACTION_SHOW_TRANSFER_PROGRESS = "com.elnoren.showtransferprogress";
	
	
	/**
	 * Several names share a value: 1 appears three times and 2 appears twice. A switch over these
	 * codes therefore cannot list two aliases as separate cases.
	 */
	public static final int STATE_CODE_0 = 0;
	public static final int STATE_CODE_1 = 1;
	public static final int STATE_CODE_1_FLAG = 1;
	public static final int STATE_CODE_1_ALT = 1;
	public static final int STATE_CODE_2 = 2;
	public static final int STATE_CODE_2_ALT = 2;
	public static final int STATE_CODE_5 = 5;
	public static final int STATE_CODE_11 = 11;
	public static final int STATE_CODE_12 = 12;
	public static final int STATE_CODE_13 = 13;
	public static final int STATE_CODE_14 = 14;
	public static final int STATE_CODE_26 = 26;

	public static final int TRANSFER_PORT = 20386;
	public static final int SERVER_PORT = 20389;

	/**
	 * These are the what codes handled by SearchMessageHandler. Code 4 sets the searching status
	 * text, and code 3 shows the collected device list.
	 */
	public static final int MSG_SEARCH_STATUS = 4;
	public static final int MSG_SHOW_DEVICES = 3;

	public static final String MULTICAST_ADDRESS="224.0.0.122";
	public static final int MULTICAST_PORT = 20453;
	public static final int TIMEOUT_MS = 1000;
	
	public static final String TEMP_SUFFIX="_tmp";
}
