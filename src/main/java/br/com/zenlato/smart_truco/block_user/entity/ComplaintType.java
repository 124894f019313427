/*
 * Plain holder for a complaint reason with an id and a name. toString returns the name, so
 * anything that prints these objects shows the name.
 */
package br.com.zenlato.smart_truco.block_user.entity;

/**
 * A reason a player can be reported for (abuse, bad_language, harassment, hate_speech,
 * threatening, other); the name is the key of its text (dialog_complaint_type_<name>).
 */
public class ComplaintType {

    private long id;

    private String name;

    /**
     * Leaves id 0 and name null until the setters run.
     */
    public ComplaintType() {
    }

    public ComplaintType(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Null when no name was set.
        return name;
    }
}
