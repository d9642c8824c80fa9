package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class encapsulates all the information regarding one CR
 */
public class ChangeRequest_d implements Serializable
{
    /**
     * States are compared with case-sensitive equals, except that history notes are matched
     * ignoring case.
     */
    public final static String START_STATE_STRING = "START";
    public final static String TBA_STATE_STRING = "TBA";
    public final static String COMPLETEDSTATE_STRING = "Completed";
    public final static String KILLEDSTATE_STRING = "Killed";
    public static final String BLANK_USER = " ";
    public static final String NO_USER = "No User";
    public static final String NO_GENERIC = "No Generic";
    public static final String NO_STATE = "No State";
    /**
     * The leading space is part of the value, so a history state of "Note" without it does not
     * count as a note.
     */
    public static final String NOTE_STATE = " Note";
    public static final String RELEASEDSTATE_STRING = "Released";

    public int m_CRNum;            // Unique identifier for the CR -- same as table key
    public String m_StringCRNo;     // The human readable CR no ...CRnumDef
    public String m_Header;
    public String m_Description;
    public String m_Creator;
    public String m_DateCreated;
    public String m_CreatedState;
    public String m_Generic;
    public Vector m_Releases;       // of type Release_d
    public Vector m_Attachments;    // attachments of the CR

    public CRAttribVector_d m_Attributes;

    // Information related to the history of the CR
    public Vector m_HistoryInfo = null; // list of type CRHistory_d

    // Information about State
    public CRAssign_d m_AssignInfo = null;

    // Used to see which CR the Search was successful on
    public String m_searchResult;

    private String m_LastModifiedDate;

    public boolean m_SourcesModified = false;
    public boolean m_InWBS = false;


    /**
     * Creates a new ChangeRequest_d object that also sets dates for the CR.
     *
     * @param aCRNum the CR number for the CR
     * @param aHeader the Header of the CR
     * @param aDescription the description of the CR
     * @param aCreator the name of the user who created the CR
     * @param aStringCR the java String version of the CR number
     * @param aCreationHistory the history of the CR
     * @param aAttributes the vector of attributes for the CR
     * @param aCreatedState the state in which the CR was created
     * @param aAssignInfo Additional Information about who, in what gen, and about the state
     * @param aCreationTime the time of creation
     * @param aLastModifiedTime the time of last modification
     * @param aCurrGeneric generic this was created in and is currently assigned to
     * @param aReleases release information
     * @param aAttachments list of attachments
     */
    public ChangeRequest_d( int aCRNum, String aHeader, String aDescription,String aCreator,
                            String aStringCR, Vector aCreationHistory,CRAttribVector_d aAttributes,
                            String aCreatedState, CRAssign_d aAssignInfo,
                            String aCreationTime, String aLastModifiedTime, String aCurrGeneric,
                            Vector aReleases, Vector aAttachments
                          )
    {
        m_CRNum = aCRNum;
        // aStringCR is not stored, so toString shows this text until m_StringCRNo is set.
        m_StringCRNo = "Run CRNumDef for a proper Value of this";

        m_Header = aHeader;
        m_Description = aDescription;
        m_Creator = aCreator;
        // Vector.clone is shallow: later adds or removes on the caller's vector do not reach this
        // CR, but the elements are shared. aCreationHistory, aReleases and aAttachments must be
        // non-null.
        m_HistoryInfo = (Vector) aCreationHistory.clone();

        m_Attributes = aAttributes;

        // Maintain the initial state in which the CR was created.
        m_CreatedState = aCreatedState;
        // Additional information needed at CR Creation
        m_AssignInfo = aAssignInfo;

        m_DateCreated = aCreationTime;
        m_LastModifiedDate = aLastModifiedTime;

        m_Generic = aCurrGeneric;

        m_Releases = (Vector) aReleases.clone();
        m_Attachments = (Vector) aAttachments.clone();
    } // CR Constructor

