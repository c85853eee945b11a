/*
 * Pairs a participant's user id and name with that participant's contest result, all set once in
 * the constructor.
 */
package org.fenrenex.game.rating;

/**
 * The result of one participant in a contest.
 */
public class ContestEntry
{
    private final int userId;

    private final String userName;

    private final ContestResult result;

    /**
     * The result is stored as given; null is not rejected.
     */
    public ContestEntry(int userId, String userName, ContestResult result)
    {
        this.userId = userId;
        this.userName = userName;
        this.result = result;
    }

    public ContestResult getResult()
    {
        return result;
    }
}
