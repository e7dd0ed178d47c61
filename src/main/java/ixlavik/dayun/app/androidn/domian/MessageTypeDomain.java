/*
 * Holds one message category as an int code, a name and an int count; a missing count reads as 0,
 * the same as none unread.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * 消息类型：类型值、名称、未读条数（message/{uid}/queryMessageTypes）
 */
public class MessageTypeDomain implements Serializable {
    private int codeValue;
    private String codeName;
    private int number;

    public int getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(int codeValue) {
        this.codeValue = codeValue;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
