/*
 * Turns short codes into dotted IPv4 strings and also offers base-36 helpers and a PIN parser. A
 * valid IPv4 input is returned unchanged. A six-digit numeric code yields two octets, and a six-
 * or eight-character alphanumeric code yields three or four octets. Missing leading octets are
 * then copied from the device's local address, and any failure gives an empty string.
 */
package com.torsavel.mobile.utils;

import app.state.GlobalData;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** 
 * Decodes IP addresses encoded into 6 or 8 chars, with 36 based.
 */
public class IpCodec {
	public static final String[] digits36 = "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
	public static final List<String> digits36List = Arrays.asList(digits36);
	
	/**
	 * Digit-only input is parsed directly. Otherwise each character's index in digits36 is taken
	 * modulo 10; A, K and U (indexes 10, 20, 30) map to 1, and unknown characters are dropped, so
	 * "A5K" becomes 151. An empty or too-long result makes parseInt throw NumberFormatException.
	 */
	public static int parsePincodeToInt2(String pincodeStr)
	{
		int pincode = 0;
		
		if ( pincodeStr.matches("[0-9]+") ){
			pincode = Integer.parseInt(pincodeStr);
		}else{
			String upperStr = pincodeStr.toUpperCase();
			int len = upperStr.length();	
			
			// Gets a list of string mapped with pincode digital.
			String[] chars = new String[len];
			
			for (int i=0; i<len; i++){
				chars[i] = String.valueOf(upperStr.charAt(i));
			}

			StringBuffer pincodestr = new StringBuffer("");
			int index;
			int digital;
			
			for (String ch : chars){
				index = digits36List.indexOf(ch);
				
				if ( index < 0 )
					continue;
				
				digital = index % 10;
				if ( index > 9 &&  0 == digital)
					digital = 1;
				
				pincodestr.append(digital);
			}
			
			pincode = Integer.parseInt(pincodestr.toString());
		}
		
		System.out.println("parsePincodeToInt() pincodeStr = " + pincodeStr + ", final pincode = " + pincode);
		
		return pincode;
	}
	
	/**
	 * Adds each character's value times 36 raised to its place, case-insensitively, e.g. "1z" =
	 * 1×36 + 35 = 71. A character outside 0-9 and A-Z makes BigInteger parse the text "null" and
	 * throw.
	 */
	public static long base36Decode(String str) {
		HashMap<Character, Integer> map = new HashMap<Character, Integer>();
		String scale = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int keyi = 0;

		for (int i = 0, klen = scale.length(); i < klen; i++) {
			map.put(scale.charAt(i), i);
		}

		int lenTmp = str.length();
		BigInteger result = new BigInteger("0");

		for (int i = 0; i < lenTmp; i++) {
			keyi = i;
			char c = String.valueOf(str.charAt(i)).toUpperCase().charAt(0);
			result = result.add(new BigInteger("36")
					.pow(lenTmp - keyi - 1)
					.multiply(new BigInteger("" + map.get(Character.valueOf(c)))));

		}
		return result.longValue();
	}
	
	/**
	 * Collects remainders least significant first and then reverses them, e.g. 71 gives Z then 1,
	 * so "1Z". Zero gives "0" and a negative number gives an empty string.
	 */
	public static String base36Encode(long num){
		StringBuffer sb = new StringBuffer();
		
		if ( num == 0 )
			sb.append("0");
		
		while (num > 0) {
			int digit = (int) (num % 36);
			sb.append(digits36[digit]);
			num = num / 36;
		}
		
		return sb.reverse().toString();
	}
	
	/**
	 * Static and shared by every caller; holds the rotated key string from the latest alphanumeric
	 * decode.
	 */
	public static String lastDecoded = null;
	public static final String[] ipPermutations = new String[] {
		"0",
		"5831697402",
		"6978310245",
		"4185637092",
		"9632587410",
		"3579160842",
		"2306951478",
		"8520369741",
		"1763852094",
		"7025916483",
	};

