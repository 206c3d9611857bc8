package com.elnoren.imageeditlibrary.editimage.contorl;

import java.util.EnumMap;
import java.util.Map;

import app.player.PlaybackController;

/**
 * Which tool of the image editor handles each mode, and which one is working now.
 */
public class ModeController {
    private final Map<SaveMode.EditMode, PlaybackController> controllers = new EnumMap<>(SaveMode.EditMode.class);
    private PlaybackController currentController;

    public void register(SaveMode.EditMode mode, PlaybackController controller) {
        controllers.put(mode, controller);
    }

    public PlaybackController getController(SaveMode.EditMode mode) {
        return controllers.get(mode);
    }

    public PlaybackController getCurrentController() {
        return currentController;
    }

    public void setCurrentController(PlaybackController controller) {
        currentController = controller;
    }

    /** Makes the tool of mode the working one; a mode without a tool keeps the one there is. */
    public void switchController(SaveMode.EditMode mode) {
        PlaybackController controller = controllers.get(mode);
        if (controller != null) {
            currentController = controller;
        }
    }
}
