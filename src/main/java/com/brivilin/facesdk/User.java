package com.brivilin.facesdk;

/**
 * A row of DataSource's users table: the app's user id, the engine's person id and the name.
 */
public class User {
    private String user_id;
    private String personId;
    private String name;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