    /**
     * Constructor used by Client, while creating a CR
     *
     * @param aHeader the Header of the CR
     * @param aDescription the description of the CR
     * @param aCreator  the Creator of the CR
     * @param aAttributes the vector of attributes for the CR
     * @param aCreatedState the state in which it was created.
     * @param aAssignInfo assignment information of the CR
     */
    public ChangeRequest_d( String aHeader, String aDescription,String aCreator,
                            CRAttribVector_d aAttributes, String aCreatedState, CRAssign_d aAssignInfo
                          )
    {
        // -1 means no key has been given yet. This constructor leaves history, releases,
        // attachments, dates and generic null.
        m_CRNum = -1;

        // new String throws NullPointerException on null, so header, description and creator are
        // required here.
        m_Header = new String( aHeader );
        m_Description = new String( aDescription );
        m_Creator = new String( aCreator );

        // create simple structures for the transport to goto the server
        // frm client side
        m_Attributes = new CRAttribVector_d( aAttributes.m_Attributes );
        // Additional information needed at CR Creation
        m_AssignInfo = aAssignInfo;

        // Maintain the initial state in which the CR was created.
        if ( aCreatedState == null )
            m_CreatedState = "";
        else
            m_CreatedState = new String( aCreatedState );
    } // CR Constructor

    /**
     * Lets dump print "null" explicitly for fields the client constructor leaves unset.
     */
    private String nullToString( String val )
    {
        if ( val == null ) return "null";
        else return val;
    }

    public void dump()
    {
        System.out.println( "CR Num\t" + m_CRNum );
        System.out.println( "Header\t" + nullToString( m_Header) );
        System.out.println( "Description\t" + nullToString(m_Description ));
        System.out.println( "Creator \t" + nullToString( m_Creator ));
        System.out.println( "CreatedState\t" + nullToString( m_CreatedState ));
        System.out.println( "Creation Date\t" + nullToString ( m_DateCreated ));
        System.out.println( "Last Modified Date\t" + nullToString( m_LastModifiedDate ));

        if ( m_HistoryInfo != null ) {
            System.out.println( "No of CR History\t" + m_HistoryInfo.size() );
        } else {
            System.out.println( "CR History is null " );
        }

        if ( (m_Attributes != null) ) {
            System.out.println( "No. of Attrib\t" + m_Attributes.m_Attributes.size() );
        } else {
            System.out.println( "Attributes are null " );
        }

        if ( m_AssignInfo != null ) {
            m_AssignInfo.dump();
        } else {
            System.out.println( "Assign Info is null " );
        }
    }

    public String toString()
    {
        String lRetStr = new String();

        lRetStr = lRetStr + "CRNum = <" + m_CRNum + ">\n";
        lRetStr = lRetStr + "CRId = <" + m_StringCRNo + ">\n";
        lRetStr = lRetStr + "Header = <" + m_Header + ">\n";
        lRetStr = lRetStr + "Description = <" + m_Description + ">\n";
        lRetStr = lRetStr + "Creator = <" + m_Creator + ">\n";
        lRetStr = lRetStr + "CreatedState = <" + m_CreatedState + ">\n";
        lRetStr = lRetStr + "DateCreated = <" + m_DateCreated + ">\n";
        // This prints m_Generic. The second CurrentGeneric line below comes from the assignment
        // info and can differ.
        lRetStr = lRetStr + "CurrentGeneric = <" + m_Generic + ">\n";

        if ( m_Attributes != null ) {
            Set lKeySet = m_Attributes.m_Attributes.keySet();

            for ( Iterator lKeys = lKeySet.iterator(); lKeys.hasNext(); ) {
                String lAttrName = (String) lKeys.next();
                // Each attribute value is cast to String, so a value of another type throws
                // ClassCastException.
                String lAttrVal = (String) m_Attributes.m_Attributes.get(lAttrName);

                lRetStr = lRetStr + "Attribute[" + lAttrName + "] = <" + lAttrVal + ">\n";
            } // For each Attribute
        } // if the attributes are not null
        if ( m_HistoryInfo != null ) {
            for ( int i = 0; i < m_HistoryInfo.size(); i++) {
                CRHistory_d lHist = (CRHistory_d) m_HistoryInfo.get( i );

                lRetStr = lRetStr + "History item " + i + "\n" + lHist.toString() + "\n";
            } // for all History Info objects
        } // If history exists for the CR

        if ( m_AssignInfo != null ) {
            lRetStr = lRetStr + "CurrentState = <" + m_AssignInfo.m_CurrState + ">\n";
            lRetStr = lRetStr + "CurrentGeneric = <" + m_AssignInfo.m_BelongsToGeneric + ">\n";
            lRetStr = lRetStr + "CurrentUser = <" + m_AssignInfo.m_CurrUser + ">\n";
         }

        return lRetStr;
    }// Class to String

