/*
 * Turns a Serializable object into a string of lowercase letters through Java serialization, and
 * back again. Each byte is written high nibble first, so the string length is twice the byte
 * count. Any exception gives "" from serialize and null from deserialize.
 */
package com.selvitro.LongExposureVideoCamera.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utility class to serialize, deserialize objects.
 * Each byte is stored as two letters from 'a' to 'p'.
 */
public class ObjectSerializer {



  public static Object deserialize(String str) {
    if (str == null || str.length() == 0) {
      return null;
    }

    Object object = null;
    try {
      byte[] bytes = new byte[str.length() / 2];
      for (int i = 0; i < str.length(); i += 2) {
        char c = str.charAt(i);
        // For byte 0xAB, 'k' - 'a' = 10 shifted left by 4 gives 0xA0, and the next char 'l' adds
        // 11 to make 0xAB. An odd length makes charAt(i + 1) throw, which the catch turns into
        // null.
        bytes[i / 2] = (byte) ((c - 'a') << 4);
        c = str.charAt(i + 1);
        bytes[i / 2] += (c - 'a');
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      ObjectInputStream ois = new ObjectInputStream(bais);
      object = ois.readObject();

    } catch (Exception ex) {
      return null;
    }
    return object;
  }


  public static String serialize(Serializable obj) {
    if (obj == null)
      return "";
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(obj);
      oos.close();

      byte[] data = bos.toByteArray();

      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
        // The & 0xF after the shift drops sign extension, so a negative byte such as 0xF3 gives
        // 'p' then 'd'.
        sb.append((char) (((data[i] >> 4) & 0xF) + ('a')));
        sb.append((char) (((data[i]) & 0xF) + ('a')));
      }
      return sb.toString();

    } catch (Exception ex) {
      return "";
    }
  }
}
