package scm.transport;

import java.io.Serializable;

/**
 * Used to transfer a data file between two hosts providing the checksum of the data packet
 */
public class DataPacket_d implements Serializable
{
    /**
     * cDataSize is set separately and is never checked against cData.length.
     */
    public  byte[] cData;
    public boolean cMore = false;
    /**
     * The checksum is supplied by the caller and is not computed or verified here.
     */
    public long cCRC = 0;

    private Reservation_d cReservation = null;
    public int cDataSize = 0; /** of the data packet */
    /**
     * Stays -1 until setPacketId is called, so -1 marks an unsequenced packet.
     */
    public int cPacketId = -1; /** sequence number of the packet, used for ordered reads */

    /**
     * 128000 bytes, which is 125 KiB.
     */
    public final static int BUF_SIZE = 128000;
    /**
     * simple constructor for the datapacket
     * @param aReservation simply store it until later
     */
    public DataPacket_d( Reservation_d aReservation )
    {
        cReservation = aReservation;
    }
    /**
     * Sets the payload of the packet to the msg
     * @param aData payload byte buffer
     */
    public void setData( byte[] aData )
    {
        cData = aData;
    }
    /**
     * Sets the checksum of the data
     * @param aCRC checksum
     */
    public void setCRC( long aCRC )
    {
        cCRC = aCRC;
    }
    /**
     * sets the length of the data
     * @param aSize length of the buffer
     */
    public void setDataSize( int aSize )
    {
        cDataSize = aSize;
    }
    /**
     * forces an id onto the packet -- implicit seq numbers
     * @param aId sequence number of the packet
     */
    public void setPacketId( int aId )
    {
        cPacketId = aId;
    }
    /**
     * @return data size
     */
    public int getDataSize()
    {
        return cDataSize;
    }
    /**
     * @return checksum of the packet
     */
    public long getCRC()
    {
        return cCRC;
    }
    /**
     * @return which request does this belong to
     */
    public int getReservationId()
    {
        // Throws NullPointerException if the packet was built with a null reservation.
        return cReservation.getRequestID();
    }
    /**
     * @return return the packet id for ordered output
     */
    public int getPacketId()
    {
        return cPacketId;
    }
} // DataPacket_d
