package scm.transport;

import java.io.Serializable;

/**
 * A reservation handed out by the server, naming one transfer
 */
public class Reservation_d implements Serializable
{
    public int cRequestID = 0;      /** id of the transfer, given by the server */

    public int cCallbackCode = 0;   /** callback code of the request it answers */

    public Reservation_d( int aRequestID, int aCallbackCode )
    {
        cRequestID = aRequestID;
        cCallbackCode = aCallbackCode;
    }

    public int getRequestID()
    {
        return cRequestID;
    }

    public int getCallbackCode()
    {
        return cCallbackCode;
    }
} // Reservation_d
