package scm.transport;

import java.io.Serializable;

/**
 * Tells the server to drop a reservation and what it holds for it
 */
public class ReservationAbort_d implements Serializable
{
    public Reservation_d cReservation = null;

    public ReservationAbort_d( Reservation_d aReservation )
    {
        cReservation = aReservation;
    }
} // ReservationAbort_d
