/*
 * Groups integer constants into three sets: top-level codes, OpCodes and CharCodes. All are plain
 * static final ints with no behavior attached.
 */
package com.elnoren.mobile.webapp;

public class StatusCodes {

	/**
	 * CODE_UNKNOWN, 0xffff, is larger than every other constant here; the top-level run CODE_FF00
	 * to CODE_FF07 covers 0xff00 through 0xff07.
	 */
	public static final int CODE_UNKNOWN = 0xffff;
	public static final int CODE_FF00 = 0xff00;

	public static final int CODE_FF01 = 0xff01;
	public static final int CODE_FF02 = 0xff02;
	public static final int CODE_FF03 = 0xff03;
	public static final int CODE_FF04 = 0xff04;
	public static final int CODE_FF05 = 0xff05;
	public static final int CODE_FF06 = 0xff06;
	public static final int CODE_FF07 = 0xff07;

	/**
	 * Thirteen consecutive values from 0xa000 to 0xa00c, none overlapping the top-level codes.
	 */
	public static class OpCodes {

		public static final int CODE_A000 = 0xa000;
		public static final int CODE_A001 = 0xa001;
		public static final int CODE_A002 = 0xa002;
		public static final int CODE_A003 = 0xa003;
		public static final int CODE_A004 = 0xa004;
		public static final int CODE_A005 = 0xa005;
		public static final int CODE_A006 = 0xa006;
		public static final int CODE_A007 = 0xa007;
		public static final int CODE_A008 = 0xa008;
		public static final int CODE_A009 = 0xa009;
		public static final int CODE_A00A = 0xa00a;
		public static final int CODE_A00B = 0xa00b;
		public static final int CODE_A00C = 0xa00c;
	}

	/**
	 * Two consecutive runs, 0x41 to 0x49 and 0x50 to 0x56; nothing is defined for 0x4a through
	 * 0x4f.
	 */
	public static class CharCodes {

		public static final int CHAR_A = 0x41;
		public static final int CHAR_B = 0x42;
		public static final int CHAR_C = 0x43;
		public static final int CHAR_D = 0x44;
		public static final int CHAR_E = 0x45;
		public static final int CHAR_F = 0x46;
		public static final int CHAR_G = 0x47;
		public static final int CHAR_H = 0x48;
		public static final int CHAR_I = 0x49;
		
		public static final int CHAR_P = 0x50;
		public static final int CHAR_Q = 0x51;
		public static final int CHAR_R = 0x52;
		public static final int CHAR_S = 0x53;
		public static final int CHAR_T = 0x54;
		public static final int CHAR_U = 0x55;
		public static final int CHAR_V = 0x56;
	}
}
