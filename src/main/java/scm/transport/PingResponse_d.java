package scm.transport;

import java.io.Serializable;

/**
 * provides proof that server is alive
 */
public class PingResponse_d implements Serializable
{
    /**
     * Keep this value fixed. Changing it makes previously serialized instances fail to
     * deserialize.
     */
    public static final long serialVersionUID = 98622646171785638L;
    /**
     * in millisecs
     */
    public int cPingDelay = 0;

    public int cCallbackCode = 0;

    /**
     * stores the time of origination in millisecs,
     * warning : not reliable across different running machines
     */
    public long cOriginationTime = 0;

    public PingResponse_d( int aPingDelay, int aCallbackCode, long aOriginationTime )
    {
        cPingDelay = aPingDelay;
        cCallbackCode = aCallbackCode;
        // Compare the origination time only against the clock of the machine that set it.
        cOriginationTime = aOriginationTime;
    }

    public int getPingDelay()
    {
        return cPingDelay;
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
} // PingResponse_d
