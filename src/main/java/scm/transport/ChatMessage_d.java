package scm.transport;

import java.io.Serializable;

/**
 * A chat message, private to a user or broadcast when the user is empty
 */
public class ChatMessage_d implements Serializable
{
    public String cUserId = null;

    public String cMessage = null;

    public ChatMessage_d( String aUserId, String aMessage )
    {
        cUserId = aUserId;
        cMessage = aMessage;
    }
} // ChatMessage_d
