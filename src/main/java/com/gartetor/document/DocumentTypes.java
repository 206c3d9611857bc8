package com.gartetor.document;

/** Resource type codes as the servers send them: a number in text (resType / resourceType fields). */
public class DocumentTypes {

    /** The type code in text, as a number; text that is not a number (or none) gives 0, no known type. */
    public static int toResourceType(String type) {
        if (type == null) {
            return 0;
        }
        try {
            return Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
