/*
 * A Hashtable of String keys and values tagged with an int, which converts to and from a byte
 * array through DataOutputStream and DataInputStream. The layout is the int tag, the entry count,
 * then each key and value as a writeUTF string; deserialize reads the same order back and replaces
 * both the tag and the entries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SerializableMap extends Hashtable
{
    private int key = 0;

    public SerializableMap(int key, int initialSize)
    {
        super(50);
        this.key = key;
    }

    public final void deserialize(final byte[] data) throws java.io.IOException
    {
        // Null input leaves the entries and tag unchanged; otherwise the map is cleared first, so
        // old entries never mix with decoded ones.
        if (data == null)
            return;

        clear();

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try
        {
            key = dis.readInt();
            int size = dis.readInt();
            for (int i=0; i<size; i++)
            {
                // This local String shadows the int field, so put receives the decoded string
                // while the field keeps the tag just read.
                String key = dis.readUTF();
                String value = dis.readUTF();
                put(key, value);
            }
        }
        finally
        {
            dis.close();
            bais.close();
        }
    }



    public final byte[] serialize() throws java.io.IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            // Worked size: tag 7 with one entry "a" to "b" takes 4 + 4 bytes of ints plus 3 bytes
            // per one-character writeUTF string, 14 bytes in all.
            dos.writeInt(key);
            dos.writeInt(size());
            Enumeration keys = keys();
            Enumeration values = elements();
            while (keys.hasMoreElements())
            {
                // The casts make a non-String key or value throw ClassCastException.
                dos.writeUTF((String) keys.nextElement());
                dos.writeUTF((String) values.nextElement());
            }

            return baos.toByteArray();
        }
        finally
        {
            dos.close();
            baos.close();
        }
    }

    public final String toString()
    {
        StringBuffer buf = new StringBuffer(20);
        Enumeration keys = keys();
        Enumeration values = elements();
        while (keys.hasMoreElements())
        {
            buf.append(keys.nextElement());
            buf.append(" - ");
            buf.append(values.nextElement());
            buf.append("\n");
        }
        return buf.toString();
    }
}
