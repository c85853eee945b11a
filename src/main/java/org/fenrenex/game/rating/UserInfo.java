package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * What the game store tells about a user; read from the store's JSON reply.
 */
public class UserInfo implements Serializable
{
    private static final long serialVersionUID = -4511873920645718235L;
}
