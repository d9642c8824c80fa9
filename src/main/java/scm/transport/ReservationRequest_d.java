package scm.transport;

import java.io.Serializable;

/**
 * Asks the server for a new reservation
 */
public class ReservationRequest_d implements Serializable
{
    public int cCallbackCode = 0;

    public ReservationRequest_d( int aCallbackCode )
    {
        cCallbackCode = aCallbackCode;
    }

    public int getCallbackCode()
    {
        return cCallbackCode;
    }
} // ReservationRequest_d