    /**
     * @return the Current State of the CR.
     */
    public String getState()
    {
        // Without assignment info this returns "", while getDisplayState treats the same case as
        // TBA.
        if ( m_AssignInfo != null )
            return m_AssignInfo.m_CurrState;
        else
            return "";
    } // getState
    /**
     * @return the CurrentState of the CR, including the Previous State
     */
    public String getDisplayState()
    {
        String lCurrState;
        if ( m_AssignInfo != null )
            lCurrState = m_AssignInfo.m_CurrState;
        else
            lCurrState = TBA_STATE_STRING;

        // The newest history entry that is not a note gives the previous state. For example,
        // history [Open, Note, Note] gives "TBA(Open)". Each entry's m_State must be non-null.
        if ( lCurrState.equals( TBA_STATE_STRING )) {
            String lLastState = null;
            if ( m_HistoryInfo != null ) {
                // Read the history from the end and
                // come to the last entry that is not a note.
                CRHistory_d lHist;
                for ( int ihist = m_HistoryInfo.size() - 1; ihist >= 0; ihist--) {
                    lHist = (CRHistory_d) m_HistoryInfo.get( ihist );
                    if ( !(lHist.m_State.equalsIgnoreCase(NOTE_STATE)) ) {
                        lLastState = lHist.m_State;
                        break;
                    }
                } // Go through the history
            } // history not null
            // No history, or history made only of notes, gives "TBA(None)".
            if ( lLastState == null )
                lCurrState = lCurrState + "(" + CRHeader_d.PREV_STATE_NONE + ")";
            else
                lCurrState = lCurrState + "(" + lLastState + ")";
        } // Special handling for TBA State

        return lCurrState;
    } // getDisplayState

    /**
     * @return Current Generic the CR is assigned to
     */
    public String getCurrGeneric()
    {
        if ( m_AssignInfo == null )
            return "";

        // m_CurrState must be non-null. A killed CR shows no generic.
        String lCurrState = m_AssignInfo.m_CurrState;

        if ( lCurrState.equals(KILLEDSTATE_STRING))
            return "";

        // A TBA CR shows no generic unless its sources have been modified,
        // in which case it belongs to that generic.
        if ( lCurrState.equals( TBA_STATE_STRING ) &&
                !m_SourcesModified
           )
            return "";

        return m_AssignInfo.m_BelongsToGeneric;
    } // getCurrGeneric

    /**
     * @return Assigned User for the CR
     */
    public String getAssignedUser()
    {
        if ( m_AssignInfo == null )
            return "";

        String lCurrState = m_AssignInfo.m_CurrState;

        // TBA, Completed and Killed CRs show no assigned user.
        if ( lCurrState.equals(TBA_STATE_STRING)||
                lCurrState.equals(COMPLETEDSTATE_STRING)||
                lCurrState.equals(KILLEDSTATE_STRING)
           )
            return "";

        return m_AssignInfo.m_CurrUser;
    }

    /**
     * @return false when the CR has been put in state where it is inactive
     */
    public boolean isActive()
    {
        // Missing assignment info counts as active. Only Completed and Killed are inactive, so
        // Released is still active.
        if ( m_AssignInfo == null )
            return true;

        String lCurrState = m_AssignInfo.m_CurrState;
        if ( (lCurrState.equals(COMPLETEDSTATE_STRING)||
                lCurrState.equals(KILLEDSTATE_STRING))
           )
            return false;
        else
            return true;
    } // end of isActive function
}
