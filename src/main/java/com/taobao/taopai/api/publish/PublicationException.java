package com.taobao.taopai.api.publish;

/**
 * Why a publication failed: code and subcode of the failing step, and its description.
 */
public class PublicationException extends Exception {
    public final int code;
    public final int subcode;
    public final String info;

    public PublicationException(int code, int subcode, String info) {
        super(code + "/" + subcode + ": " + info);
        this.code = code;
        this.subcode = subcode;
        this.info = info;
    }
}
