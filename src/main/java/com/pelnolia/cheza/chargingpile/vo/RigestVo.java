package com.pelnolia.cheza.chargingpile.vo;

/**
 * The user as the server returns it after login or registration, and as SharePreUtil stores it.
 * String getters return an empty string for null, so an empty token means logged out.
 */
public class RigestVo {
    private String nickname;
    private String username;
    private String headImg;
    private String token;
    private String createTime;
    private String phone;
    /**
     * "1" once the real-name check has passed.
     */
    private String authentication;

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadImg() {
        return headImg == null ? "" : headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCreateTime() {
        return createTime == null ? "" : createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAuthentication() {
        return authentication == null ? "" : authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }
}
