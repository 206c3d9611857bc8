package chat;

/**
 * Carries a single verifiable flag, set when the object is built.
 */
public class Verifiable {
    public boolean verifiable;

    public Verifiable(boolean verifiable) {
        this.verifiable = verifiable;
    }

    public boolean isVerifiable() {
        return verifiable;
    }
}
