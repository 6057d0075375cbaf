package com.telrelix.paytype.baidupaylib;

/**
 * The signed-in user that Util keeps in the "user_persist" preferences: an id and its token.
 */
public class User
{
    /**
     * A plain holder. Both fields are null until set.
     */
    private String userId;
    private String token;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
}
