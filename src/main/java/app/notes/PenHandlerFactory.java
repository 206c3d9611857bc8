/*
 * Picks a fresh NoteShape for a pen by its shape code: 1 gives a highlight line, 2 an image note,
 * 3 a straight line, 4 a highlight rectangle, and 5 or any other code a freehand line.
 */
package app.notes;

import app.note.shape.FreedomLine;
import app.note.shape.HighlightLine;
import app.note.shape.HighlightRect;
import app.note.shape.ImageNote;
import app.note.shape.NoteShape;
import app.note.shape.StraightLine;

import app.annotation.Pen;

public class PenHandlerFactory {
    public static NoteShape createHandler(Pen pen) {
        switch (pen.getShape()) {
            case 1:
                return new HighlightLine();
            case 2:
                return new ImageNote();
            case 3:
                return new StraightLine();
            case 4:
                return new HighlightRect();
            case 5:
                return new FreedomLine();
            default:
                return new FreedomLine();
        }
    }
}
