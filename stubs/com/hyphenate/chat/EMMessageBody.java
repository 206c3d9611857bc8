// Stand-in for the Easemob IM SDK (com.hyphenate): base of a message's content.
package com.hyphenate.chat;

import android.os.Parcelable;

public abstract class EMMessageBody implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
