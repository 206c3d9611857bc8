// Stand-in for the Easemob IM SDK (com.hyphenate): content of a message carrying a plain file.
package com.hyphenate.chat;

import android.os.Parcel;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    public EMNormalFileMessageBody(File file) {
        super(file);
    }

    private EMNormalFileMessageBody(Parcel in) {
        super(in);
    }

    public long getFileSize() {
        return fileSize;
    }

    public static final Creator<EMNormalFileMessageBody> CREATOR = new Creator<EMNormalFileMessageBody>() {
        @Override
        public EMNormalFileMessageBody createFromParcel(Parcel in) {
            return new EMNormalFileMessageBody(in);
        }

        @Override
        public EMNormalFileMessageBody[] newArray(int size) {
            return new EMNormalFileMessageBody[size];
        }
    };
}