	public static String decodeIp(String fuzzyIp) {
		int len;
		int numericType;
		String ip = fuzzyIp;

		if (!GlobalData.isValidIpv4(ip)) {
			// short encode.
			len = ip.length();
			if (len != 8 && len != 6)
				return "";

			if (ip.matches("[0-9]+"))
				numericType = 1;
			else
				numericType = 0;

			if (1 == numericType) {
				// Decode
				if (ip.length() != 6) {
					return "";
				}

				// The first digit picks a row of ipPermutations, and 0 is rejected, so only rows 1
				// to 9 are used. Each later digit d is replaced by the character at position d of
				// that row.
				int perNdx = Integer.parseInt(String.valueOf(ip.charAt(0)));

				if (perNdx <= 0 || perNdx > 9) {
					return "";
				}

				StringBuffer tmp = new StringBuffer("");
				String permutation = ipPermutations[perNdx];

				for (int i = 1; i < ip.length(); i++) {
					char ch = ip.charAt(i);
					int ndx = Integer.parseInt(String.valueOf(ch));
					tmp.append(permutation.charAt(ndx));
				}

				int code = Integer.parseInt(tmp.toString());
				// The mapped digits form one number, read as (second+1)×255 + third, e.g. 2805
				// gives third 0 and second 10, so "10.0".
				int third = code % 255;
				int second = (code / 255) - 1;
				ip = "" + second + "." + third;

			} else {
				long[] ipSegments = new long[4];
				ip = ip.toUpperCase();
				len = ip.length();
				String keysBaseOnWithHead = "VWX9YZAPQR7STU8B0CD1EF2GL5MN6OH3IJ4K";
				String allStandardKeys = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				int headIndex = allStandardKeys.indexOf(ip.charAt(0));

				// The key string is rotated to start at the position the first character holds in
				// the standard alphabet. Each later character's index in that rotation, always 0
				// to 35, becomes one base-36 digit.
				String head = keysBaseOnWithHead.substring(0, headIndex);
				String tail = keysBaseOnWithHead.substring(headIndex, 36);
				lastDecoded = tail + head;

				headIndex = lastDecoded.indexOf(ip.charAt(0));

				int keyi0 = lastDecoded.indexOf(ip.charAt(1));
				int keyi1 = lastDecoded.indexOf(ip.charAt(2));
				int keyi2 = lastDecoded.indexOf(ip.charAt(3));
				int keyi3 = lastDecoded.indexOf(ip.charAt(4));
				int keyi4 = lastDecoded.indexOf(ip.charAt(5));

				String encryptValue0 = base36Encode(keyi0);
				String encryptValue1 = base36Encode(keyi1);
				String encryptValue2 = base36Encode(keyi2);
				String encryptValue3 = base36Encode(keyi3);
				String encryptValue4 = base36Encode(keyi4);

				String encryptValue;

				if (len == 6) {
					encryptValue = encryptValue0 + encryptValue1
							+ encryptValue2 + encryptValue3
							+ encryptValue4;
					long value = base36Decode(encryptValue);

					int i = 0;
					// Splits the value into base-255 digits, lowest first, keeping at most four,
					// e.g. 65536 gives 1, 2, 1. They are joined highest first below.
					while (value > 0) {
						if (i >= 4) {
							break;
						}

						ipSegments[i++] = value % 255;
						value = value / 255;
					}
				} else if (len == 8) {
					int keyi5 = lastDecoded.indexOf(ip.charAt(6));
					int keyi6 = lastDecoded.indexOf(ip.charAt(7));

					String encryptValue5 = base36Encode(keyi5);
					String encryptValue6 = base36Encode(keyi6);

					encryptValue = encryptValue0 + encryptValue1
							+ encryptValue2 + encryptValue3
							+ encryptValue4 + encryptValue5
							+ encryptValue6;

					long value = base36Decode(encryptValue);

					int i = 0;
					while (value > 0) {
						if (i >= 4) {
							break;
						}

						ipSegments[i++] = value % 255;
						value = value / 255;
					}
				}

				if (len == 6) {
					ip = ipSegments[2] + "." + ipSegments[1] + "."
							+ ipSegments[0];
				} else if (len == 8) {
					ip = ipSegments[3] + "." + ipSegments[2] + "."
							+ ipSegments[1] + "." + ipSegments[0];
				} else {
					ip = null;
				}

				System.out.println("decript() ip=" + ip);
			}

			if (ip != null && ip.length() != 0) {
				String myIp = AndroidUtils.getLocalIpAddress2(false);

				if (myIp != null && myIp.length() != 0) {
					String[] myIps = myIp.split("\\.");
					if (myIps != null && myIps.length >= 4) {
						if (1 == numericType)
							ip = myIps[0] + "." + myIps[1] + "." + ip;
						else {
							switch (len) {
							case 6:
								ip = myIps[0] + "." + ip;
								break;
							case 8:
								break;
							default:
								ip = "";
								break;
							}
						}

						if (!GlobalData.isValidIpv4(ip))
							ip = "";
					} else
						ip = "";
				} else
					ip = "";
			} else
				ip = "";
		}

		return ip;
	}
}
