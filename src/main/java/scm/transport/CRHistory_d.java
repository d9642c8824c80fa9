package scm.transport;

import java.io.Serializable;

/**
 * One entry of the history of a CR
 */
public class CRHistory_d implements Serializable
{
    public String m_State;

    public CRHistory_d( String aState )
    {
        m_State = aState;
    }

    public String toString()
    {
        return "State = <" + m_State + ">";
    }
}
