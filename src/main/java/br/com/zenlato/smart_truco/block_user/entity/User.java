/*
 * Plain holder for a player with e-mail, id and name, all strings with no checks. The empty
 * constructor leaves all three null until they are set.
 */
package br.com.zenlato.smart_truco.block_user.entity;

/**
 * A player as the report service knows him: e-mail (his key there), id and name.
 */
public class User {

    private String email;

    /**
     * A string here, unlike the numeric ids of ComplaintType and Punishment.
     */
    private String id;

    private String name;

    public User() {
    }

    public User(String email, String id, String name) {
        this.email = email;
        this.id = id;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
