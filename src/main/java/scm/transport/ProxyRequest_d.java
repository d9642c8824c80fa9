package scm.transport;

import java.io.Serializable;

/**
 * Asks the server to send the file of a reservation, with how to store it
 */
public class ProxyRequest_d implements Serializable
{
    public Reservation_d cReservation = null;

    public int cFileType = 0;           /** 1 for binary files */

    public String cCharSet = null;      /** charset of a text file */

    public boolean cConvertEOLs = false; /** convert line endings of a text file */

    public ProxyRequest_d( Reservation_d aReservation, int aFileType, String aCharSet, boolean aConvertEOLs )
    {
        cReservation = aReservation;
        cFileType = aFileType;
        cCharSet = aCharSet;
        cConvertEOLs = aConvertEOLs;
    }
} // ProxyRequest_d
