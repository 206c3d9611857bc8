/*
 * Holds the JSON word list that RecognitionActivity tries to read from OCR output: a list of
 * entries whose words field is one recognised line, plus log_id, direction and words_result_num.
 * Both the outer bean and each entry are Parcelable. The outer parcel carries log_id, direction
 * and words_result_num, written and read in that same order, and each entry parcels its words
 * string.
 */
package com.elnoren.mobile.recognition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WordBean implements Parcelable {


    private long log_id;
    private int direction;
    private int words_result_num;
    private List<WordsResultBean> words_result;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    public WordBean(Parcel in) {
        log_id = in.readLong();
        direction = in.readInt();
        words_result_num = in.readInt();
    }

    public static final Creator<WordBean> CREATOR = new Creator<WordBean>() {
        @Override
        public WordBean createFromParcel(Parcel in) {
            return new WordBean(in);
        }

        @Override
        public WordBean[] newArray(int size) {
            return new WordBean[size];
        }
    };

    public int getDirection() {
        return direction;
    }

    public long getLog_id() {
        return log_id;
    }

    /**
     * RecognitionActivity iterates this list; when it is null, the resulting exception sends the
     * activity to its raw-text fallback.
     */
    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public int getWords_result_num() {
        return words_result_num;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    public void setWords_result_num(int words_result_num) {
        this.words_result_num = words_result_num;
    }

    public static class WordsResultBean implements Parcelable {

        private String words;

        /**
         * Reads the single string that writeToParcel writes.
         */
        public WordsResultBean(Parcel in) {
            words = in.readString();
        }

        public static final Creator<WordsResultBean> CREATOR = new Creator<WordsResultBean>() {
            @Override
            public WordsResultBean createFromParcel(Parcel in) {
                return new WordsResultBean(in);
            }

            @Override
            public WordsResultBean[] newArray(int size) {
                return new WordsResultBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(words);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract with the Parcel constructor: one long, then two ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(log_id);
        dest.writeInt(direction);
        dest.writeInt(words_result_num);
    }
}
