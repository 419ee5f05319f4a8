/*
 * Plain holder for one contact's ids, nickname, head-picture string and two int codes. Each field
 * has a getter and setter that store or return it unchanged, with no checks, so null strings and
 * any int value pass through. The ints read 0 until set.
 */
package com.renvefen.renvefen.model;

public class KwwContactProperty {

    private String kwwId;
    /**
     * kwwId and hxId are separate ids, each set on its own.
     */
    private String hxId;
    private String nickName;
    private String userHeadPic;
    private int quanType;
    private int authCode;

    public String getKwwId() {
        return kwwId;
    }

    public void setKwwId(String kwwId) {
        this.kwwId = kwwId;
    }

    public String getHxId() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserHeadPic() {
        return userHeadPic;
    }

    public void setUserHeadPic(String userHeadPic) {
        this.userHeadPic = userHeadPic;
    }

    public int getQuanType() {
        return quanType;
    }

    public void setQuanType(int quanType) {
        this.quanType = quanType;
    }

    public int getAuthCode() {
        return authCode;
    }

    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }
}
