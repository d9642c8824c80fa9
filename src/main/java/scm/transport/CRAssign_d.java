/*
 * Carries where a CR stands as a serializable value: its current state, the generic it belongs to
 * and its current user. dump prints each field to standard output on its own line, as name, tab,
 * value.
 */
package scm.transport;

import java.io.Serializable;

/**
 * Who a CR is assigned to, in what generic and state
 */
public class CRAssign_d implements Serializable
{
    public String m_CurrState;
    public String m_BelongsToGeneric;
    public String m_CurrUser;

    public CRAssign_d( String aCurrState, String aBelongsToGeneric, String aCurrUser )
    {
        m_CurrState = aCurrState;
        m_BelongsToGeneric = aBelongsToGeneric;
        m_CurrUser = aCurrUser;
    }

    public void dump()
    {
        System.out.println( "CurrState\t" + m_CurrState );
        System.out.println( "BelongsToGeneric\t" + m_BelongsToGeneric );
        System.out.println( "CurrUser\t" + m_CurrUser );
    }
}
