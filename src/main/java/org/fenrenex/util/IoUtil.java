package org.fenrenex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class contains utilities for IO operations. 
 */
public class IoUtil {

    /**
     * Reads in the whole stream contents and returns them as a string.
     */
    public static String readAll(InputStream stream) throws IOException {    
        BufferedReader r = new BufferedReader(new InputStreamReader(stream), 1024);
        StringBuilder b = new StringBuilder();
        String line;
        try {        
            while ((line = r.readLine()) != null) {
                b.append(line + "\n");
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b.toString();
    }
    

    /**
     * Serializes an object into a byte array, optionally using GZIP.
     */
    public static byte[] serialize(Object o, boolean encode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objOut;
        if (encode) {
            GZIPOutputStream gz = new GZIPOutputStream(out);
            objOut = new ObjectOutputStream(gz);
        } else {
            objOut = new ObjectOutputStream(out);            
        }
        objOut.writeObject(o);
        objOut.close();
        return out.toByteArray();
    }


    /**
     * Deserializes an object from a byte array, optionally using GZIP.
     */
    public static Object deserialize(byte[] serial, boolean encode) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(serial);
        ObjectInputStream objIn;
        if (encode) {
            GZIPInputStream gz = new GZIPInputStream(in);
            objIn = new ObjectInputStream(gz);
        } else {
            objIn = new ObjectInputStream(in);
        }
        try {
            Object result = objIn.readObject();
            objIn.close();
            return result;
        } catch (ClassNotFoundException e) {
            throw new IOException("Couldn't parse object: " + e.getMessage());
        }
    }
}
