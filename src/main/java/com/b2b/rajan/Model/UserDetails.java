package com.b2b.rajan.Model;

/**
 * The signed-in user. SignIn passes the server's name as username and the server's mobile as name,
 * so getUsername() is the name shown on screen and getName() is the mobile. The password is its
 * SHA-1.
 */
public class UserDetails {

    private String id;
    private String username;
    private String name;
    private String type;
    private String password;

    public UserDetails() {
    }

    public UserDetails(String id, String username, String name, String type, String password) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.type = type;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPassword() {
        return password;
    }
}
