package com.taobao.fleamarket.message.view.chatwindow.bean;

/**
 * One chat face: its code in message text (":name:"), its name and its drawable.
 */
public class FaceItem {
    public final Face face;

    public FaceItem(Face face) {
        this.face = face;
    }

    public static class Face {
        public final String code;
        public final String name;
        public final int rid;

        public Face(String code, String name, int rid) {
            this.code = code;
            this.name = name;
            this.rid = rid;
        }
    }
}
