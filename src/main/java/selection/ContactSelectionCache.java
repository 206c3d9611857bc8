/*
 * Keeps one list of contacts in a static field that one screen fills and a later one reads. Every
 * store puts in a fresh copy, so later changes to the caller's collection do not reach the cache,
 * and every read hands back a new list the caller may change freely. The many short aliases all
 * forward to save, saveWithLimit or get, and those three, like init, lock on the class, so a store
 * and a take from two threads never interleave.
 */
package selection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Hands a selection of contacts from one screen to the next without putting a large list into an
 * Intent. One selection is held at a time; a getter given {@code true} takes it out (the cache is
 * empty afterwards), without it the selection stays.
 */
public class ContactSelectionCache {
    /**
     * Never null, since every assignment is a new ArrayList; it is replaced rather than changed in
     * place, except for the trimming inside saveWithLimit.
     */
    private static ArrayList<Object> cached = new ArrayList<>();

    public static synchronized void init() {
        cached = new ArrayList<>();
    }

    public static void clear() {
        // clear holds no lock itself, but init does, so the reset is still made under the class
        // lock.
        init();
    }

    /** Keeps a copy of the list (an absent list leaves an empty selection). */
    public static synchronized void save(Collection<?> persons) {
        cached = persons == null ? new ArrayList<>() : new ArrayList<Object>(persons);
    }

    /** Keeps at most {@code limit} persons of the list. */
    public static synchronized void saveWithLimit(Collection<?> persons, int limit) {
        // The class lock is reentrant, so save runs inside this call and no other thread sees the
        // untrimmed list. Removing from the end keeps the first persons in iteration order: five
        // persons with limit 3 lose indexes 4 and 3, and a limit of 0 or less empties the
        // selection.
        save(persons);
        while (cached.size() > limit) {
            cached.remove(cached.size() - 1);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ArrayList<T> get(boolean take) {
        // The cast is unchecked: elements are not tested against T, so a wrong T fails with
        // ClassCastException only where an element is used. The copy is made before any reset, so
        // a take still returns the persons.
        ArrayList<T> result = new ArrayList<>((ArrayList<T>) (ArrayList<?>) cached);
        if (take) {
            cached = new ArrayList<>();
        }
        return result;
    }

    public static <T> ArrayList<T> get() {
        return get(false);
    }

    /**
     * Each of these stores a copy exactly as save does.
     */
    public static void cache(Collection<?> persons) { save(persons); }
    public static void cacheSelected(Collection<?> persons) { save(persons); }
    public static void putSelected(Collection<?> persons) { save(persons); }
    public static void putSelectedPersons(Collection<?> persons) { save(persons); }
    public static void savePersons(Collection<?> persons) { save(persons); }
    public static void saveSelected(Collection<?> persons) { save(persons); }
    public static void setExistingMembers(Collection<?> persons) { save(persons); }
    public static void setPersonList(Collection<?> persons) { save(persons); }
    public static void setPersons(Collection<?> persons) { save(persons); }
    public static void setSelected(Collection<?> persons) { save(persons); }
    public static void setSelectedContacts(Collection<?> persons) { save(persons); }
    public static void setSelectedItems(Collection<?> persons) { save(persons); }
    public static void setSelectedPersons(Collection<?> persons) { save(persons); }
    public static void setSelection(Collection<?> persons) { save(persons); }
    /**
     * These take a limit and trim as saveWithLimit does.
     */
    public static void putInvitePersons(Collection<?> persons, int limit) { saveWithLimit(persons, limit); }
    public static void savePersonsWithKey(Collection<?> persons, int limit) { saveWithLimit(persons, limit); }
    public static void saveSelection(Collection<?> persons, int limit) { saveWithLimit(persons, limit); }
    public static void setInvitePersons(Collection<?> persons, int limit) { saveWithLimit(persons, limit); }
    public static void setPersonsWithLimit(Collection<?> persons, int limit) { saveWithLimit(persons, limit); }

    /**
     * These never take, so the selection stays for the next read.
     */
    public static <T> ArrayList<T> getCached() { return get(false); }
    public static <T> ArrayList<T> getSelected() { return get(false); }
    public static <T> ArrayList<T> getSelectedPersons() { return get(false); }
    /**
     * These pass take on, so true empties the cache after the copy is made.
     */
    public static <T> ArrayList<T> getCheckedPersons(boolean take) { return get(take); }
    public static <T> ArrayList<T> getContacts(boolean take) { return get(take); }
    public static <T> ArrayList<T> getPersonList(boolean take) { return get(take); }
    public static <T> ArrayList<T> getPersons(boolean take) { return get(take); }
    public static <T> ArrayList<T> getSelected(boolean take) { return get(take); }
    public static <T> ArrayList<T> getSelectedContacts(boolean take) { return get(take); }
    public static <T> ArrayList<T> getSelectedItems(boolean take) { return get(take); }
    public static <T> ArrayList<T> getSelectedPersons(boolean take) { return get(take); }
    public static <T> ArrayList<T> getSelection(boolean take) { return get(take); }
    public static <T> ArrayList<T> loadSelected(boolean take) { return get(take); }
    public static <T> ArrayList<T> takeCached(boolean take) { return get(take); }
    public static <T> ArrayList<T> takeSelected(boolean take) { return get(take); }
}
