package scm.transport;

import java.io.Serializable;

/**
 * Status of a transfer or a directive: 1 transfer succeeded, 4 client exiting, 6 shutdown request
 */
public class TransmissionStatus_d implements Serializable
{
    public int cStatus = 0;

    public int cCallbackCode = 0;

    public TransmissionStatus_d( int aStatus, int aCallbackCode )
    {
        cStatus = aStatus;
        cCallbackCode = aCallbackCode;
    }

    public int getCallbackCode()
    {
        return cCallbackCode;
    }
} // TransmissionStatus_d
