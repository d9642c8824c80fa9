package scm.transport;

import java.io.Serializable;
import java.util.Date;

/**
 * Ping request sent to the server
 */
public class PingServer_d implements Serializable
{
    /**
     * Keep this value fixed. Changing it makes previously serialized instances fail to
     * deserialize.
     */
    public static final long serialVersionUID = 216345136381008955L;
    /**
     * The constructor never sets counter, so it starts at 0.
     */
    public int counter = 0; /** seq number */

    public int cCallbackCode = 0;

    /**
     * stores the time of origination in millisecs,
     * warning : not reliable across different running machines
     */
    public long cOriginationTime = 0;

    public PingServer_d(int aCallbackCode)
    {
        cCallbackCode = aCallbackCode;
    }

    public int getCallbackCode()
    {
        return cCallbackCode;
    }
    /**
     * Warning :: this is only valid on the same machine
     * @return time of origination in millisecs
     */
    public long getOriginationTime()
    {
        return cOriginationTime;
    }

    /**
     * Until this is called the origination time is 0. The value is epoch milliseconds from the
     * local clock.
     */
    public void setOriginationTime()
    {
        // get system time
        cOriginationTime = (new Date()).getTime();
    }
}
