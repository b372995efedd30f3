package com.taobao.taopai.business.request.weitao;

/**
 * Who the publisher is and how many posts they have left today.
 */
public class WeitaoRemainModel {

    public String identity;

    public String remainCount;

    /**
     * The remaining count; 0 when the server gave none or no number.
     */
    public int getWeitaoCount() {
        try {
            return Integer.parseInt(remainCount);
        } catch (Exception e) {
            return 0;
        }
    }
}
