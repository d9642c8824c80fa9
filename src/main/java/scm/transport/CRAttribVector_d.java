package scm.transport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The attributes of a CR, by name
 */
public class CRAttribVector_d implements Serializable
{
    public HashMap m_Attributes;    // attribute name to value

    public CRAttribVector_d( Map aAttributes )
    {
        m_Attributes = new HashMap( aAttributes );
    }
}
