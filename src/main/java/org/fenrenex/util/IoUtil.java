/*
 * Reads a stream into text and converts objects to and from Java serialization bytes, optionally
 * GZIP-compressed; both sides must use the same encode flag, since GZIP wraps the object stream.
 * Deserialization routes each class the stream names through a private ObjectInputStream subclass
 * that checks it against a caller's name predicate, with null admitting every class.
 */
package org.fenrenex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.util.predicate.Predicate;

/**
 * This class contains utilities for IO operations. 
 */
public class IoUtil {

    /**
     * Reads in the whole stream contents and returns them as a string.
     */
    public static String readAll(InputStream stream) throws IOException {    
        // readLine drops the original terminators and each line gets "\n" instead, so "\r\n" input
        // comes back as "\n" and a last line without a terminator gains one; bytes are decoded
        // with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(stream), 1024);
        StringBuilder b = new StringBuilder();
        String line;
        try {        
            while ((line = r.readLine()) != null) {
                b.append(line + "\n");
            }
        } finally {
            // The stream is closed even when reading fails; a close failure is only printed, so it
            // never replaces the read result or the read's own exception.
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
        // Closing writes the GZIP trailer when encode is set; taking the byte array before close
        // would give incomplete data.
        objOut.close();
        return out.toByteArray();
    }


    /**
     * Deserializes an object from a byte array, optionally using GZIP. When allowedClass is not
     * null, a class of the stream (or an array's element class) that it refuses stops the read.
     */
    public static Object deserialize(byte[] serial, boolean encode, Predicate<String> allowedClass) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(serial);
        ObjectInputStream objIn;
        if (encode) {
            GZIPInputStream gz = new GZIPInputStream(in);
            objIn = new AllowListInputStream(gz, allowedClass);
        } else {
            objIn = new AllowListInputStream(in, allowedClass);
        }
        try {
            Object result = objIn.readObject();
            objIn.close();
            return result;
        } catch (ClassNotFoundException e) {
            throw new IOException("Couldn't parse object: " + e.getMessage());
        }
    }

    private static class AllowListInputStream extends ObjectInputStream {
        private final Predicate<String> allowedClass;

        AllowListInputStream(InputStream in, Predicate<String> allowedClass) throws IOException {
            super(in);
            this.allowedClass = allowedClass;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Resolving runs first, so an unknown class fails with ClassNotFoundException, which
            // deserialize turns into an IOException. Arrays are unwrapped to their element type,
            // e.g. String[][] is checked as "java.lang.String", while primitive elements such as
            // int[] skip the predicate.
            Class<?> result = super.resolveClass(desc);
            Class<?> element = result;
            while (element.isArray()) {
                element = element.getComponentType();
            }
            if (allowedClass != null && !element.isPrimitive() && !allowedClass.test(element.getName())) {
                throw new InvalidClassException(element.getName(), "Cannot deserialize outside package");
            }
            return result;
        }
    }
}
