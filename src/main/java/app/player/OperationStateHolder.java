package app.player;

/** A view that tells whether the user is operating on it (dragging, cropping) right now. */
public interface OperationStateHolder {
    Boolean getIsOperation();

    void setIsOperation(boolean operation);
}
