package scm.transport;

import java.io.Serializable;

/**
 * A release of a CR and the generic it belongs to
 */
public class Release_d implements Serializable
{
    public String cRelease;
    public String cGeneric;

    public Release_d( String aRelease, String aGeneric )
    {
        cRelease = aRelease;
        cGeneric = aGeneric;
    }
} // Release_d
