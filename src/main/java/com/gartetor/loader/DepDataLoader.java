package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.loader.support.DataLoader;

/** A DataLoader that parses its answer: data becomes an object of the given class (String keeps the raw text). */
public class DepDataLoader<T> extends DataLoader {
    public final Class<T> dataClass;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context, args);
        this.dataClass = dataClass;
    }

    @Override
    protected void complete(Result r) {
        if (r.getStatus() == 1) {
            if (dataClass == null || dataClass == String.class || dataClass == Object.class) {
                DataParser.parseResultStatus(getContext(), r);
                if (r.getStatus() == 1) r.setData(r.getRawData());
            } else {
                DataParser.parseObject(getContext(), r, dataClass);
            }
        }
        super.complete(r);
    }
}
