/*
 * Deep-copies a Serializable object graph by writing it to an in-memory object stream and reading
 * it back.
 */
package com.taobao.taopai.container.edit.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtils {

    /**
     * Every object reachable from the argument must be serializable. Any failure prints a stack
     * trace and returns null, so a caller can't tell a failure apart from a null input.
     */
    public static <T extends Serializable> T deepCopy(T object) {
        T temp = null;
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(object);
            out.close();
            ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
            temp = (T) oin.readObject();
            oin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
