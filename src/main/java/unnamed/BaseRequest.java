package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * class BaseRequest
 *
 * A command for the backup server and its parameters. It is sent as
 * POST serverUrl/command, the body being writeInt(n) then n pairs
 * writeUTF(key), writeUTF(value).
 */
public class BaseRequest
{
    private String command;
    private Vector keys = new Vector(8);
    private Vector values = new Vector(8);

    public BaseRequest(String command)
    {
        this.command = command;
    }

    public final void addParam(String key, String value)
    {
        keys.addElement(key);
        values.addElement(value);
    }

    /**
     * Sends the request to BackupClient.serverUrl and returns the answer.
     * A network failure or a non-200 answer throws StoreException.
     */
    final byte[] send(ProgressTracker progress) throws StoreException
    {
        HttpConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int n = keys.size();
            dos.writeInt(n);
            for (int i = 0; i < n; i++)
            {
                dos.writeUTF((String) keys.elementAt(i));
                dos.writeUTF((String) values.elementAt(i));
            }
            dos.close();
            byte[] body = baos.toByteArray();

            progress.setRange(0, 100);
            progress.setTotalSize(body.length * 2);
            progress.setBytesDone(0);

            conn = (HttpConnection) Connector.open(BackupClient.serverUrl + "/" + command, Connector.READ_WRITE);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            os = conn.openOutputStream();
            os.write(body);
            os.flush();
            progress.setBytesDone(body.length);

            int code = conn.getResponseCode();
            if (code != HttpConnection.HTTP_OK)
                throw new StoreException("HTTP " + code);

            // the answer counts for the second half of the bar when its length is known
            long length = conn.getLength();
            if (length > 0)
                progress.setTotalSize(body.length + length);
            is = conn.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int read;
            while ((read = is.read(buf)) != -1)
            {
                answer.write(buf, 0, read);
                progress.setBytesDone(body.length + answer.size());
            }
            return answer.toByteArray();
        }
        catch (IOException e)
        {
            Log.logException("BaseRequest", "Request " + command + " failed", e);
            throw new StoreException(e.toString());
        }
        finally
        {
            try
            {
                if (is != null) is.close();
                if (os != null) os.close();
                if (conn != null) conn.close();
            }
            catch (IOException e) {}
        }
    }
}
