package controller;

import values.AnimValueHolder;

/** What runs the page indicator's animations: it is told each new value an animation produces. */
public class AnimationHost {

    public interface UpdateListener {
        void onValueUpdated(AnimValueHolder value);
    }
}
