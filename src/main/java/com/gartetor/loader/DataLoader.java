package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

/** The support DataLoader whose completion listener is told the loader id and the result only. */
public class DataLoader extends com.gartetor.loader.support.DataLoader {

    public interface OnCompleteListener {
        void onCompleteInBackground(int id, Result result);
    }

    public OnCompleteListener completeListener;

    public DataLoader(Context context, Bundle args) {
        super(context, args);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    protected void complete(Result r) {
        super.complete(r);
        if (completeListener != null) completeListener.onCompleteInBackground(getId(), r);
    }
}
