package app.note;

/** A colour a note pen can draw with. */
public interface ColorSource {
    int getColor();

    ColorSource applyTo(NotePen pen);
}
