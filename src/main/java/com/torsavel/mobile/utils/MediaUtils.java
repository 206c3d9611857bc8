/*
 * Combines two kinds of helpers. A bit reader over H.264 data extracts picture size, crop and
 * frame rate from a sequence parameter set, and MediaStore queries and loaders list documents and
 * start media scans. The bit readers share one BitCursor that every call advances, so fields must
 * be read in stream order. parseSps does the parsing, and safeParseSps wraps it from offset 0,
 * turning any exception into -1. Each load method clears the caller's map, sends message 4397 and
 * hands the map to a scan task on a new thread.
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.ui.activity.VideoAudioListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import model.FileEntry;
import model.MediaFolder;

public class MediaUtils {
	/**
	 * Bit position within a byte array, counted from the most significant bit of byte 0.
	 */
	public static class BitCursor {
		public int bi = 0;
	}

	/**
	 * Reads n bits, most significant first, into an int. For example, byte 0xA0 read for 3 bits
	 * from position 0 gives binary 101 = 5 and leaves the cursor at 3. Reading beyond the array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int readBits(int n, byte[] buffer, BitCursor cursor) {
		int res = 0;
		for (int i = 0; i < n; ++i) {
			res <<= 1;
			int move = (0x80 >> (cursor.bi % 8));
			if ((buffer[cursor.bi / 8] & move) != 0) {
				res += 1;
			}
			cursor.bi += 1;
		}
		return res;
	}

	/**
	 * 检测h264数据中0x000001或0x00000001字节起始位置,并得到start code的长度。
	 */
	public static int startCodeLength(byte[] buffer, int start) {
		// At least one byte must follow the code. {0,0,0,1,0x67} at 0 gives 4, {0,0,1,0x67} gives
		// 3, and {0,0,0,1} alone gives 0.
		if (start + 4 < buffer.length && buffer[start] == 0
				&& buffer[start + 1] == 0 && buffer[start + 2] == 0
				&& buffer[start + 3] == (byte) 1) {
			return 4;
		} else if (start + 3 < buffer.length && buffer[start] == 0
				&& buffer[start + 1] == 0 && buffer[start + 2] == (byte) 1) {
			return 3;
		}

		return 0;
	}

	public static int readSignedExpGolomb(byte[] buffer, int maxBytes,
			BitCursor cursor) {
		// Maps the unsigned code to alternating signs: 1 gives +1, 2 gives −1, 3 gives +2 and 0
		// gives 0.
		int v = readExpGolomb(buffer, maxBytes, cursor);
		int top = (int) Math.ceil(v / 2f);
		if ((v % 2) == 0) {
			v = -top;
		} else {
			v = top;
		}

		return v;
	}

	/**
	 * Counts leading zero bits up to maxBytes×8, skips the terminating 1, then reads that many
	 * bits as a suffix. For example, bits 00111 give lz 2 and suffix 3, so the result is
	 * (1<<2)−1+3 = 6.
	 */
	public static int readExpGolomb(byte[] buffer, int maxBytes,
			BitCursor cursor) {
		int lz = 0;
		int nLen = 0;
		int move;
		while (cursor.bi < maxBytes * 8) {
			move = (0x80 >> (cursor.bi % 8));
			if ((buffer[cursor.bi / 8] & move) != 0) {
				break;
			}
			cursor.bi += 1;
			lz += 1;
		}

		// skip the terminating 1 bit
		cursor.bi += 1;
		for (int i = 0; i < lz; ++i) {
			nLen <<= 1;
			move = (0x80 >> (cursor.bi % 8));
			if ((buffer[cursor.bi / 8] & move) != 0) {
				nLen += 1;
			}
			cursor.bi += 1;
		}

		return (1 << lz) - 1 + nLen;
	}

	/**
	 * Consumes a scaling list without keeping it. Deltas are read only while nextScale is
	 * non-zero. Once a delta brings it to 0 (e.g. lastScale 8 with delta −8), the rest of the list
	 * reads no bits.
	 */
	private static void skipScalingList(int size, byte[] buffer, int maxBytes, BitCursor cursor) {
		int lastScale = 8;
		int nextScale = 8;
		for (int j = 0; j < size; j++) {
			if (nextScale != 0) {
				int delta = readSignedExpGolomb(buffer, maxBytes, cursor);
				nextScale = (lastScale + delta + 256) % 256;
			}
			lastScale = (nextScale == 0) ? lastScale : nextScale;
		}
	}

	/**
	 * Returns 7 after parsing an SPS. It returns 0 when the type is 7 but no later start code
	 * bounds it, or when the re-read header type differs, and 0 when start holds no start code.
	 * Otherwise it returns the NAL type found. liSize receives the cropped, aligned size and
	 * liSubSize four doubled crop values. liRawSize, if long enough, receives the uncropped size,
	 * the cropped size and the fps.
	 */
	public static int parseSps(byte[] buffer, int start, int[] liSize,
			int[] liSubSize, int[] liRawSize) {
		// jump through 0s until start code drops out
		int origin = start;
		start += startCodeLength(buffer, start);
		int eTypeNal = 0;
		if (start != origin) {
			eTypeNal = (buffer[start] & 0x1f);
		} else {
			eTypeNal = 0;
		}

		// NAL type 7 is SPS
		if (eTypeNal == 7) {
			int naluLen = 0;
			for (int index = start; index < buffer.length; index++) {
				if (startCodeLength(buffer, index) > 0) {
					// naluLen is the inclusive index of the SPS's last byte, so the SPS must be
					// followed by another start code in the same buffer.
					naluLen = index - 1;
					break;
				}
			}
			if (naluLen == 0) {
				return 0;
			}
            
			BitCursor cursor = new BitCursor();
			// 只是长度
			int len = naluLen - start + 1;
			byte[] pNalu = new byte[len];
			System.arraycopy(buffer, start, pNalu, 0, len);
			int chroma_format_idc = 1;
		    // The copy still begins with the header byte, so its 1+2+5 bits are read again before
		    // the payload fields.
		    int unknownInt = readBits(1, pNalu,cursor);  
		    int nal_ref_idc = readBits(2, pNalu,cursor);  
		    int nal_unit_type = readBits(5, pNalu,cursor);  
			if (nal_unit_type == 7) {
				int profile_idc = readBits(8, pNalu, cursor); // u(8)            
		        int always1 = readBits(1, pNalu, cursor);  //(1)
		        int always2 = readBits(1, pNalu, cursor);  //(1)
		        int always3 = readBits(1, pNalu, cursor); //(1)
		        int always4 = readBits(1, pNalu, cursor); //(1)  
		        int reserved_zero4bits = readBits(4, pNalu, cursor);  
		        int level_idc = readBits(8, pNalu, cursor);             
		        int seq_parameter_set_id = readExpGolomb(pNalu, len, cursor);  // ue(v)  
		        
				// Only these high profiles carry the chroma and bit-depth fields. For every other
				// profile chroma_format_idc stays 1, which later selects the 4:2:0 crop
				// units.
				if (profile_idc == 100 || profile_idc == 110
						|| profile_idc == 122 || profile_idc == 144
						|| profile_idc == 244 || profile_idc == 44
						|| profile_idc == 83 || profile_idc == 86
						|| profile_idc == 118 || profile_idc == 128) {
					chroma_format_idc = readExpGolomb(pNalu, len, cursor);
					if (chroma_format_idc == 3) {
						int separate_colour_plane_flag = readBits(1, pNalu,
								cursor);
					}
					int bit_depth_luma_minus8 = readExpGolomb(pNalu, len, cursor);
					int bit_depth_chroma_minus8 = readExpGolomb(pNalu, len, cursor);
					int qpprime_y_zero_transform_bypass_flag = readBits(1, pNalu, cursor);
					int seq_scaling_matrix_present_flag = readBits(1, pNalu, cursor);
					int[] seq_scaling_list_present_flag = new int[12];
					
					if (0 < seq_scaling_matrix_present_flag) {
						// Eight list flags are read unless chroma_format_idc is 3, which has
						// twelve. The first six lists hold 16 entries and the rest hold 64.
						for (int i = 0; i < ((chroma_format_idc != 3) ? 8 : 12); ++i) {
							seq_scaling_list_present_flag[i] = readBits(1, pNalu, cursor);
							if (seq_scaling_list_present_flag[i] > 0) {
								skipScalingList(i < 6 ? 16 : 64, pNalu, len, cursor);
							}
						}
					}
				}

		        int log2_max_frame_num_minus4 = readExpGolomb(pNalu, len, cursor);  
		        int pic_order_cnt_type = readExpGolomb(pNalu, len, cursor);  
		        // Only the fields of the chosen order count type are read; types other than 0 and
		        // 1 carry none here.
		        if (pic_order_cnt_type == 0) {
		            int log2_max_pic_order_cnt_lsb_minus4 = readExpGolomb(pNalu, len, cursor);  
		        } else if (pic_order_cnt_type == 1) {
		            int delta_pic_order_always_zero_flag = readBits(1, pNalu, cursor);
		            int offset_for_non_ref_pic = readSignedExpGolomb(pNalu, len, cursor);
		            int offset_for_top_to_bottom_field = readSignedExpGolomb(pNalu, len, cursor);
		            int num_ref_frames_in_pic_order_cnt_cycle = readExpGolomb(pNalu, len, cursor);
		            int[] offset_for_ref_frame = new int[num_ref_frames_in_pic_order_cnt_cycle];
		            for (int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle; i++) {
		            	offset_for_ref_frame[i] = readSignedExpGolomb(pNalu, len, cursor);
		            }
		        }
		        int num_ref_frames = readExpGolomb(pNalu, len, cursor);  
		        int gaps_in_frame_num_value_allowed_flag = readBits(1, pNalu, cursor);  
		        int pic_width_in_mbs_minus1 = readExpGolomb(pNalu, len, cursor);  
		        int pic_height_in_map_units_minus1 = readExpGolomb(pNalu, len, cursor);  
		      
		        // Sizes are counted in 16-pixel macroblocks. Height uses map units and is
		        // doubled below when frame_mbs_only_flag is 0.
		        liSize[0] = (pic_width_in_mbs_minus1 + 1) * 16;
		        liSize[1] = (pic_height_in_map_units_minus1 + 1) * 16;
		        
		        if (liRawSize != null && liRawSize.length > 1) {
		        	liRawSize[0] = (pic_width_in_mbs_minus1 + 1) * 16;
		        	liRawSize[1] = (pic_height_in_map_units_minus1 + 1) * 16;
		        }

		        // Crop values are reset so they stay 0 when frame_cropping_flag is clear.
		        liSubSize[0] = 0;  
		        liSubSize[1] = 0;  
		        liSubSize[2] = 0;  
		        liSubSize[3] = 0;  
		        int frame_mbs_only_flag = readBits(1, pNalu, cursor);  
		        // A flag of 1 leaves the height as is and 0 doubles it, e.g.
		        // pic_height_in_map_units_minus1 33 gives 544, or 1088 when the flag is 0.
		        liSize[1] *= 2 - frame_mbs_only_flag;
		        if (liRawSize != null && liRawSize.length > 1) {
		        	liRawSize[1] *= 2 - frame_mbs_only_flag;
		        }
		        if(frame_mbs_only_flag == 0){  
		            int mb_adaptive_frame_field_flag = readBits(1, pNalu, cursor);  
		        }  
		        int direct_8x8_inference_flag = readBits(1, pNalu, cursor);  
		        int frame_cropping_flag = readBits(1, pNalu, cursor);  
		        if(frame_cropping_flag > 0){  
		            int frame_crop_left_offset = readExpGolomb(pNalu, len, cursor);  
		            int frame_crop_right_offset = readExpGolomb(pNalu, len, cursor);  
		            int frame_crop_top_offset = readExpGolomb(pNalu, len, cursor);  
		            int frame_crop_bottom_offset = readExpGolomb(pNalu, len, cursor);  
		            // Offsets are stored doubled regardless of chroma_format_idc; an array shorter
		            // than four entries keeps the zeros.
		            if (liSubSize.length > 3) {
			            liSubSize[0] = 2*frame_crop_left_offset;  
			            liSubSize[1] = 2*frame_crop_right_offset;  
			            liSubSize[2] = 2*frame_crop_top_offset;  
			            liSubSize[3] = 2*frame_crop_bottom_offset;  
		            }
		            
		            int subWc, subHC;  
		            if (0 == chroma_format_idc) {  
		            	subWc = 1;  
		            	subHC = 2-frame_mbs_only_flag;    
		          	} else if (1 == chroma_format_idc) { 
		          	  	subWc = 2;  
		            	subHC = 2*(2-frame_mbs_only_flag);    
		          	} else if (2 == chroma_format_idc) { 
		          		subWc = 2;  
		            	subHC = 2-frame_mbs_only_flag; 
		          	} else {  
		            	subWc = 1;  
		            	subHC = 2-frame_mbs_only_flag;    
		          	}  	
		         // Offsets are multiplied by subWc and subHC. For chroma_format_idc 1 with
		         // frame_mbs_only_flag 1 both are 2, so 1920×1088 with a bottom offset of 4
		         // becomes 1920×1080, and liSubSize[3] holds 8.
		         liSize[0] -= (subWc*(frame_crop_left_offset+frame_crop_right_offset));
		         liSize[1] -= (subHC*(frame_crop_top_offset+frame_crop_bottom_offset));
		         // Holds the cropped size before the alignment below.
		         if (liRawSize != null && liRawSize.length > 3) {
		        	 liRawSize[2] = liSize[0];
		        	 liRawSize[3] = liSize[1];
		         }

		         // The width is rounded down to a multiple of 16 and the height to an even number,
		         // e.g. 1912 becomes 1904 and 1080 stays 1080.
		         liSize[0] -= liSize[0]%16;
		         liSize[1] -= liSize[1]%2;  
		        } // endof if(frame_cropping_flag > 0)

		        // VUI fields are read only to advance the cursor to the timing info; only the
		        // frame rate is kept.
		        int vui_parameters_present_flag = readBits(1, pNalu, cursor);  
		        if(vui_parameters_present_flag > 0) {  
		            int aspect_ratio_info_present_flag = readBits(1, pNalu, cursor);  
		            if(aspect_ratio_info_present_flag > 0) {  
		            	int aspect_ratio_idc = readBits(8, pNalu, cursor);  
		            	if (aspect_ratio_idc == 255) {
		            		int sar_width = readBits(16, pNalu, cursor);  
		            		int sar_height = readBits(16, pNalu, cursor);
		            	}
		        	}
		            int overscan_info_present_flag = readBits(1, pNalu, cursor);  
		            if(overscan_info_present_flag > 0){  
		            	int overscan_appropriate_flagu = readBits(1, pNalu, cursor);  
		            }  
		            int video_signal_type_present_flag = readBits(1, pNalu, cursor);  
		            if(video_signal_type_present_flag > 0){  
		                int video_format = readBits(3, pNalu, cursor);  
		                int video_full_range_flag = readBits(1, pNalu, cursor);
		                int colour_description_present_flag = readBits(1, pNalu, cursor);  
		                if(colour_description_present_flag > 0){  
		                	int colour_primaries = readBits(8, pNalu, cursor);  
		                	int transfer_characteristics = readBits(8, pNalu, cursor);  
		                	int matrix_coefficients = readBits(8, pNalu, cursor);  
		                }  
		            }  
		            int chroma_loc_info_present_flag = readBits(1, pNalu, cursor);  
		            if(chroma_loc_info_present_flag > 0){  
		                int chroma_sample_loc_type_top_field = readExpGolomb(pNalu, len, cursor);  
		                int chroma_sample_loc_type_bottom_field = readExpGolomb(pNalu, len, cursor);  
		            }  
		          
		            int timing_info_present_flag = readBits(1, pNalu, cursor);  
		            int num_units_in_tick;  
		            int time_scale;
		            int fixed_frame_rate_flag;

		            if(timing_info_present_flag > 0) {  
		            	num_units_in_tick = readBits(32, pNalu, cursor);  
		            	time_scale = readBits(32, pNalu, cursor);  
		            	fixed_frame_rate_flag = readBits(1, pNalu, cursor);
		            	
		            	// Integer division. A zero num_units_in_tick throws ArithmeticException,
		            	// which safeParseSps catches. The fps is halved, as each frame spans
		            	// two ticks.
		            	int fps = time_scale / num_units_in_tick;
		            	fps /= 2;
		            	
		            	// For example, time_scale 60000 and num_units_in_tick 1001 give 59, which
		            	// becomes 29 after integer halving.
		            	if (liRawSize != null && liRawSize.length > 4) {
		            		liRawSize[4] = fps;
		            	}
		            }
		        } // endof if(vui_parameters_present_flag > 0)  

		        return 7;
			}
			return 0;
		}

		return eTypeNal;
	}

	/**
	 * Always parses from offset 0. The VERBOSE log check only decides whether the stack trace is
	 * printed.
	 */
	public static int safeParseSps(byte[] buffer, int[] liSize, int[] liSubSize,
			int[] liRawSize) {
		int res = -1;
		try {			
			// liSize and liSubSize are written before VUI parsing, so an exception there still
			// leaves them filled even though -1 is returned.
			res = parseSps(buffer, 0, liSize, liSubSize, liRawSize);
		} catch (Exception e) {
			if (Log.isLoggable("analyzeSps", Log.VERBOSE)) {
				e.printStackTrace();
			}
			res = -1;
		}
		return res;
	}

	/**
	 * Returns null when the provider gives no cursor. Otherwise it keeps rows whose path passes
	 * AndroidUtils.isDocumentFile and contains both a dot and a path separator, using the part
	 * after the last separator as the display name.
	 */
	public static List<FileEntry> queryDocuments(Context mContext) {
		Cursor cursor;
		List<FileEntry> files = new ArrayList<FileEntry>();
		Uri uri = MediaStore.Files.getContentUri("external");
		// 查询字段
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DATE_MODIFIED };
		// 查询
		cursor = mContext.getContentResolver().query(uri, projection, null,
				null, null);

		if (cursor == null)
			return null;

		// 获取文件的路径
		int pathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		// 获取文件的大小
		int sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
		int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		int idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
		int msCol = cursor
				.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
		int total = cursor.getCount();
		FileEntry view;
		// 遍历
		while (cursor.moveToNext()) {
			// 文件绝对路径
			String filterPath = cursor.getString(dataCol);
			if (!AndroidUtils.isDocumentFile(filterPath))
				continue;

			try {
				long size = cursor.getLong(sizeCol);

				String suffix = "";

				int i = filterPath.lastIndexOf(".");
				if (i == -1)
					continue;

				suffix = filterPath.substring(i + 1, filterPath.length());
				int type = 0;

				// The type comes from a substring test on the extension, first match winning: doc
				// 1, xls 2, ppt 3, pdf 4, txt 5. So "docx" gives 1, and any other extension skips
				// the row.
				if (suffix.contains("doc")) {
					type = 1;
				} else if (suffix.contains("xls")) {
					type = 2;
				} else if (suffix.contains("ppt")) {
					type = 3;
				} else if (suffix.contains("pdf")) {
					type = 4;
				} else if (suffix.contains("txt")) {
					type = 5;
				} else {
					continue;
				}

				i = filterPath.lastIndexOf(File.separator);
				if (i == -1)
					continue;

				String displayName = filterPath.substring(i + 1,
						filterPath.length());

				int id = cursor.getInt(idCol);
				long ms = cursor.getLong(msCol);

				Log.e("ThumbUtils", "id = " + id + " , size = " + size
						+ " , displayName = " + displayName + " , path = "
						+ filterPath + " , modified_date = " + ms);

				view = new FileEntry(id, displayName, "", filterPath, size, ms,
						type);

				files.add(view);

				// The list is re-sorted after each add, newest date first, so it is in order when
				// returned.
				Collections.sort(files, (a, b) -> Long.compare(b.date, a.date));
			} catch (Exception e) {
				// A failure on one row is printed, and only that row is lost.
				e.printStackTrace();
			}
		}

		cursor.close();
		Log.e("ThumbUtils", "after getFilesByType files.size = " + files.size());
		return files;
	}

	/**
	 * The map is cleared even when storage is not mounted, so callers then see it empty. Otherwise
	 * 4397 is sent to the handler keyed by VideoAudioListActivity's class hash code, and an
	 * AudioScanTask fills the map on a new thread.
	 */
	public static void loadVideos(Context ctx, HashMap<String, MediaFolder> mediaFolders) {
		if (mediaFolders == null)
			return;

		final Context context = ctx.getApplicationContext();
		mediaFolders.clear();

		String status = Environment.getExternalStorageState();
		if ( !status.equals(Environment.MEDIA_MOUNTED) ) {
			Log.e("ThumbUtils", "have no videos !!!");
			return;
		} else {			
			HandlerManager.getInstance().sendEmptyMessage(VideoAudioListActivity.class.hashCode(),
					4397);
			new Thread( new AudioScanTask(context, mediaFolders) ).start();
		}
	}

	/**
	 * Follows the same steps as loadVideos but starts a VideoScanTask.
	 */
	public static void reloadVideos(Context ctx,
			HashMap<String, MediaFolder> mediaFolders) {
		if (mediaFolders == null)
			return;

		final Context context = ctx.getApplicationContext();
		mediaFolders.clear();

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.e("ThumbUtils", "have no videos !!!");
			return;
		} else {
			HandlerManager.getInstance().sendEmptyMessage(VideoAudioListActivity.class.hashCode(),
					4397);
			new Thread(new VideoScanTask(context, mediaFolders)).start();
		}
	}

	/**
	 * Broadcasts 4397 to all handlers instead of one. The ImageScanTask it starts broadcasts 4398
	 * once the insertion-ordered map is filled.
	 */
	public static void loadPictures(Context ctx,
			LinkedHashMap<String, MediaFolder> mediaFolders) {
		if (mediaFolders == null)
			return;

		final Context context = ctx.getApplicationContext();
		mediaFolders.clear();

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.e("ThumbUtils", "have no pictures !!!");
			return;
		} else {
			HandlerManager.getInstance().broadcastEmptyMessage(
					4397);
			new Thread(new ImageScanTask(context, mediaFolders)).start();
		}
	}
}
