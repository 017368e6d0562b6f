/*
 * Kinds of journal request, each with a numeric id; GETJOURNALS is 1.
 */
package app.filter;

public enum JournalRequestType {
    GETJOURNALS(1);

    public final int id;

    JournalRequestType(int id) {
        this.id = id;
    }
}
