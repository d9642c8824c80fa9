package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Used to transfer a subset of the information about a CR
 */

public class CRHeader_d implements Serializable
{
    public int cCRNum;              /** key of CR, DBA unique */
    public String cStringCR;        /** good to know */
    public String cHeader;          /** duplicate of CR in CR (table) */
    public String cState;           /** Current state of CR */
    public String cLastState;       /** last non "TBA" state CR was in, if CR state is "TBA" */
    public String cSeverity;        /** duplicate of "Severity" in CR attribute */
    public int cAttachments;        /** No. of files attached to CR */
    public int cNumFiles;           /** No. files to be shipped, with CR */
    public String cGeneric;         /** Generic CR is current PA */
    public String cCurrUser;        /** User CR is currently assigned to */
    public String cCreator;         /** User who created CR */
    public String cCreationPhase;   /** Generic CR was created in */
    public Vector cReleases = null; /** releases of the CR, of type Release_d */
    public String cCreationDate;    /** date CR was created */
    public boolean cInTestingState = false; /** true if CR is being tested in its current generic */
    /**
     * Both classes' getDisplayState use this text when a TBA CR has no previous state.
     */
    public static String PREV_STATE_NONE = "None";

    /**
     * CR Header constructor
     * @param aCRNum CR .. key
     * @param aAttachments number of attachments
     * @param aNumFiles number of files required for this CR
     * @param aStringCR external ID of this CR
     * @param aHeader summary of the CR
     * @param aState state of the CR
     * @param aLastState prev nonTBA state of the CR
     * @param aSeverity severity of the CR
     * @param aGeneric generic currently assigned for PA
     * @param aCurrUser user currently assigned to the CR
     * @param aCreator creator of the CR
     * @param aCreationPhase Generic CR was created in
     * @param aCreationDate date the CR was created
     */

    public CRHeader_d(int aCRNum, int aAttachments, int aNumFiles, String aStringCR, String aHeader,
                      String aState, String aLastState, String aSeverity, String aGeneric, String aCurrUser, String aCreator,
                      String aCreationPhase, String aCreationDate
                      )
    {
        cCRNum = aCRNum;
        cAttachments = aAttachments;
        cNumFiles = aNumFiles;
        cStringCR = aStringCR;
        cHeader = aHeader;
        cState = aState;
        cLastState = aLastState;
        cSeverity = aSeverity;
        cGeneric = aGeneric;
        cCurrUser = aCurrUser;
        cCreator = aCreator;
        cCreationPhase = aCreationPhase;
        cCreationDate = aCreationDate;
    }

    /**
     * @returns the state assuming it displays the last non-tba State as well
     */
    public String getDisplayState()
    {
        // cState must be non-null. A "TBA" state shows the last state in brackets, and a null or
        // empty last state shows "None". For example, "TBA" with no last state gives "TBA(None)".
        if ( cState.equals( ChangeRequest_d.TBA_STATE_STRING )) {
            if ( cLastState == null || cLastState.equals(""))
                return cState + "(" + PREV_STATE_NONE + ")";
            else
                return cState + "(" + cLastState + ")";
        } else {
            return cState;
        }
    } // getDisplayState

    /**
     * This checks to see if the CR Header has a release associated with it.
     * It does not check that it is the right release or not.
     *
     * @return true if it belongs to some release, not necessarily the right one
     */
    public boolean isInRelease()
    {
        // A null vector and an empty vector both count as no release.
        if ( cReleases == null || cReleases.size() == 0 )
            return false;
        return true;
    } // isInRelease

      /* Not in any releases */
    /* 1 Release */
    /* Exactly 1 release which is same as our current generic */
    /* Exactly 1 release, which is different from our current generic */
    /* > 1 Release, exactly 1 matches our Current Generic */
    /* > 1 Releases, NONE match our Current Generic */

    /**
     * @return the release string for this CR for use in the plugin
     */
    public String getReleaseText()
    {
        // A null generic means no release is moved to the front, so the releases appear in vector
        // order.
        return getReleaseText( null );
    } // getReleaseText
    /**
     * @param aGeneric the generic whose release is listed first, if it has one
     * @return String of all the release(s) setup for this generic
     */
    public String getReleaseText( String aGeneric )
    {
        // With no releases the result is "", for any aGeneric.
        if ( cReleases == null || cReleases.size() == 0 )
            return "";

        StringBuffer resultBuf = new StringBuffer();
        String thisGenericRelease = null;

        for ( Iterator releases = cReleases.iterator(); releases.hasNext(); ) {
            Release_d tmpRelease = (Release_d) releases.next();
            // A comma is added only before a release that goes into the buffer. A release matching
            // aGeneric is kept aside, so no separator is written for it here.
            if ( resultBuf.length() > 0 && (aGeneric == null || !tmpRelease.cGeneric.equals( aGeneric )) )
                resultBuf.append( "," );
            // With no preferred generic, the single-release check compares against the CR's own
            // cGeneric, not aGeneric.
            if ( aGeneric == null ) {
                // Don't display Release(Generic) when we have only one release
                // and it matches current generic
                if ( cReleases.size() == 1 && (tmpRelease.cGeneric.equals( cGeneric )))
                    resultBuf.append( tmpRelease.cRelease );
                else
                    resultBuf.append( tmpRelease.cRelease + "(" + tmpRelease.cGeneric + ")" );
            } else {
                // Every release's cGeneric must be non-null. If several releases match aGeneric,
                // only the last one is kept.
                if ( (tmpRelease.cGeneric.equals( aGeneric )))
                    thisGenericRelease = tmpRelease.cRelease + "(" + tmpRelease.cGeneric + ")";
                else
                    resultBuf.append( tmpRelease.cRelease + "(" + tmpRelease.cGeneric + ")" );
            } // else -- aGeneric is NOT null
        } // for each Release

        // The matching release goes first. For example, R1(G1) and R2(G2) with aGeneric "G2" give
        // "R2(G2),R1(G1)".
        if ( aGeneric == null ) {
            return resultBuf.toString();
        } else if ( thisGenericRelease != null && resultBuf.length() > 0 )
            return thisGenericRelease + "," + resultBuf.toString();
        else if ( thisGenericRelease != null )
            return thisGenericRelease;
        else
            return resultBuf.toString();
    } // getReleaseText
}
