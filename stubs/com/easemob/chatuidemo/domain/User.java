// Stand-in for the IM UI kit's contact (no SDK is served to this build).
package com.easemob.chatuidemo.domain;

public class User {

    private String username;
    private String nick;
    /** The index letter the contact list sorts under, for example "Z" or "#". */
    private String header;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
